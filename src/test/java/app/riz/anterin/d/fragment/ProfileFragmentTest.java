/*
 * Opens the profile tab of MainActivity through the bottom navigation. It checks the profile
 * fields from the server and the links to password change and privacy. It checks that the three
 * switches show and write their SettingPreference slots. It covers the logout flow for an accepted
 * and a refused server reply. openProfile must run first in each test, because main and the
 * helpers depend on it.
 */
package app.riz.anterin.d.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.ChangepassActivity;
import app.riz.anterin.d.activity.LoginActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.activity.PrivacyActivity;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.SettingPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab. */
public class ProfileFragmentTest extends AppTestBase {

    private MainActivity main;

    /** Opens the profile tab from the bottom bar, with the overlay and media permissions held. */
    private void openProfile() throws Exception {
        login();
        // Granted before MainActivity is built, so they already hold when the profile tab is
        // created.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_profil);
        // Idling the main looper applies the tab change, so the container holds ProfileFragment by
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheServersProfileAndOpensPasswordAndPrivacy() throws Exception {
        openProfile();
        // The fields fill after the profile reply, so it waits for a name before checking the
        // rest.
        waitFor(() -> text(R.id.idnama).length() > 0);
        assertEquals("Budi Santoso", text(R.id.idnama));
        assertEquals("budi@driver.test", text(R.id.idemail));
        assertEquals(PHONE, text(R.id.idphone));
        assertEquals("Motor", text(R.id.idkendaraan));
        assertEquals("B 1234 XYZ", text(R.id.idplat));
        assertEquals("4.8", text(R.id.rate));

        main.findViewById(R.id.idreset).performClick();
        assertEquals(ChangepassActivity.class.getName(), started());
        main.findViewById(R.id.idprivasi).performClick();
        assertEquals(PrivacyActivity.class.getName(), started());
    }

    @Test
    public void switchesShowAndStoreTheirSettings() throws Exception {
        SettingPreference sp = new SettingPreference(app());
        // Autobid is stored as ON before the screen opens, so its switch starts checked; floater
        // and gender start unchecked from their stored values.
        sp.updateAutoBid("ON");
        openProfile();
        SwitchButton autobid = main.findViewById(R.id.autobid);
        SwitchButton floater = main.findViewById(R.id.floater);
        SwitchButton gender = main.findViewById(R.id.vGender);
        assertTrue(autobid.isChecked());
        assertFalse(floater.isChecked());
        assertFalse(gender.isChecked());

        // Each click writes straight to the preferences: autobid goes ON to OFF in slot 0, floater
        // OFF to ON in slot 13, and gender to "1" in slot 21.
        autobid.performClick();
        floater.performClick();
        gender.performClick();
        // Read right after the clicks with no wait, so the writes must happen on the click itself.
        String[] setting = sp.getSetting();
        assertEquals("OFF", setting[0]);
        assertEquals("ON", setting[13]);
        assertEquals("1", setting[21]);
    }

    @Test
    public void logoutTellsTheServerThenClearsTheUserAndOpensLogin() throws Exception {
        openProfile();
        // Logout asks for confirmation first; only the positive button sends the logout request.
        main.findViewById(R.id.idlogout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);

        // On success the server's first driver is set offline and the stored user is cleared.
        // LoginActivity is started with FLAG_ACTIVITY_CLEAR_TASK set.
        assertEquals("0", server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().get("status").getAsString());
        assertNull(app().getLoginUser());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void refusedLogoutHidesTheProgressAndKeepsTheSession() throws Exception {
        openProfile();
        User budi = app().getLoginUser();
        budi.setPassword("wrong");
        app().setLoginUser(budi); // the server answers 401
        main.findViewById(R.id.idlogout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress overlay is looked up inside the current fragment's view, not the activity.
        View progress = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.rlprogress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // A refused logout shows the same toast as a connection error, and it keeps both the
        // activity and the stored user.
        assertEquals("error connection!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNotNull(app().getLoginUser());
    }
}
