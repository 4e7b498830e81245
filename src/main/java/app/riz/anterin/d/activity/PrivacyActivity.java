/*
 * Requests the privacy text with an empty request body, using the stored user's credentials, and
 * renders the returned data string as HTML in a WebView.
 */
package app.riz.anterin.d.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.PrivacyRequestJson;
import app.riz.anterin.d.json.PrivacyResponseJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the privacy policy text the server returns, as HTML.
 */
public class PrivacyActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webView = findViewById(R.id.privacyWebView);
        User login = BaseApp.getInstance(this).getLoginUser();
        DriverService service = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());
        // The request goes out on every creation, including recreation after rotation, and no copy
        // is kept.
        service.privacy(new PrivacyRequestJson()).enqueue(new Callback<PrivacyResponseJson>() {
            @Override
            public void onResponse(Call<PrivacyResponseJson> call, Response<PrivacyResponseJson> response) {
                // A failed status, an empty body or a closing activity leaves the WebView blank.
                if (response.isSuccessful() && response.body() != null && !isFinishing()) {
                    // With a null base URL the page loads as about:blank, so relative links and
                    // images in the HTML cannot resolve. The text is read as UTF-8.
                    webView.loadDataWithBaseURL(null, response.body().getData(), "text/html", "utf-8", null);
                }
            }

            @Override
            public void onFailure(Call<PrivacyResponseJson> call, Throwable t) {
                // Failures are only logged, and the page stays empty.
                Log.e("Privacy", t.getMessage());
            }
        });
    }
}
