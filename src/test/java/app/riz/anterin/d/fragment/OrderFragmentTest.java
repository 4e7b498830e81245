/*
 * Exercises OrderFragment inside MainActivity against the seeded test server. open builds the
 * arguments DashboardFragment would pass, takes the coordinates from the order in the server
 * state, and waits until the order id is shown. The tests press Submit, cancel, chat and call
 * buttons, then check server status codes, balances, started intents and the push payloads the
 * server recorded per token. RecordingWebView keeps every script sent to the map, so the map-init,
 * route and driver-marker calls can be checked in order. line rebuilds the expected route points.
 */
package app.riz.anterin.d.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.ChatActivity;
import app.riz.anterin.d.activity.ChatMerActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.constants.Constants;
import app.riz.anterin.d.json.AcceptRequestJson;
import app.riz.anterin.d.utils.FloatingViewService;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs RecordingWebView as the shadow of every WebView created in these tests.
 */
@Config(shadows = OrderFragmentTest.RecordingWebView.class)
public class OrderFragmentTest extends AppTestBase {

    /** Keeps every script given to the page (Robolectric's own shadow keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared across WebViews and tests. clearScripts empties it before each
         * test; otherwise route() could match a script left from an earlier test.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Still calls through, so the regular shadow keeps recording the last script as well.
            super.evaluateJavascript(script, callback);
        }
    }

    private MainActivity main;

    @Before
    public void clearScripts() {
        RecordingWebView.scripts.clear();
    }

    /** Opens OrderFragment in MainActivity with the arguments DashboardFragment passes for the order. */
    private OrderFragment open(String idtrans, String idpelanggan, String status) throws Exception {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("idtrans", idtrans);
        bundle.putString("idpelanggan", idpelanggan);
        bundle.putString("response", status);
        // order returns null for an id missing from the server's transaksi list, so only seeded
        // order ids can be opened.
        JsonObject trx = order(idtrans);
        bundle.putDouble("AsalLat", trx.get("start_latitude").getAsDouble());
        bundle.putDouble("AsalLng", trx.get("start_longitude").getAsDouble());
        bundle.putDouble("TujuanLat", trx.get("end_latitude").getAsDouble());
        bundle.putDouble("TujuanLng", trx.get("end_longitude").getAsDouble());
        bundle.putString("autobid", "OFF");
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(bundle);
        main.openFragment(fragment);
        // The order details load after a server reply; txtOrder showing the id marks them as on
        // screen.
        waitFor(() -> fragment.getView() != null && text(R.id.txtOrder).equals(idtrans));
        return fragment;
    }

    private JsonObject order(String idtrans) {
        for (JsonElement t : server.state().getAsJsonArray("transaksi")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(idtrans)) return t.getAsJsonObject();
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** The first started intent for the given activity class name or action, or null. */
    private Intent started(String target) {
        // Pops started intents until one matches and drops those before it. A later call cannot
        // see them again, so lookups must follow the order in which the activities were started.
        // Intents without a component match only by action.
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (target.equals(next.getAction())
                    || next.getComponent() != null && next.getComponent().getClassName().equals(target)) return next;
        }
        return null;
    }

