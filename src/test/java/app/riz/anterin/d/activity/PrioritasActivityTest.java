/*
 * Tests the priority-upgrade request and the confirm link. A first request marks the driver's
 * upgrade as pending on the server and turns the button into an exit. A second request while that
 * one is pending is refused, with a different notice text. The confirm card opens an https view
 * intent whose "phone" parameter is the app's configured contact number, not the signed-in
 * driver's.
 */
package app.riz.anterin.d.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The priority upgrade request. */
public class PrioritasActivityTest extends AppTestBase {

    @Test
    public void requestReachesTheServerAndIsConfirmedOnlyOnce() throws Exception {
        login();
        PrioritasActivity screen = Robolectric.buildActivity(PrioritasActivity.class).setup().get();
        Button ajukan = screen.findViewById(R.id.ajukan);
        TextView notice = screen.findViewById(R.id.notifikasi);
        ajukan.performClick();
        // The notice becomes visible only after the server answers.
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("Berhasil Diajukan , Mohon Tunggu Untuk Konfirmasi", notice.getText().toString());
        // The server records the request as pending against the first driver.
        assertEquals("pending", server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().get("upgrade").getAsString());
        // After success the same button reads "Keluar" and its next click finishes the screen.
        assertEquals("Keluar", ajukan.getText().toString());
        ajukan.performClick();
        assertTrue(screen.isFinishing());

        // a second request while the first waits is refused by the server
        PrioritasActivity again = Robolectric.buildActivity(PrioritasActivity.class).setup().get();
        TextView refused = again.findViewById(R.id.notifikasi);
        again.findViewById(R.id.ajukan).performClick();
        waitFor(() -> refused.getVisibility() == View.VISIBLE);
        // A second screen shows the refusal text, since the server already holds a pending
        // request.
        assertEquals("Gagal Pengajuan Atau Sedang Menunggu Konfirmasi", refused.getText().toString());
    }

    @Test
    public void confirmCardOpensTheChatToTheAdminNotTheDriver() throws Exception {
        login();
        PrioritasActivity screen = Robolectric.buildActivity(PrioritasActivity.class).setup().get();
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registers an activity that handles https view intents, so the link the card builds
        // resolves to a target that can be started.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        screen.findViewById(R.id.konfirmasi).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        // The number comes from a string resource, proving the link addresses that configured
        // contact and not the driver's own PHONE.
        assertEquals(screen.getString(R.string.no_whatsapp), chat.getData().getQueryParameter("phone"));
    }
}
