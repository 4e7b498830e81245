/*
 * Drives the change-password screen against the local server. submit() fills the three fields and
 * clicks, and it does not wait. Checks made on the client are asserted at once, while server
 * outcomes are awaited with waitFor. serverPassword() and loginWorks() inspect the result
 * independently of the screen: one reads the server's stored state, the other makes a fresh login
 * call.
 */
package app.riz.anterin.d.activity;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.json.LoginRequestJson;
import app.riz.anterin.d.json.LoginResponseJson;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change password. */
public class ChangepassActivityTest extends AppTestBase {

    private ChangepassActivity screen;

    /**
     * Typing into the views and clicking is all it does; any resulting network call must be
     * awaited by the caller.
     */
    private void submit(String old, String next, String confirm) {
        ((EditText) screen.findViewById(R.id.oldpass)).setText(old);
        ((EditText) screen.findViewById(R.id.newpass)).setText(next);
        ((EditText) screen.findViewById(R.id.confirmpass)).setText(confirm);
        screen.findViewById(R.id.submit).performClick();
    }

    private String serverPassword() {
        // Reads the password straight from the server's first driver record, so the check does not
        // depend on what the app believes.
        return server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().get("password").getAsString();
    }

    private boolean loginWorks(String password) throws Exception {
        LoginRequestJson param = new LoginRequestJson();
        param.setNoTelepon(PHONE);
        param.setPassword(password);
        Response<LoginResponseJson> r = ServiceGenerator.createService(DriverService.class, PHONE, password)
                .login(param).execute();
        // Success needs both a 2xx response and the "success" message, so a refusal that still
        // comes back as HTTP 200 counts as a failed login.
        return r.isSuccessful() && "success".equals(r.body().getMessage());
    }

    @Test
    public void newPasswordReachesTheServerAndTheStoredUser() throws Exception {
        login();
        screen = Robolectric.buildActivity(ChangepassActivity.class).setup().get();
        submit(PASSWORD, "baru123", "baru123");
        // The screen finishing is the sign that the server accepted the change.
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.changepass_done), ShadowToast.getTextOfLatestToast());
        assertEquals("baru123", app().getLoginUser().getPassword());
        // Checking both the new and the old password proves the server really replaced it, and did
        // not just add an accepted value.
        assertTrue(loginWorks("baru123"));
        assertFalse(loginWorks(PASSWORD));
    }

    @Test
    public void emptyFieldMismatchAndWrongOldPasswordAreRefused() throws Exception {
        login();
        screen = Robolectric.buildActivity(ChangepassActivity.class).setup().get();
        submit(PASSWORD, "baru123", "");
        // Asserted without waiting: an empty confirmation field is caught before any request is
        // made.
        assertEquals(screen.getString(R.string.changepass_empty), ShadowToast.getTextOfLatestToast());
        submit(PASSWORD, "baru123", "baru124");
        assertEquals(screen.getString(R.string.changepass_mismatch), ShadowToast.getTextOfLatestToast());

        // Only a wrong old password gets past the local checks, so the refusal arrives after a
        // request and has to be waited for.
        submit("salah", "baru123", "baru123");
        waitFor(() -> "Password lama salah".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // After the refusal, neither the server record nor the stored user may have changed.
        assertEquals(PASSWORD, serverPassword());
        assertEquals(PASSWORD, app().getLoginUser().getPassword());
    }
}
