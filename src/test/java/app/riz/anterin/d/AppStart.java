/*
 * Walks the launch chain. After SplashActivity is set up, each activity it started is taken from
 * Robolectric's record of started intents and built with that intent, until none is left. The last
 * activity built is reported, and its visible text is printed.
 */
package app.riz.anterin.d;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.riz.anterin.d.activity.SplashActivity;
import app.riz.anterin.d.constants.Constants;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the backend stand-in on this machine, runs the launcher
 * (SplashActivity) under Robolectric against it, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The port comes from the system property port, or 8080 when unset. BASE_URL must be set
        // before any activity is built, because services read it when they are created.
        BackendServer server = BackendServer.start(Integer.getInteger("port", 8080));
        Constants.BASE_URL = server.baseUrl();
        System.out.println("backend stand-in at " + server.baseUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("reached " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their text prints as well; a view that is
        // not VISIBLE is skipped together with all its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
