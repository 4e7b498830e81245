/*
 * Checks that phone and password are filled in, then posts them to the login endpoint, using the
 * same pair as the call's credentials. On a "success" message the first returned user is stored
 * with the typed password, and MainActivity starts as a fresh task. A different message, an HTTP
 * error or a network failure ends in a toast and a re-enabled button.
 */
package app.riz.anterin.d.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.LoginRequestJson;
import app.riz.anterin.d.json.LoginResponseJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the driver in with phone and password. The user the server returns is stored with the
 * typed password, because every later call authenticates with it.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText phone, password;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });
    }

    private void onLogin() {
        // The phone is trimmed, but the password is kept exactly as typed, so leading and trailing
        // spaces are part of it.
        final String noTelepon = phone.getText().toString().trim();
        final String pass = password.getText().toString();
        if (noTelepon.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, getString(R.string.login_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until a callback runs, so a second tap cannot start another
        // login.
        login.setEnabled(false);
        // The service is built from the typed values because no user is stored yet.
        DriverService service = ServiceGenerator.createService(DriverService.class, noTelepon, pass);
        LoginRequestJson param = new LoginRequestJson();
        param.setNoTelepon(noTelepon);
        param.setPassword(pass);
        service.login(param).enqueue(new Callback<LoginResponseJson>() {
            @Override
            public void onResponse(Call<LoginResponseJson> call, Response<LoginResponseJson> response) {
                login.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getMessage().equalsIgnoreCase("success")) {
                        User user = response.body().getData().get(0);
                        // The typed password is written into the returned user before storing, so
                        // later screens can build their services from the stored user.
                        user.setPassword(pass);
                        BaseApp.getInstance(LoginActivity.this).setLoginUser(user);
                        Intent i = new Intent(LoginActivity.this, MainActivity.class);
                        // Clearing the task removes this activity and anything below it. Back from
                        // MainActivity then leaves the app instead of returning here.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A refusal may come as an HTTP error whose body still carries the message.
                    String message = getString(R.string.login_failed);
                    try {
                        // Any failure here keeps the default text set above: a missing error body,
                        // non-JSON text or no message key.
                        message = new JSONObject(response.errorBody().string()).getString("message");
                    } catch (Exception ignored) {
                    }
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponseJson> call, Throwable t) {
                // Re-enabled here too, so the user can try again after a network failure.
                login.setEnabled(true);
                Log.e("Login", t.getMessage());
                Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
