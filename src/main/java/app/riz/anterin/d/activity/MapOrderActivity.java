/*
 * Loads a local Leaflet page into a WebView. Once the page finishes loading, it centres the map on
 * fixed values and fetches the transaction by idtrans and idpelanggan. It then asks the direction
 * endpoint for a driving route between the transaction's start and end. The reply is a JSON
 * string; the first route's overview_polyline is decoded into a JavaScript array literal and
 * passed, with both points, to renderOrderRoute. Every script goes through js, which stops
 * evaluating once the activity is finishing.
 */
package app.riz.anterin.d.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.DetailRequestJson;
import app.riz.anterin.d.json.DetailTransResponseJson;
import app.riz.anterin.d.json.GeoApiRequestJson;
import app.riz.anterin.d.json.GeoApiResponseJson;
import app.riz.anterin.d.models.TransaksiModel;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import org.json.JSONObject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The order's route on the full-screen map page. Extras: idtrans and idpelanggan. Once the page
 * has loaded, the transaction gives the two points and the direction call gives the route line.
 */
public class MapOrderActivity extends AppCompatActivity {
    private static final String MAP_ASSET_URL = "file:///android_asset/leaflet_order.html";
    private WebView mapWebView;
    /**
     * Created once in onCreate from the stored credentials, and shared by the transaction request
     * and the route request.
     */
    private DriverService service;
    private String idtrans, idpelanggan;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maporder);
        idtrans = getIntent().getStringExtra("idtrans");
        idpelanggan = getIntent().getStringExtra("idpelanggan");
        User login = BaseApp.getInstance(this).getLoginUser();
        service = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());

        mapWebView = findViewById(R.id.mapWebView);
        WebSettings settings = mapWebView.getSettings();
        // initOrderMap and renderOrderRoute are functions of the page, so JavaScript has to be on
        // before the page loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mapWebView.setWebChromeClient(new WebChromeClient());
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs only after the page has loaded, because the page's functions exist
                // only then. Locale.US keeps the decimal point a dot, so the numbers stay valid
                // JavaScript under any device locale.
                js(String.format(Locale.US, "javascript:initOrderMap(%f,%f,%d)", -6.200000, 106.816666, 14));
                // The transaction is fetched after initOrderMap has been evaluated, so the route
                // is always rendered onto a map that already exists.
                getData();
            }
        });
        mapWebView.loadUrl(MAP_ASSET_URL);
    }

    private void js(String script) {
        // The null callback discards anything the script returns.
        if (!isFinishing()) mapWebView.evaluateJavascript(script, null);
    }

    private void getData() {
        DetailRequestJson param = new DetailRequestJson();
        param.setId(idtrans);
        param.setIdPelanggan(idpelanggan);
        service.detailtrans(param).enqueue(new Callback<DetailTransResponseJson>() {
            @Override
            public void onResponse(Call<DetailTransResponseJson> call, Response<DetailTransResponseJson> response) {
                // A failed status, empty body or empty list leaves only the initial map, with no
                // points drawn.
                if (response.isSuccessful() && response.body() != null
                        && response.body().getData() != null && !response.body().getData().isEmpty()) {
                    TransaksiModel trx = response.body().getData().get(0);
                    getRoute(trx.getStartLatitude(), trx.getStartLongitude(), trx.getEndLatitude(), trx.getEndLongitude());
                }
            }

            @Override
            public void onFailure(Call<DetailTransResponseJson> call, Throwable t) {
                Log.e("MapOrder", t.getMessage());
            }
        });
    }

    /**
     * Asks for the driving route and draws it. Without a usable route the two points are still
     * drawn, joined by nothing.
     */
    private void getRoute(final double aLat, final double aLng, final double bLat, final double bLng) {
        GeoApiRequestJson param = new GeoApiRequestJson();
        param.setId(BaseApp.getInstance(this).getLoginUser().getId());
        // Points are sent as "lat,lng" text built by string concatenation, whose number formatting
        // does not depend on the locale.
        param.setAsal(aLat + "," + aLng);
        param.setTujuan(bLat + "," + bLng);
        param.setMode("driving");
        service.dataapi(param).enqueue(new Callback<GeoApiResponseJson>() {
            @Override
            public void onResponse(Call<GeoApiResponseJson> call, Response<GeoApiResponseJson> response) {
                // The value stays "[]" when the body is missing, the JSON has no routes, or
                // decoding throws. Both points are still drawn in those cases.
                String points = "[]";
                try {
                    JSONObject json = new JSONObject(response.body().getData());
                    points = decodePolyline(json.getJSONArray("routes").getJSONObject(0)
                            .getJSONObject("overview_polyline").getString("points"));
                } catch (Exception e) {
                    Log.e("MapOrder", e.getMessage());
                }
                draw(aLat, aLng, bLat, bLng, points);
            }

            @Override
            public void onFailure(Call<GeoApiResponseJson> call, Throwable t) {
                Log.e("MapOrder", t.getMessage());
                draw(aLat, aLng, bLat, bLng, "[]");
            }
        });
    }

    private void draw(double aLat, double aLng, double bLat, double bLng, String points) {
        // points is inserted unchanged, so it must already be a JavaScript array literal such as
        // [[0.000010,-0.000010]].
        js(String.format(Locale.US, "javascript:renderOrderRoute(%f,%f,%f,%f,%s)", aLat, aLng, bLat, bLng, points));
    }

    /**
     * Decodes an encoded polyline (5-bit chunks, zigzag deltas in 1e-5 degrees, as ProgressFragment
     * does) straight into the page's JS array literal [[lat,lng],...].
     */
    static String decodePolyline(String encoded) {
        StringBuilder out = new StringBuilder("[");
        // lat and lng add up the deltas over the whole string, in units of 1e-5 degrees, because
        // each pair is an offset from the previous point.
        int index = 0, lat = 0, lng = 0;
        // A null or empty string skips the loop and returns "[]".
        int len = encoded != null ? encoded.length() : 0;
        while (index < len) {
            int[] delta = new int[2];
            // Each point holds two values, latitude first, then longitude.
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 carries 5 data bits plus a continuation bit (0x20),
                    // and the chunks fill result from the low bits up. A string cut off inside a
                    // value throws StringIndexOutOfBoundsException, which getRoute catches before
                    // drawing without a line.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // This undoes the zigzag coding, so an odd result is negative. For "A@": 'A'-63=2
                // gives +1, and '@'-63=1 gives ~0=-1, so the output is [[0.000010,-0.000010]].
                delta[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // A comma goes before every element except the first. The first is detected by the
            // buffer holding nothing but its opening bracket.
            if (out.length() > 1) out.append(',');
            // Locale.US keeps a dot separator for the page. Six decimals hold the five-place
            // precision without loss.
            out.append(String.format(Locale.US, "[%.6f,%.6f]", lat / 1E5, lng / 1E5));
        }
        return out.append(']').toString();
    }
}
