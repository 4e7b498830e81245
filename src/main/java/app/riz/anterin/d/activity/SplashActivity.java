/*
 * Routes the launch: a stored user opens MainActivity and no stored user opens LoginActivity. The
 * splash then finishes at once, so Back never returns to it.
 */
package app.riz.anterin.d.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.riz.anterin.d.constants.BaseApp;

/**
 * Launcher. Opens MainActivity when a user is stored, LoginActivity otherwise, and closes itself.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLoginUser reads Realm, which relies on the setup done in BaseApp.onCreate.
        if (BaseApp.getInstance(this).getLoginUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
