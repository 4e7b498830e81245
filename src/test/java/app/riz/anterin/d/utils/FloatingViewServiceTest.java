/*
 * Drives the bubble through the switch on MainActivity's profile tab. Turning the switch on stores
 * ON at settings index 13 and starts FloatingViewService, a tap on the bubble's logo opens
 * SplashActivity, and turning it off stores OFF and stops the service. The second test covers the
 * switch's starting state and the overlay-permission request made when drawing over other apps is
 * not allowed.
 */
package app.riz.anterin.d.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.LoginActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatingViewServiceTest extends AppTestBase {

    @Test
    public void profileSwitchStartsTheBubbleATapAfterLogoutOpensLoginAndOffStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants drawing over other apps for this test only; the other test leaves it unset and
        // sees the permission screen requested.
        ShadowSettings.setCanDrawOverlays(true);
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profil);
        // Runs the work posted by the tab change, so that the profile view and its switch exist
        // before findViewById.
        ShadowLooper.idleMainLooper();
        View floater = main.findViewById(R.id.floater);

        floater.performClick();
        assertEquals("ON", new SettingPreference(app).getSetting()[13]);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), start.getComponent().getClassName());

        // Robolectric only queues startService calls, so the test builds the bubble itself from
        // the queued intent.
        ServiceController<FloatingViewService> bubble = Robolectric.buildService(FloatingViewService.class, start).create();
        ShadowWindowManagerImpl wm = Shadow.extract(bubble.get().getSystemService(Context.WINDOW_SERVICE));
        View shown = wm.getViews().get(wm.getViews().size() - 1);
        View logo = shown.findViewById(R.id.floatingLogo);
        // Clears earlier activity starts so that the next one read is the logo's.
        shadowOf(app).clearNextStartedActivities();
        // With no logged-in user the tap still opens SplashActivity, which sends the user on to
        // LoginActivity.
        app().setLoginUser(null);
        logo.performClick();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        floater.performClick();
        assertEquals("OFF", new SettingPreference(app).getSetting()[13]);
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy runs onDestroy, which must take the bubble out of the window manager.
        bubble.destroy();
        assertFalse(wm.getViews().contains(shown));
    }

    @Test
    public void switchShowsTheStoredStateAndNeedsTheOverlayPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored ON before the activity is built, so the switch starts checked.
        new SettingPreference(app).updateFloat("ON");
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profil);
        ShadowLooper.idleMainLooper();
        View floater = main.findViewById(R.id.floater);
        assertTrue(((Checkable) floater).isChecked());
        // Without the overlay permission the activity asks for the overlay settings screen for a
        // result.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Two clicks go off and back on; the setting ends ON, yet no service starts while the
        // permission is missing.
        floater.performClick();
        floater.performClick();
        assertEquals("ON", new SettingPreference(app).getSetting()[13]);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
