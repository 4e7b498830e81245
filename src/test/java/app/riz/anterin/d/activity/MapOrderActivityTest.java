/*
 * Checks that the order map page loads a local Leaflet asset with JavaScript on, then receives two
 * script calls. The first centres the map once the page finishes loading, and the second draws the
 * order's route after the server answers. The route text is built with OrderFragmentTest.line so
 * both tests expect the same format.
 */
package app.riz.anterin.d.activity;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.fragment.OrderFragmentTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapOrderActivityTest extends AppTestBase {

    @Test
    public void mapPageGetsTheOrderRouteFromTheServer() throws Exception {
        login();
        // the extras ProgressFragment's direction button passes
        Intent intent = new Intent(app(), MapOrderActivity.class)
                .putExtra("idtrans", "104").putExtra("idpelanggan", "11");
        MapOrderActivity activity = Robolectric.buildActivity(MapOrderActivity.class, intent).setup().get();
        WebView map = activity.findViewById(R.id.mapWebView);
        // The map is a local HTML asset, so the coordinates reach it only through JavaScript
        // calls.
        assertEquals("file:///android_asset/leaflet_order.html", shadowOf(map).getLastLoadedUrl());
        assertTrue(map.getSettings().getJavaScriptEnabled());

        // Robolectric does not render pages, so the test fires onPageFinished by hand to trigger
        // the map setup.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        // The first call centres the map with six-decimal coordinates and zoom 14.
        assertEquals("javascript:initOrderMap(-6.200000,106.816666,14)", shadowOf(map).getLastEvaluatedJavascript());
        // order 104 runs from (-6.1870, 106.8240) to (-6.1862, 106.8293)
        String route = "javascript:renderOrderRoute(-6.187000,106.824000,-6.186200,106.829300,"
                + OrderFragmentTest.line(-6.1870, 106.8240, -6.1862, 106.8293) + ")";
        // The route call comes only after the order is fetched from the server, so it is awaited.
        waitFor(() -> route.equals(shadowOf(map).getLastEvaluatedJavascript()));
    }
}
