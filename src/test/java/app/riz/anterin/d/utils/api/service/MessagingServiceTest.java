/*
 * Feeds hand-built RemoteMessages to one MessagingService and checks what each kind of push
 * causes. Order pushes of type 1 end either as a queued FloatingWindow start, read through
 * nextPrompt, or as nothing when a filter drops them; the price cap, the receive switch and the
 * gender filter are set in preferences first. Other pushes post notifications, checked by id on
 * the shadow NotificationManager, or go out as local broadcasts caught by receivers from listen.
 * Ids 0 and 1004 are reused, so each check reads only the latest notice under that id.
 */
package app.riz.anterin.d.utils.api.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.activity.ChatActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.activity.SplashActivity;
import app.riz.anterin.d.service.FloatingWindow;
import app.riz.anterin.d.utils.SettingPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** FCM pushes: which orders reach the prompt (FloatingWindowTest takes it from there), other notices. */
public class MessagingServiceTest extends AppTestBase {
    private Application app;
    private MessagingService service;
    private SettingPreference sp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        login();
        // One instance serves every push in a test, so whatever it keeps carries from one push to
        // the next.
        service = Robolectric.buildService(MessagingService.class).create().get();
        sp = new SettingPreference(app);
    }

    private void push(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        service.onMessageReceived(new RemoteMessage(b));
    }

    /** Order 101 of the seed (driver 1, status 1) as the server pushes it. */
    private void pushOrder(String... extra) {
        // extra pairs are appended after the defaults, and Bundle.putString keeps the last value
        // for a key, so pushOrder("price", "45000") overrides the default price of 12000.
        List<String> kv = new ArrayList<>(List.of("type", "1", "id_transaksi", "101", "layanan", "Ojek",
                "harga", "12000", "price", "12000", "kredit_promo", "0", "home", "1", "jenis", "Semua",
                "alamat_asal", "Jl. Kebon Sirih 12", "alamat_tujuan", "Monas, Gambir", "id_pelanggan", "11",
                "reg_id_pelanggan", "fcm-pelanggan-11", "distance", "1.3"));
        kv.addAll(List.of(extra));
        push(kv.toArray(new String[0]));
    }

    private List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<>();
        // The returned list fills only when LocalBroadcastManager delivers on the main looper,
        // which is why the tests idle it before reading.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, new IntentFilter(action));
        return got;
    }

    private static String extra(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null", so an absent title fails the
        // equals check instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static String opens(Notification n) {
        // The class a tap would open, taken from the intent stored in the shadow PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private Intent nextPrompt() {
        Intent started = shadowOf(app).getNextStartedService();
        // Skips starts of other services and returns null once the queue is empty, so a dropped
        // order reads as null.
        while (started != null && !FloatingWindow.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    @Test
    public void priceCapAndReceivingSwitchFilterOrders() {
        // Sets the cap directly as the preference setting_1 in the "setting" file.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("setting_1", "50000").apply();
        pushOrder("price", "50000");
        // A price equal to the cap is dropped; only a price below it reaches the prompt.
        assertNull("price not under the cap", nextPrompt());
        pushOrder("price", "45000");
        assertEquals("101", nextPrompt().getStringExtra("idtrans"));

        // With receiving off, even an order under the cap is dropped.
        sp.updateNotif("OFF");
        pushOrder("price", "45000");
        assertNull("receiving orders off", nextPrompt());
    }

    @Test
    public void genderFilterMatchesTheDriversGender() {
        // Index 21 turns the gender filter on; a push whose jenis does not match the driver's
        // gender is dropped, and a matching one gets through.
        sp.UpdateIsGender("1");
        pushOrder("jenis", "Perempuan");
        assertNull("driver 1 is Male", nextPrompt());
        pushOrder("jenis", "Laki-Laki");
        assertEquals("101", nextPrompt().getStringExtra("idtrans"));
        // Orders with home 4 bypass the filter, so the prompt starts and gets home as an extra.
        pushOrder("jenis", "Perempuan", "home", "4");
        assertEquals("food orders skip the filter", "4", nextPrompt().getStringExtra("home"));
    }

    @Test
    public void otherTypesPostNoticesAndChatIsBroadcast() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Intent> chats = listen("Chat");

        // Type 3 is shown as notification 0 and opens MainActivity only on tap; nothing starts
        // now.
        push("type", "3", "title", "Info", "message", "Saldo masuk");
        assertEquals("Info", extra(shadowOf(nm).getNotification(0), Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), opens(shadowOf(nm).getNotification(0)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Type 5 replaces notification 0, opens SplashActivity on tap, and also starts
        // MainActivity at once.
        push("type", "5", "title", "Dibatalkan", "message", "Pesanan dibatalkan");
        assertEquals("Dibatalkan", extra(shadowOf(nm).getNotification(0), Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), opens(shadowOf(nm).getNotification(0)));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // gcm.n.e set to 1 marks an FCM notification message, so the title comes from gcm.n.title.
        push("gcm.n.e", "1", "gcm.n.title", "Pengumuman", "gcm.n.body", "Libur");
        assertEquals("Pengumuman", extra(shadowOf(nm).getNotification(0), Notification.EXTRA_TITLE));

        push("type", "2", "name", "Andi", "message", "Halo");
        assertEquals("Halo", extra(shadowOf(nm).getNotification(0), Notification.EXTRA_TEXT));

        // Type 10 is broadcast under the action "Chat", delivered only once the looper is idled,
        // and is also shown as notification 1004.
        push("type", "10", "idtrans", "103", "id", "12", "nama", "Rina", "foto", "p.jpg", "message", "Sudah dekat?");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("103", chats.get(0).getStringExtra("idtrans"));
        Notification chat = shadowOf(nm).getNotification(1004);
        assertEquals("Sudah dekat?", extra(chat, Notification.EXTRA_TEXT));
        Intent open = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals("Rina", open.getStringExtra("nama"));
    }

    @Test
    public void chatNoticesOpenTheChatOfTheLatestSender() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("type", "2", "senderid", "a1", "receiverid", "d1", "name", "Andi", "message", "Halo");
        push("type", "2", "senderid", "b2", "receiverid", "d1", "name", "Budi", "message", "Permisi");
        // Both chats use id 0, so the second replaces the first and its tap intent holds the
        // second sender.
        Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The push's senderid becomes the intent's receiverid and its receiverid becomes senderid,
        // so the chat opens from the driver's side.
        assertEquals("b2", open.getStringExtra("receiverid"));
        assertEquals("d1", open.getStringExtra("senderid"));
        assertEquals("Budi", open.getStringExtra("name"));

        push("type", "10", "idtrans", "103", "id", "12", "nama", "Rina", "foto", "p.jpg", "message", "Sudah dekat?");
        push("type", "10", "idtrans", "104", "id", "13", "nama", "Sari", "foto", "s.jpg", "message", "Saya di depan");
        // Type 10 likewise keeps only the latest order's chat under 1004.
        open = shadowOf(shadowOf(nm).getNotification(1004).contentIntent).getSavedIntent();
        assertEquals("104", open.getStringExtra("idtrans"));
        assertEquals("Sari", open.getStringExtra("nama"));
    }

    @Test
    public void genericPushesUseTheirChannelOrGoOutAsData() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Intent> data = listen("app.riz.anterin.d.PUSH_DATA_ONLY");

        // With no channel key the channel is derived from push_type, so promo goes to
        // channel_promo, shown under the push's own notification_id.
        push("push_type", "promo", "title", "Diskon", "message", "Hemat 50%", "notification_id", "42");
        Notification promo = shadowOf(nm).getNotification(42);
        assertEquals("channel_promo", promo.getChannelId());
        assertEquals("Diskon", extra(promo, Notification.EXTRA_TITLE));

        // An explicit channel wins over the one derived from push_type.
        push("push_type", "promo", "channel", "channel_chat", "message", "Pesan baru", "notification_id", "43");
        assertEquals("channel_chat", shadowOf(nm).getNotification(43).getChannelId());

        // Counts the notifications first, because a data_only push must add none.
        int before = shadowOf(nm).size();
        // Though it carries type 1 and an order id, push_type makes it a generic push: its data is
        // broadcast on PUSH_DATA_ONLY and no prompt starts.
        push("push_type", "chat", "delivery_mode", "data_only", "type", "1", "id_transaksi", "101");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shadowOf(nm).size());
        assertEquals("101", data.get(0).getStringExtra("id_transaksi"));
        assertNull("a generic push is no order", nextPrompt());
    }
}
