/*
 * Walks the entry flow: with no stored user the splash opens LoginActivity, and a successful login
 * stores the user and opens MainActivity. A later splash then goes straight to MainActivity.
 * Failures are split into the empty-field check, which shows a toast at once, and a wrong
 * password, whose refusal arrives after a request.
 */
package app.riz.anterin.d.activity;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void splashLeadsToLoginAndLoginStoresTheUser() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No user is stored yet, because the base class cleared it, so the splash must start
        // LoginActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the intent the splash started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // The stored user appears only after the login reply, so wait for it.
        waitFor(() -> app().getLoginUser() != null);
        assertEquals("1", app().getLoginUser().getId());
        // The stored user keeps the typed password, the same way login() stores it.
        assertEquals(PASSWORD, app().getLoginUser().getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With a user now stored, a new splash skips login and opens MainActivity.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        // Only the phone is filled in, so the click is refused locally and the toast can be
        // checked at once.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.password)).setText("salah");
        login.findViewById(R.id.login).performClick();
        // Waits for any toast other than the empty-field one, without fixing the refusal text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.login_empty)));
        // A refused login stores no user and starts no screen.
        assertNull(app().getLoginUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
