/*
 * Drives ProgressFragment inside a Robolectric MainActivity against AppTestBase's fake server, and
 * checks both what the screen shows and what the server records. acceptAndStart accepts an order
 * through DriverService and sets the accept flag, then builds MainActivity, which is expected to
 * open the progress screen by itself. open puts the same screen up directly for a given order. The
 * tests then click its buttons and read the server's order status, balance and pushed notices.
 * Every view helper reads through the shared main field, so a test must set it first. finish must
 * run before acceptAndStart when an older order is meant to be picked.
 */
package app.riz.anterin.d.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.activity.MapOrderActivity;
import app.riz.anterin.d.json.AcceptRequestJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProgressFragmentTest extends AppTestBase {
    /**
     * Set by acceptAndStart or directly by a test. current, text, visibility and open all read
     * through it, so they cannot be called before it is set.
     */
    private MainActivity main;

    /** As FloatingWindow's automatic accept: the order is accepted and the accept flag set; then MainActivity starts. */
    private ProgressFragment acceptAndStart(String idtrans) throws Exception {
        // Logging in stores the user whose credentials the app's requests carry. The failure test
        // changes that user's password to get 401 answers.
        login();
        AcceptRequestJson accept = new AcceptRequestJson();
        accept.setId("1");
        accept.setIdtrans(idtrans);
        // execute() is the blocking Retrofit call, so the server has taken the acceptance before
        // the activity starts and asks for it.
        ServiceGenerator.createService(DriverService.class, PHONE, PASSWORD).accept(accept).execute();
        new SettingPreference(app()).updateAccept("1");
        // setup() runs the activity through create, start and resume, so its startup code has run
        // when get() returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the customer name as well as the fragment type matters because the name is
        // filled only when the order detail reply arrives. Without it, the assertions below would
        // race that reply.
        waitFor(() -> current() instanceof ProgressFragment && text(R.id.namapelanggan).length() > 0);
        return (ProgressFragment) current();
    }

    /** Opens the screen for an order as MainActivity does, at once (its detail reply comes later). */
    private ProgressFragment open(String idtrans, String idpelanggan) {
        Bundle bundle = new Bundle();
        bundle.putString("idtrans", idtrans);
        bundle.putString("idpelanggan", idpelanggan);
        // The keys must match what ProgressFragment reads from its arguments. idtrans and
        // idpelanggan choose the order whose detail it requests.
        bundle.putString("response", "2");
        ProgressFragment fragment = new ProgressFragment();
        fragment.setArguments(bundle);
        main.openFragment(fragment);
        // Runs the commit at once, so the fragment's view exists when this returns while its
        // detail request is still on its way.
        main.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /** Marks orders finished on the server, so that an older one is the newest waiting. */
    private void finish(String... ids) {
        // Edits the server's live state in place. For example, finish("101", "102") sets status 4
        // on those two, and 103 becomes the newest waiting order that acceptAndStart picks.
        for (JsonElement t : server.state().getAsJsonArray("transaksi")) {
            if (List.of(ids).contains(t.getAsJsonObject().get("id").getAsString())) t.getAsJsonObject().addProperty("status", 4);
        }
    }

    private Fragment current() {
        // Returns whatever fragment now sits in the container, so after navigation it is the new
        // screen rather than ProgressFragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** The statuses of the notices the server was asked to push to the customer for this order. */
    private List<Integer> notices(String idtrans) {
        List<Integer> out = new ArrayList<>();
        // Keeps only pushes to driver/notifnesignal for this order, in the order the server
        // recorded them, so a test can check a sequence such as 3 then 4.
        for (JsonObject n : server.notices()) {
            JsonObject body = n.getAsJsonObject("body");
            if (n.get("path").getAsString().equals("driver/notifnesignal") && idtrans.equals(body.get("id_transaksi").getAsString())) {
                out.add(body.get("status").getAsInt());
            }
        }
        return out;
    }

    @Test
    public void acceptedMerchantOrderIsShownDeliveredAndFinished() throws Exception {
        acceptAndStart("102"); // the newest of the driver's waiting orders
        assertEquals("0", new SettingPreference(app()).getSetting()[33]);
        assertEquals("102", text(R.id.idtransaksi));
        assertEquals("Andi Wijaya", text(R.id.namapelanggan));
        assertEquals("Makanan", text(R.id.namafitur));
        assertEquals("Warung Sederhana", text(R.id.namamerchant));
        // merchant orders show the merchant's address first
        assertEquals("Warung Sederhana, Jl. Sabang 10", text(R.id.PickAlamat));
        assertEquals("Jl. Kebon Sirih 12", text(R.id.DestAlamat));
        // fare 10000 + shopping 29000 - promo 2000, the service fee from settings index 25, paid by wallet
        assertEquals("Rp10.000", text(R.id.ongkir));
        assertEquals("Rp29.000", text(R.id.biayabelanja));
        assertEquals("Rp0", text(R.id.biayajasa));
        assertEquals("Rp2.000", text(R.id.txtdiskon));
        // The total traced: 10000 fare + 29000 shopping + 0 service − 2000 promo = 37000, grouped
        // with a dot as Rp37.000.
        assertEquals("Rp37.000", text(R.id.totalbiaya));
        assertEquals("Rp37.000", text(R.id.infobiaya));
        assertEquals("Saldo", text(R.id.metode));
        assertEquals("Ke Titik Pemesan", text(R.id.statusorderan));
        assertEquals("Antar", text(R.id.Submit));
        // The finish button stays hidden until the driver has started the delivery.
        assertEquals(View.GONE, visibility(R.id.Selesai));

        // Pressing Antar moves the order to status 3 on the server. It also swaps the buttons, so
        // only Selesai is left, and cancel is no longer offered.
        main.findViewById(R.id.Submit).performClick();
        waitFor(() -> text(R.id.statusorderan).equals("Ke Titik Pengantaran"));
        assertEquals(3, server.status("102"));
        assertEquals(View.GONE, visibility(R.id.Submit));
        assertEquals(View.GONE, visibility(R.id.btnbatal));
        assertEquals(View.VISIBLE, visibility(R.id.Selesai));

        main.findViewById(R.id.Selesai).performClick();
        // Finishing goes through a confirmation dialog. confirm() accepts it, and nothing is sent
        // to the server before that.
        confirm();
        // Two notices are expected by now: one for status 3 from the delivery step and one for
        // status 4 from finishing.
        waitFor(() -> server.status("102") == 4 && notices("102").size() == 2);
        // Because the order was paid by wallet, the driver's balance of 150000 is credited with
        // the 37000 total, giving 187000.
        assertEquals(150000 + 37000, server.saldo("1"));
        assertEquals(List.of(3, 4), notices("102"));
        // After finishing, the fragment restarts MainActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void courierOrderIsCancelledAndItsMapOpens() throws Exception {
        finish("101", "102"); // 103 is then the newest waiting order
        acceptAndStart("103");
        assertEquals("103", text(R.id.idtransaksi));
        // A courier order shows the recipient's card and hides the merchant card and the service
        // fee row.
        assertEquals(View.VISIBLE, visibility(R.id.cardDetalKurir));
        assertEquals("Dewi Lestari", text(R.id.namapenerima));
        assertEquals("Jl. Thamrin 1", text(R.id.PickAlamat));
        assertEquals(View.GONE, visibility(R.id.cardmerchant));
        assertEquals(View.GONE, visibility(R.id.llbiayajasa));
        assertEquals("Tunai", text(R.id.metode));
        assertEquals("Rp18.000", text(R.id.totalbiaya));

        // The direction button opens MapOrderActivity with the same order and customer ids that
        // the screen was opened with.
        main.findViewById(R.id.direction).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapOrderActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("103", map.getStringExtra("idtrans"));
        assertEquals("12", map.getStringExtra("idpelanggan"));

        main.findViewById(R.id.btnbatal).performClick();
        confirm();
        // Cancelling gives status 5 and a single notice, because the delivery never started and so
        // no status 3 was pushed.
        waitFor(() -> server.status("103") == 5 && notices("103").size() == 1);
        assertEquals(List.of(5), notices("103"));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routeIsDrawnFromTheServerAndLocationFixesAreUploaded() throws Exception {
        finish("101", "102");
        ProgressFragment fragment = acceptAndStart("103");
        WebView map = main.findViewById(R.id.mapWebView);
        assertEquals("file:///android_asset/leaflet_order.html", shadowOf(map).getLastLoadedUrl());
        // Robolectric's WebView does not run the page, so the test calls the client's
        // onPageFinished itself, and that triggers the route drawing.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        // from the pickup point to the destination, on the points of the server's encoded line
        String expected = "javascript:renderOrderRoute(-6.193200,106.822900,-6.214600,106.818700,"
                + OrderFragmentTest.line(-6.1932, 106.8229, -6.2146, 106.8187) + ")";
        waitFor(() -> expected.equals(shadowOf(map).getLastEvaluatedJavascript()));

        Location fix = new Location("gps");
        fix.setLatitude(-6.2);
        fix.setLongitude(106.82);
        fix.setBearing(90);
        // The fix is passed straight to the fragment as a location update would be. It is uploaded
        // asynchronously, so the wait polls the server's driver entry.
        fragment.onLocationChanged(fix);
        JsonObject driver = server.state().getAsJsonArray("drivers").get(0).getAsJsonObject();
        waitFor(() -> driver.get("longitude").getAsDouble() == 106.82);
        // A delta of 0 means the latitude and bearing must reach the server exactly as given.
        assertEquals(-6.2, driver.get("latitude").getAsDouble(), 0);
        assertEquals(90, driver.get("bearing").getAsDouble(), 0);
    }

    @Test
    public void leavingBeforeTheDetailArrivesIsSafe() throws Exception {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressFragment fragment = open("103", "12");
        // Replacing the screen straight away detaches ProgressFragment while its detail request is
        // still pending.
        main.openFragment(new TransaksiFragment());
        main.getSupportFragmentManager().executePendingTransactions();
        // Reads the fragment's own field, because that view is no longer in the activity; the test
        // passes if the late reply is applied without throwing.
        waitFor(() -> fragment.namapelanggan.length() > 0); // the late reply is taken in without a crash
    }

    @Test
    public void failedRequestsHideTheProgressWithAMessage() throws Exception {
        finish("101", "102");
        acceptAndStart("103");
        User user = app().getLoginUser();
        user.setPassword("wrong"); // the server answers 401
        // The changed user must be stored again with setLoginUser for later requests to use the
        // wrong password.
        app().setLoginUser(user);
        // A fresh screen sends a new detail request, which gets 401. The progress overlay must
        // hide and the error toast must show.
        open("103", "12");
        waitFor(() -> visibility(R.id.rlprogress) == View.GONE && "Error Connection!".equals(ShadowToast.getTextOfLatestToast()));

        user.setPassword(PASSWORD);
        app().setLoginUser(user);
        open("103", "12");
        waitFor(() -> text(R.id.namapelanggan).length() > 0);
        user.setPassword("wrong"); // the cancel is refused
        app().setLoginUser(user);
        // Clears the earlier toast, so the wait below only passes on a toast raised by the refused
        // cancel.
        ShadowToast.reset();
        main.findViewById(R.id.btnbatal).performClick();
        confirm();
        waitFor(() -> visibility(R.id.rlprogress) == View.GONE && "Error Connection!".equals(ShadowToast.getTextOfLatestToast()));
        // From here on, requests fail at the connection instead of getting an answer, which takes
        // the failure path of the callbacks.
        server.stop(); // the network fails from here on
        main.findViewById(R.id.btnbatal).performClick();
        confirm();
        waitFor(() -> visibility(R.id.rlprogress) == View.GONE && "Error Connection!".equals(ShadowToast.getTextOfLatestToast()));
        open("103", "12");
        // With no server, opening the screen must still end with the progress overlay hidden.
        waitFor(() -> visibility(R.id.rlprogress) == View.GONE);
    }
}
