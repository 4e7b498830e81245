/*
 * Each test pushes an order through MessagingService, takes the FloatingWindow start intent it
 * queued, builds the service from that intent and reads the prompt as the newest view in the
 * window manager. Answers come from clicking the prompt's buttons or from moving the paused main
 * looper past the countdown. Results are checked in three places: the stored settings array, the
 * server's order status and notices, and the activity start or self-stop the service requested.
 * waitFor is used wherever the result arrives only after a server call rather than on a looper
 * tick.
 */
package app.riz.anterin.d.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.api.service.MessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order prompt as MessagingService starts it: accept, reject, time out, autobid, a cancelled order. */
public class FloatingWindowTest extends AppTestBase {
    private Application app;
    private SettingPreference sp;
    /**
     * Built by open and shared by the helpers, so shownViews and every stop check work only after
     * open has run.
     */
    private FloatingWindow window;
    /**
     * Fixed when open runs; text and the clicks read from it, so after a second push it still
     * points at the first prompt.
     */
    private View prompt;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer needs media info for every data source it is given; this gives each
        // one a 600000 ms length and no preparation delay, so the prompt's sound can be set up
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        login();
        sp = new SettingPreference(app);
    }

    /** Pushes a new order through MessagingService; returns the prompt intent it starts, or null. */
    private Intent push(String idtrans) {
        Bundle b = new Bundle();
        String[] kv = {"type", "1", "id_transaksi", idtrans, "layanan", "Ojek", "harga", "12000",
                "kredit_promo", "0", "home", "1", "id_pelanggan", "11", "alamat_asal", "Jl. Kebon Sirih 12"};
        // Steps through kv two at a time as key and value, so kv must hold an even number of
        // entries or the last read overruns the array.
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        Intent started;
        // Drains the started-service queue until the FloatingWindow intent turns up, dropping any
        // other service starts on the way; null means the push was filtered out, as the repeat of
        // a rejected order is.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (FloatingWindow.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    private void open(String idtrans) {
        // Runs onStartCommand with the push intent and start id 1; the prompt is looked up only
        // afterwards.
        window = Robolectric.buildService(FloatingWindow.class, push(idtrans)).create().startCommand(0, 1).get();
        List<View> views = shownViews();
        // Taking the last view means that a view added earlier is never mistaken for the prompt.
        prompt = views.get(views.size() - 1);
    }

    private List<View> shownViews() {
        // A prompt that has been removed drops out of this list, which the second-order test
        // counts on.
        return ((ShadowWindowManagerImpl) Shadow.extract(window.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void assertMainOpened() {
        // Consumes the next started activity, so each call checks one start and a second call
        // needs a second start.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private String text(int id) {
        return ((TextView) prompt.findViewById(id)).getText().toString();
    }

    @Test
    public void orderPushShowsThePromptAndAcceptTakesTheOrder() throws Exception {
        open("101");
        // The prompt shows the order id with a leading hash, so "101" appears as "#101".
        assertEquals("#101", text(R.id.layanandes));
        assertEquals("Ojek", text(R.id.Layanan));
        assertEquals("Jl. Kebon Sirih 12", text(R.id.alamatasal));

        prompt.findViewById(R.id.AcceptOrder).performClick();
        // Accepting waits for a server reply, so the test waits for the self-stop instead of
        // idling the looper.
        waitFor(() -> shadowOf(window).isStoppedBySelf());
        // Status 2 is the state the server's accept moves an order to from 1.
        assertEquals(2, server.status("101"));
        // Index 2 is the receive-orders switch written by updateNotif; accepting turns it OFF, and
        // MessagingServiceTest shows that OFF drops new order pushes.
        assertEquals("OFF", sp.getSetting()[2]);
        assertMainOpened();
        // Only the first recorded notice is checked; its body must carry the accepted order id.
        waitFor(() -> !server.notices().isEmpty());
        assertEquals("101", server.notices().get(0).getAsJsonObject("body").get("id_transaksi").getAsString());
    }

    @Test
    public void anAnsweredPromptStopsItsCountdown() throws Exception {
        open("101");
        prompt.findViewById(R.id.AcceptOrder).performClick();
        waitFor(() -> shadowOf(window).isStoppedBySelf());
        assertMainOpened();
        // Robolectric's stopSelf only sets a flag, so onDestroy is called by hand for the
        // service's own teardown to run.
        window.onDestroy();
        // 31 seconds passes the 30-second countdown; a countdown still scheduled would start
        // MainActivity and store the order as rejected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", sp.getSetting()[30]);
        assertEquals("", sp.getSetting()[31]);
    }

    @Test
    public void theWakeLockIsReleasedWhenThePromptIsDestroyed() {
        open("101");
        // The latest wake lock is the one the prompt took when it opened; destroying the service
        // must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        window.onDestroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aSlowAutobidAcceptIsNotTimedOutAsRejected() throws Exception {
        sp.updateAutoBid("ON");
        // The server's request handling synchronizes on itself, so holding its monitor keeps the
        // autobid accept unanswered while the looper runs 6 seconds ahead; this is the slow reply
        // the test is about.
        synchronized (server) {
            open("101");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        // Once the monitor is released the accept completes: status 2 and receiving switched OFF.
        waitFor(() -> server.status("101") == 2 && "OFF".equals(sp.getSetting()[2]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Accept flag set, and neither a rejected id nor a reject flag is stored, even though the
        // reply came after the looper had moved on.
        assertEquals("1", sp.getSetting()[33]);
        assertEquals("", sp.getSetting()[30]);
        assertEquals("", sp.getSetting()[31]);
    }

    @Test
    public void aSecondOrderReplacesThePromptItsSoundAndCountdown() {
        open("101");
        // Keeps the first order's player, read from the service field BG, so that its state can be
        // checked after the replacement.
        MediaPlayer first = ReflectionHelpers.getField(window, "BG");
        // 20 seconds into the first countdown, so a timer left over from it would fire within the
        // next 11 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The second push reaches the same running service with start id 2, as a repeated
        // startService does.
        window.onStartCommand(push("102"), 0, 2);
        // Exactly one view: the first prompt was taken down when the second arrived.
        assertEquals(1, shownViews().size());
        // END is the ShadowMediaPlayer state after release, so the first sound has been freed, not
        // just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // 31 s after the first order but only 11 s after the second: the old countdown would have
        // expired and the new one has not, so nothing is rejected and the service keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("", sp.getSetting()[31]);
        assertFalse(shadowOf(window).isStoppedBySelf());
    }

    @Test
    public void rejectStoresTheOrderAndARepeatPushIsSkipped() {
        open("101");
        prompt.findViewById(R.id.CancelOrder).performClick();
        // Reject stops the service at once; unlike accept there is no server reply to wait for.
        assertTrue(shadowOf(window).isStoppedBySelf());
        assertMainOpened();
        // The rejected order id goes to index 30 and the reject flag to index 31, the same pair a
        // timeout writes.
        assertEquals("101", sp.getSetting()[30]);
        assertEquals("1", sp.getSetting()[31]);
        // Status stays 1, so the order is left waiting on the server.
        assertEquals(1, server.status("101"));

        // A repeat push of the stored rejected id starts no prompt, while order 102 still does and
        // carries its id as the extra idtrans.
        assertNull(push("101"));
        assertEquals("102", push("102").getStringExtra("idtrans"));
    }

    @Test
    public void noAnswerInThirtySecondsTimesOut() {
        open("101");
        // Two-thirds through the countdown: nothing is stored yet and the label still shows
        // seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("", sp.getSetting()[31]);
        assertTrue(text(R.id.countdown_progress).endsWith(" detik"));

        // Another 11 s passes the 30 s mark: the label switches to its timeout text and the order
        // is stored as rejected, as a tap on reject would store it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Waktu Habis!", text(R.id.countdown_progress));
        assertEquals("101", sp.getSetting()[30]);
        assertEquals("1", sp.getSetting()[31]);
        assertTrue(shadowOf(window).isStoppedBySelf());
        assertMainOpened();
    }

    @Test
    public void autobidAcceptsAtOnceAndFlagsTheAcceptForMainActivity() throws Exception {
        sp.updateAutoBid("ON");
        open("101");
        // With autobid on, the answer buttons are hidden and the accept is sent without a tap.
        assertEquals(View.GONE, prompt.findViewById(R.id.llbutton).getVisibility());
        waitFor(() -> server.status("101") == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Autobid leaves the same traces as a tap on accept, plus the accept flag at index 33.
        assertEquals("1", sp.getSetting()[33]);
        assertEquals("OFF", sp.getSetting()[2]);
        assertTrue(shadowOf(window).isStoppedBySelf());
        assertMainOpened();
    }

    @Test
    public void acceptingAnOrderTheCustomerCancelledRecordsItRejected() throws Exception {
        // Order 106 is already at status 5 on the server, whose accept answers "canceled" for such
        // an order and leaves the status untouched.
        open("106");
        prompt.findViewById(R.id.AcceptOrder).performClick();
        waitFor(() -> shadowOf(window).isStoppedBySelf());
        // The app treats that answer as a rejection: a toast, and the id and the reject flag are
        // stored as if the driver had declined.
        assertEquals("Pesanan sudah dibatalkan customer.", ShadowToast.getTextOfLatestToast());
        assertEquals("106", sp.getSetting()[30]);
        assertEquals("1", sp.getSetting()[31]);
        assertEquals(5, server.status("106"));
        assertMainOpened();
    }
}
