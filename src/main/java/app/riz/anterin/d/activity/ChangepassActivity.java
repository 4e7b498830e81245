/*
 * Checks the three password fields, then sends the typed old and new password to the server using
 * the stored user's current phone and password as the call's credentials. On a "success" message
 * it stores the returned user, or the current one if none came back, with the new password set,
 * and closes. Any other outcome keeps the screen open and shows a toast. The submit button is
 * disabled while a request is out and enabled again in both callbacks, so a second tap cannot send
 * a duplicate request.
 */
package app.riz.anterin.d.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.ChangePassRequestJson;
import app.riz.anterin.d.json.LoginResponseJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the driver's password. The stored user keeps the new password, because every call
 * authenticates with it.
 */
public class ChangepassActivity extends AppCompatActivity {
    private EditText oldpass, newpass, confirmpass;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        oldpass = findViewById(R.id.oldpass);
        newpass = findViewById(R.id.newpass);
        confirmpass = findViewById(R.id.confirmpass);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changepass();
            }
        });
    }

    private void changepass() {
        String lama = oldpass.getText().toString();
        final String baru = newpass.getText().toString();
        // All three fields must be non-empty. Spaces count as content, because nothing here is
        // trimmed.
        if (lama.isEmpty() || baru.isEmpty() || confirmpass.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.changepass_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirmation must equal the new password exactly, case included, before anything is
        // sent.
        if (!baru.equals(confirmpass.getText().toString())) {
            Toast.makeText(this, getString(R.string.changepass_mismatch), Toast.LENGTH_SHORT).show();
            return;
        }
        submit.setEnabled(false);
        final User login = BaseApp.getInstance(this).getLoginUser();
        // The call authenticates with the stored password, which is still the old one. The old
        // password the user typed travels separately in the body and is set just below.
        DriverService service = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());
        ChangePassRequestJson param = new ChangePassRequestJson();
        param.setId(login.getId());
        param.setPassword(lama);
        param.setNewPassword(baru);
        service.changepass(param).enqueue(new Callback<LoginResponseJson>() {
            @Override
            public void onResponse(Call<LoginResponseJson> call, Response<LoginResponseJson> response) {
                submit.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    // Only a body whose message equals "success", ignoring case, counts as done.
                    // Any other message is shown to the user as it came.
                    if (response.body().getMessage().equalsIgnoreCase("success")) {
                        // The server sends the user back; the stored one is replaced by it,
                        // holding the new password.
                        List<User> data = response.body().getData();
                        // A missing or empty data list falls back to the user already stored,
                        // captured as final so this callback can use it.
                        User user = data != null && !data.isEmpty() ? data.get(0) : login;
                        user.setPassword(baru);
                        BaseApp.getInstance(ChangepassActivity.this).setLoginUser(user);
                        Toast.makeText(ChangepassActivity.this, getString(R.string.changepass_done), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ChangepassActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status or an empty body gets the generic failure text. Any server
                    // message in an error body is not read here.
                    Toast.makeText(ChangepassActivity.this, getString(R.string.changepass_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponseJson> call, Throwable t) {
                submit.setEnabled(true);
                // Network or parsing failures are only logged. The user can retry because the
                // button was enabled again above.
                Log.e("Changepass", t.getMessage());
                Toast.makeText(ChangepassActivity.this, getString(R.string.changepass_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
