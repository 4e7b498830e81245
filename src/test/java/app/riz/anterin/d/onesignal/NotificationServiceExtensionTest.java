/*
 * Feeds OneSignal ReceivedEvent payloads to
 * NotificationServiceExtension.remoteNotificationReceived and checks the side effects. Payload
 * type "1" (an order) may start the FloatingWindow prompt service. "5" restarts MainActivity.
 * "100" and "101" (chat messages) become local "Chat" broadcasts. Every path must complete the
 * event, and the completed notification's extender shows how it will be displayed. setUp logs in
 * and keeps a SettingPreference, so tests can flip the receiving switch and the rejection markers
 * before a notice arrives. The last test opens a notice through OneSignal's static opened handler.
 */
package app.riz.anterin.d.onesignal;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.onesignal.ReceivedEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.activity.ChatActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.service.FloatingWindow;
import app.riz.anterin.d.utils.SettingPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceExtensionTest extends AppTestBase {
    private Application app;
    private SettingPreference sp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        login();
        sp = new SettingPreference(app);
    }

    private ReceivedEvent receive(JSONObject data) throws Exception {
        ReceivedEvent event = new ReceivedEvent("Pesanan Baru", "Ojek ke Monas", data);
        new NotificationServiceExtension().remoteNotificationReceived(app, event);
        // Every payload type must end with a completed notification, so each test checks this on
        // every receive.
        assertNotNull("the notice is always completed", event.completed);
        return event;
    }

    /** Order 101 of the seed as the server sends it: type "1", the order under "data". */
    private ReceivedEvent receiveOrder(String id, String price) throws Exception {
        JSONObject order = new JSONObject();
        // Key and value pairs, read two at a time by the loop below.
        String[] kv = {"id_transaksi", id, "order_fitur", "1", "start_latitude", "-6.1862",
                "start_longitude", "106.8293", "end_latitude", "-6.1754", "end_longitude", "106.8272",
                "harga", "12000", "price", price, "pakai_wallet", "false", "kredit_promo", "0", "biaya", "0",
                "layanan", "Ojek", "distance", "1.3", "alamat_asal", "Jl. Kebon Sirih 12",
                "alamat_tujuan", "Monas, Gambir", "id_pelanggan", "11", "id_trans_merchant", "",
                "waktu_order", "2024-06-01 09:10:00", "token_merchant", "", "reg_id_pelanggan", "fcm-pelanggan-11",
                "home", "1", "tempat", "", "jenis", "Semua", "icon", "ojek.png", "metode", "0"};
        for (int i = 0; i < kv.length; i += 2) order.put(kv[i], kv[i + 1]);
        // The order goes under "data", with type "1" at the top level.
        return receive(new JSONObject().put("type", "1").put("data", order));
    }

    private Intent nextPrompt() {
        Intent started;
        // Takes started services off Robolectric's queue until the first FloatingWindow. Others
        // are skipped, and null means no prompt. The queue is consumed, so each call sees only
        // services started since the previous call.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (FloatingWindow.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    @Test
    public void orderNoticeStartsThePromptWithTheOrder() throws Exception {
        ReceivedEvent event = receiveOrder("101", "12000");
        Intent prompt = nextPrompt();
        assertEquals("101", prompt.getStringExtra("idtrans"));
        assertEquals("12000", prompt.getStringExtra("harga"));
        assertEquals("Jl. Kebon Sirih 12", prompt.getStringExtra("alamatasal"));
        assertEquals("11", prompt.getStringExtra("idpelanggan"));
        assertEquals("fcm-pelanggan-11", prompt.getStringExtra("regid"));

        // Applying the extender to a fresh builder shows how the notice will be displayed: a 30000
        // ms timeout, and the title from the event.
        Notification shown = event.completed.getNotificationExtender()
                .extend(new NotificationCompat.Builder(app, "order")).build();
        assertEquals(30000, shown.getTimeoutAfter());
        assertEquals("Pesanan Baru", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void priceCapReceivingSwitchAndRejectedOrderKeepThePromptShut() throws Exception {
        // Writes the price cap straight into the "setting" preferences. A price of 50000 is not
        // under a 50000 cap, so there is no prompt; 45000 passes.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("setting_1", "50000").apply();
        receiveOrder("101", "50000");
        assertNull("price not under the cap", nextPrompt());
        receiveOrder("101", "45000");
        assertEquals("101", nextPrompt().getStringExtra("idtrans"));

        // With receiving switched off, even an order under the cap gets no prompt.
        sp.updateNotif("OFF");
        receiveOrder("101", "45000");
        assertNull("receiving orders off", nextPrompt());

        sp.updateNotif("ON");
        // The same order id marked as rejected earlier gives no prompt. Its notice also gets no
        // extender, so it is shown plainly.
        sp.updateIdtrans("101");
        sp.updateIsreject("1");
        ReceivedEvent rejected = receiveOrder("101", "45000");
        assertNull("rejected before", nextPrompt());
        assertNull("shown plain", rejected.completed.getNotificationExtender());
    }

    @Test
    public void cancelRestartsMainAndChatNoticesAreBroadcast() throws Exception {
        List<Intent> chats = new ArrayList<>();
        // The receiver is registered for the "Chat" action before any chat notice arrives, so both
        // broadcasts are caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                chats.add(i);
            }
        }, new IntentFilter("Chat"));

        // A cancel notice restarts MainActivity.
        receive(new JSONObject().put("type", "5"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        receive(new JSONObject().put("type", "100").put("id_transaksi", "103").put("idpelanggan", "12")
                .put("nama", "Rina").put("foto", "p.jpg").put("pesan", "Sudah dekat?"));
        receive(new JSONObject().put("type", "101").put("id_transaksi", "102").put("idpelanggan", "21")
                .put("nama", "Warung Sederhana").put("foto", "m.jpg").put("token", "fcm-merchant-21").put("pesan", "Siap"));
        // Local broadcasts are delivered through the main looper, so it must be idled before
        // counting them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chats.size());
        assertEquals("103", chats.get(0).getStringExtra("idtrans"));
        assertEquals("Rina", chats.get(0).getStringExtra("nama"));
        assertEquals("102", chats.get(1).getStringExtra("idtrans"));
        // The merchant broadcast carries the sender's id under "id", taken from the idpelanggan
        // field of the payload.
        assertEquals("21", chats.get(1).getStringExtra("id"));
    }

    @Test
    public void replyOnAnEarlierChatNoticeOpensThatChat() throws Exception {
        ReceivedEvent rina = receive(new JSONObject().put("type", "100").put("id_transaksi", "103").put("idpelanggan", "12")
                .put("nama", "Rina").put("foto", "p.jpg").put("pesan", "Sudah dekat?"));
        receive(new JSONObject().put("type", "100").put("id_transaksi", "104").put("idpelanggan", "13")
                .put("nama", "Budi").put("foto", "b.jpg").put("pesan", "Halo"));
        receive(new JSONObject().put("type", "101").put("id_transaksi", "102").put("idpelanggan", "21")
                .put("nama", "Warung Sederhana").put("foto", "m.jpg").put("token", "fcm-merchant-21").put("pesan", "Siap"));

        // The test reads the handler from OneSignal's static field, and expects the extension to
        // have put one there by now.
        OneSignal.OSNotificationOpenedHandler handler = ReflectionHelpers.getStaticField(OneSignal.class, "notificationOpenedHandler");
        // The reply action is taken on the first chat notice, after two later ones arrived. The
        // chat that opens must be for that notice's order, customer id and sender name, not the
        // latest.
        handler.notificationOpened(new OSNotificationOpenedResult(rina.getNotification(),
                new OSNotificationAction(OSNotificationAction.ActionType.ActionTaken, "btn_balas")));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("103", chat.getStringExtra("idtrans"));
        assertEquals("12", chat.getStringExtra("id"));
        assertEquals("Rina", chat.getStringExtra("nama"));
    }
}