    /** The data payloads of the pushes the server was asked to send to a token. */
    private List<JsonObject> pushesTo(String token) {
        // Notices whose body has no token are skipped. The list keeps the server's order, so
        // get(0) is the first push to that token.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : server.notices()) {
            JsonObject body = n.getAsJsonObject("body");
            if (body.has("token") && token.equals(body.get("token").getAsString())) out.add(body.getAsJsonObject("data"));
        }
        return out;
    }

    @Test
    public void courierOrderIsPickedUpAndFinished() throws Exception {
        // Courier order 103 for customer 12, opened at status 2 (accepted, not yet picked up).
        open("103", "12", "2");
        assertEquals("Kurir", text(R.id.txtfitur));
        assertEquals("Jl. Thamrin 1", text(R.id.alamatasal));
        assertEquals("Dokumen", text(R.id.produk));
        assertEquals("Dewi Lestari", text(R.id.receivername));
        assertEquals("Rp18.000", text(R.id.Totalbiaya));
        assertEquals("COD", text(R.id.paytipe));
        assertEquals(View.GONE, visibility(R.id.lldiskon));
        assertEquals(View.GONE, visibility(R.id.cardmerchant));
        assertEquals("Jemput Pesanan Kamu Yuuk !", text(R.id.TextStatus));
        assertEquals("Antar Pesanan", text(R.id.txtsubmit));
        assertEquals(View.VISIBLE, visibility(R.id.SubmitCancel));

        // The first Submit moves the order from 2 to 3, changes the button to finishing and hides
        // cancelling.
        main.findViewById(R.id.Submit).performClick();
        waitFor(() -> text(R.id.TextStatus).equals("Antar Segera Pesanan Kamu !"));
        assertEquals(3, server.status("103"));
        assertEquals("Selesaikan Pesanan", text(R.id.txtsubmit));
        assertEquals(View.GONE, visibility(R.id.SubmitCancel));

        // Finishing asks for confirmation; confirm accepts it and the order reaches status 4.
        main.findViewById(R.id.Submit).performClick();
        confirm();
        waitFor(() -> "Pesanan Berhasil Diselesaikan!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server.status("103"));
        assertEquals(150000, server.saldo("1")); // cash: the customer paid the driver
        // Each status change pushes once to the customer, 3 then 4, so exactly two payloads are
        // expected in that order.
        waitFor(() -> pushesTo("fcm-pelanggan-12").size() == 2);
        assertEquals("3", pushesTo("fcm-pelanggan-12").get(0).get("response").getAsString());
        assertEquals("4", pushesTo("fcm-pelanggan-12").get(1).get("response").getAsString());
        assertTrue(started(MainActivity.class.getName()) != null);
    }

    @Test
    public void merchantItemIsDeletedAndTheWalletOrderPaysTheDriver() throws Exception {
        // Order 102 is accepted for driver 1 through the API before the screen opens it.
        accept("102");
        open("102", "11", "2");
        assertEquals(View.VISIBLE, visibility(R.id.cardmerchant));
        assertEquals("Warung Sederhana", text(R.id.txtmerchant));
        assertEquals("Pergi Ke Lokasi Merchant !", text(R.id.TextStatus));
        // fare 10000 + shopping 29000 - promo 2000, paid from the customer's wallet
        assertEquals("Rp10.000", text(R.id.txtongkir));
        assertEquals("Rp2.000", text(R.id.txtdiskon));
        assertEquals("Rp37.000", text(R.id.Totalbiaya));
        assertEquals("SALDO", text(R.id.paytipe));

        RecyclerView items = main.findViewById(R.id.rvPesnaan);
        // The item list fills after a server reply; this order has two items.
        waitFor(() -> items.getAdapter() != null && items.getChildCount() == 2);
        items.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Nasi Goreng", ((TextView) sheet.findViewById(R.id.namaitem)).getText().toString());
        assertEquals("Rp24.000", ((TextView) sheet.findViewById(R.id.totalharga)).getText().toString());
        sheet.findViewById(R.id.HapusMenu).performClick();
        confirm();
        // Deleting Nasi Goreng (24000) leaves shopping of 29000 - 24000 = 5000, so the total
        // becomes 10000 + 5000 - 2000 = 13000. The server stores this as biaya_akhir, with
        // total_biaya 5000.
        waitFor(() -> text(R.id.Totalbiaya).equals("Rp13.000"));
        JsonObject trx = order("102");
        assertEquals("13000", trx.get("biaya_akhir").getAsString());
        assertEquals("5000", trx.get("total_biaya").getAsString());
        assertEquals(1, trx.getAsJsonArray("item").size());
        // The customer is told by push that the driver changed the order.
        waitFor(() -> !pushesTo("fcm-pelanggan-11").isEmpty());
        assertEquals("Driver Telah Mengubah Pesanan Kamu.", pushesTo("fcm-pelanggan-11").get(0).get("message").getAsString());

        main.findViewById(R.id.Submit).performClick();
        // Picking up a merchant order also pushes the order's invoice to the merchant's token.
        waitFor(() -> text(R.id.TextStatus).equals("Antar Segera Pesanan Kamu !") && !pushesTo("fcm-merchant-21").isEmpty());
        assertEquals("INV-102501", pushesTo("fcm-merchant-21").get(0).get("invoice").getAsString());
        main.findViewById(R.id.Submit).performClick();
        confirm();
        waitFor(() -> server.status("102") == 4);
        // This wallet order credits the driver with the final 13000, while the cash order above
        // leaves driver 1 at 150000.
        assertEquals(150000 + 13000, server.saldo("1"));
    }

    @Test
    public void driverCancelsTheOrder() throws Exception {
        open("103", "12", "2");
        // Cancelling asks for confirmation. The order then goes to status 5, the customer gets a
        // push with response 5, and MainActivity is started.
        main.findViewById(R.id.SubmitCancel).performClick();
        confirm();
        waitFor(() -> server.status("103") == 5 && !pushesTo("fcm-pelanggan-12").isEmpty());
        assertEquals("5", pushesTo("fcm-pelanggan-12").get(0).get("response").getAsString());
        assertTrue(started(MainActivity.class.getName()) != null);
    }

    @Test
    public void chatBadgesCountNewMessagesAndTheContactButtonsOpenChatsAndCalls() throws Exception {
        accept("102");
        open("102", "11", "2");
        // One second of wall time lets the first counts be taken while only the seeded messages
        // exist, so the messages added next count as new.
        long settled = System.currentTimeMillis() + 1000; // the first counts come in
        waitFor(() -> System.currentTimeMillis() > settled);
        // the merchant's message there at opening counts as read; one new message in each thread
        server.state().getAsJsonArray("chats").add(message("idpelanggan", "11"));
        server.state().getAsJsonArray("chats_merchant").add(message("idmerchant", "21"));
        // Advancing the main looper five seconds runs the delayed count checks due in that time,
        // which then see the added messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> visibility(R.id.chatBadge) == View.VISIBLE && visibility(R.id.chatMerchantBadge) == View.VISIBLE);
        assertEquals("1", text(R.id.chatBadge));
        assertEquals("1", text(R.id.chatMerchantBadge));

        main.findViewById(R.id.Chat).performClick();
        // Opening the customer chat hides its badge.
        assertEquals(View.GONE, visibility(R.id.chatBadge));
        Intent chat = started(ChatActivity.class.getName());
        assertEquals("102", chat.getStringExtra("idtrans"));
        assertEquals("fcm-pelanggan-11", chat.getStringExtra("token"));
        // a chat push for this order counts at once
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("Chat").putExtra("idtrans", "102"));
        // The badge goes from hidden to 1 on the broadcast alone, without waiting for a count
        // check.
        assertEquals("1", text(R.id.chatBadge));
        main.findViewById(R.id.chatmerchant).performClick();
        assertEquals(View.GONE, visibility(R.id.chatMerchantBadge));
        assertEquals("21", started(ChatMerActivity.class.getName()).getStringExtra("id"));

        // With CALL_PHONE granted, the confirmed call goes out as ACTION_CALL to the merchant's
        // number.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.callmerchant).performClick();
        confirm();
        assertEquals("tel:+6282133334444", started(Intent.ACTION_CALL).getData().toString());
    }

    @Test
    public void theFloatingViewStaysOffWhenItsSettingIsOff() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // the setting (index 13) is OFF by default
        open("103", "12", "2");
        Intent started;
        // Drains every service started while opening and checks that none is FloatingViewService.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            assertNotEquals(FloatingViewService.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theNearestCheckAfterPickupEndsWithTheScreen() throws Exception {
        OrderFragment fragment = open("103", "12", "2");
        Location fix = new Location("gps");
        fix.setLatitude(-6.19);
        fix.setLongitude(106.83);
        // A location fix is given before pickup.
        fragment.onLocationChanged(fix);
        main.findViewById(R.id.Submit).performClick(); // the reload at status 3 starts the 5 s check
        waitFor(() -> text(R.id.TextStatus).equals("Antar Segera Pesanan Kamu !"));
        // Replacing OrderFragment with TransaksiFragment ends the order screen;
        // executePendingTransactions applies the replacement now instead of later.
        main.openFragment(new TransaksiFragment());
        main.getSupportFragmentManager().executePendingTransactions();

        // from here on, count the route requests that still go out
        HttpServer counter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger routes = new AtomicInteger();
        counter.createContext("/pelanggan/getdirection", ex -> {
            routes.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        counter.start();
        Constants.BASE_URL = "http://localhost:" + counter.getAddress().getPort() + "/";
        // Eleven seconds of looper time cover two 5 s periods. The 500 ms sleep gives a request
        // that did start time to arrive before the server stops. Zero calls shows the check ended
        // with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(500);
        counter.stop(0);
        assertEquals(0, routes.get());
    }

    /**
     * Accepts the order for driver 1 through the driver API with the shared test login.
     */
    private void accept(String idtrans) throws Exception {
        AcceptRequestJson accept = new AcceptRequestJson();
        accept.setId("1");
        accept.setIdtrans(idtrans);
        ServiceGenerator.createService(DriverService.class, PHONE, PASSWORD).accept(accept).execute();
    }

    /**
     * Builds a chat row for order 102 and driver 1, tagged with the given party key and id; level
     * and text are the same for every row.
     */
    private static JsonObject message(String party, String id) {
        JsonObject m = new JsonObject();
        m.addProperty("idtrans", "102");
        m.addProperty("iddriver", "1");
        m.addProperty(party, id);
        m.addProperty("level", "2");
        m.addProperty("pesan", "Sudah sampai?");
        return m;
    }

    @Test
    public void statusBranches() throws Exception {
        // 3 from the start: no cancelling, the finish texts
        open("104", "11", "3");
        assertEquals("Selesaikan Pesanan", text(R.id.txtsubmit));
        assertEquals("Antar Segera Pesanan Kamu !", text(R.id.TextStatus));
        assertEquals(View.GONE, visibility(R.id.SubmitCancel));
        // the customer cancelled (an "Orderan" broadcast of tipe "4"): the driver is told, the screen leaves
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("Orderan").putExtra("tipe", "4"));
        // The cancellation is pushed to driver 1's own token with a fixed message, and the screen
        // starts MainActivity.
        waitFor(() -> !pushesTo("fcm-driver-1").isEmpty());
        assertEquals("Pesanan Kamu Telah Dibatalkan", pushesTo("fcm-driver-1").get(0).get("message").getAsString());
        assertTrue(started(MainActivity.class.getName()) != null);

        // a finished order leaves at once
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Opening at status 4 means the order is finished, so the screen starts MainActivity
        // straight away.
        open("105", "12", "4");
        assertTrue(started(MainActivity.class.getName()) != null);
    }

    @Test
    public void mapGetsTheServerRouteAndLocationFixesAreUploaded() throws Exception {
        OrderFragment fragment = open("103", "12", "2");
        WebView map = main.findViewById(R.id.mapWebView);
        // The map is a local Leaflet page loaded from the app's assets.
        assertEquals("file:///android_asset/leaflet_order.html", shadowOf(map).getLastLoadedUrl());
        // Robolectric does not run the page, so onPageFinished is called by hand to send the map
        // set-up script.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        // The map is centred at the point the first route starts from, at zoom 14.
        assertEquals("javascript:initOrderMap(-6.200000,106.816666,14)", RecordingWebView.scripts.get(0));
        // status 2: from the driver (settings 23/24) to the pickup point, five points on the line
        waitFor(() -> route() != null);
        // Route endpoints are printed with six decimals, followed by the five expected points of
        // the line.
        assertEquals("javascript:renderOrderRoute(-6.200000,106.816666,-6.193200,106.822900,"
                + line(-6.2, 106.816666, -6.1932, 106.8229) + ")", route());

        // Cleared so that index 0 is the first script caused by the new fix.
        RecordingWebView.scripts.clear();
        Location fix = new Location("gps");
        fix.setLatitude(-6.19);
        fix.setLongitude(106.83);
        fragment.onLocationChanged(fix);
        // The fix moves the driver marker at once; it is then uploaded to the server's first
        // driver, and the route is drawn again from the new point.
        assertEquals("javascript:updateDriver(-6.190000,106.830000)", RecordingWebView.scripts.get(0));
        JsonObject driver = server.state().getAsJsonArray("drivers").get(0).getAsJsonObject();
        waitFor(() -> driver.get("latitude").getAsDouble() == -6.19 && driver.get("longitude").getAsDouble() == 106.83);
        waitFor(() -> route() != null);
        assertEquals("javascript:renderOrderRoute(-6.190000,106.830000,-6.193200,106.822900,"
                + line(-6.19, 106.83, -6.1932, 106.8229) + ")", route());
    }

    /**
     * Returns the first renderOrderRoute script recorded, or null while none has been sent yet.
     */
    private static String route() {
        for (String s : RecordingWebView.scripts) if (s.startsWith("javascript:renderOrderRoute")) return s;
        return null;
    }

    /** Five points evenly on the line a-z, at the 1e-5 degree grid of the encoded format. */
    public static String line(double aLat, double aLng, double zLat, double zLng) {
        StringBuilder out = new StringBuilder("[");
        // i runs from 0 to 4 inclusive, giving five points that include both ends; Locale.US keeps
        // the decimal point a dot.
        for (int i = 0; i <= 4; i++) {
            if (i > 0) out.append(',');
            out.append(String.format(Locale.US, "[%.6f,%.6f]",
                    Math.round((aLat + (zLat - aLat) * i / 4) * 1e5) / 1e5,
                    Math.round((aLng + (zLng - aLng) * i / 4) * 1e5) / 1e5));
        }
        return out.append(']').toString();
    }
}
