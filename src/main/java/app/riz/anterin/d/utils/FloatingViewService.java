/*
 * Runs as a started service only. onCreate adds a view to the WindowManager and wires its tap, and
 * onDestroy removes that same view, so the view stays on screen exactly as long as the service
 * lives.
 */
package app.riz.anterin.d.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.SplashActivity;

/**
 * The floating app bubble: the logo drawn over other apps while the service runs. A tap opens
 * SplashActivity, which goes on to MainActivity, or to LoginActivity after a logout; stopping the
 * service removes the bubble.
 */
public class FloatingViewService extends Service {
    private WindowManager mWindowManager;
    private View mFloatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_view, null);
        // Android O and later accept TYPE_APPLICATION_OVERLAY for app overlays, and older releases
        // take TYPE_PHONE. Either way, addView fails unless the app may draw over other apps.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP | START gravity, x and y are offsets from the top-left corner, so the bubble
        // starts flush left and 100 pixels down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 100;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        mFloatingView.findViewById(R.id.floatingLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FloatingViewService.this, SplashActivity.class);
                // A service has no activity task of its own, so NEW_TASK is required to start an
                // activity from it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView takes the exact view added in onCreate; without this call the bubble would
        // stay on screen after the service stops.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
    }
}
