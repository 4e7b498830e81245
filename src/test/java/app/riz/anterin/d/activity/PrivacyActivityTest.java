/*
 * Signs in, opens the privacy screen and checks that its WebView receives the server's "privacy"
 * text as HTML.
 */
package app.riz.anterin.d.activity;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The privacy policy page. */
public class PrivacyActivityTest extends AppTestBase {

    @Test
    public void showsThePolicyTextFromTheServer() throws Exception {
        login();
        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView page = screen.findViewById(R.id.privacyWebView);
        // The policy arrives after a server reply, so the shadow's last loadDataWithBaseURL call
        // stays null until then; asserting at once would fail.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals(server.state().get("privacy").getAsString(), shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(page).getLastLoadDataWithBaseURL().mimeType);
    }
}
