/*
 * Gives every Robolectric test its own local backend. Before each test it starts a BackendServer
 * on a free port, points the static Constants.BASE_URL at it and clears the stored user. After
 * each test it stops the server and resets the process-wide LocalBroadcastManager. Subclasses call
 * login() for a signed-in driver, waitFor() to pump the main looper until asynchronous network
 * callbacks arrive, and confirm() to accept a dialog. login() only works once startServer has set
 * BASE_URL, so it belongs inside a test body, never in a static initializer.
 */
package app.riz.anterin.d;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.constants.Constants;
import app.riz.anterin.d.json.LoginRequestJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;
import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on a free local port for each test, with no stored user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Credentials of the first driver the server holds; login() sends them, and several tests
     * compare the stored password against PASSWORD.
     */
    public static final String PHONE = "6281234567890";
    public static final String PASSWORD = "rahasia1";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so baseUrl() is the only place the real
        // address can come from.
        server = BackendServer.start(0);
        // BASE_URL is static and read when services are built, so it has to point at this test's
        // server before any screen or login() call creates one.
        Constants.BASE_URL = server.baseUrl();
        // Each test starts signed out; anything that needs a user must call login() first.
        app().setLoginUser(null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // the library keeps one LocalBroadcastManager per process: drop it with this test's receivers
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected BaseApp app() {
        return (BaseApp) RuntimeEnvironment.getApplication();
    }

    /** Signs driver 1 in through the server, as LoginActivity stores the user. */
    protected User login() throws Exception {
        LoginRequestJson param = new LoginRequestJson();
        param.setNoTelepon(PHONE);
        param.setPassword(PASSWORD);
        // A refused login makes body() or get(0) throw here, failing the test before any screen is
        // built.
        User user = ServiceGenerator.createService(DriverService.class, PHONE, PASSWORD)
                .login(param).execute().body().getData().get(0);
        // The app's later calls authenticate with the stored user's password, which
        // failedSendsHideTheOverlay relies on when it swaps in a wrong one.
        user.setPassword(PASSWORD);
        app().setLoginUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (network callbacks arrive on it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline: each pass runs pending main-looper work, checks the condition, then
        // sleeps 20 ms so work off the main thread can post its callback.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Presses the positive button of the newest dialog. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
