/*
 * Drives the balance-transfer screen against the test server. Each test signs in as one driver,
 * looks up another by phone through search, picks an amount chip and presses the transfer button.
 * It then checks the toast, whether the screen finishes and both drivers' balances in the server
 * state. login signs in driver 1 with PHONE and PASSWORD, and loginDriverTwo signs in driver 2
 * directly through the driver API. Driver 1 starts at 150000 and driver 2 at 50000.
 */
package app.riz.anterin.d.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.json.LoginRequestJson;
import app.riz.anterin.d.json.TransferReuqestJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Transfer balance to another driver. */
public class TransferSaldoActivityTest extends AppTestBase {

    /**
     * Set by each test before text and search read views from it, so it must be assigned first.
     */
    private TransferSaldoActivity screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types a phone in the search field and waits until the view {@code shown} appears. */
    private void search(String phone, int shown) throws Exception {
        ((EditText) screen.findViewById(R.id.txtcari)).setText(phone);
        // The lookup answer comes later, so it waits for the result view instead of asserting
        // right after setText: detailinfo on a match, notfound on a miss.
        waitFor(() -> screen.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    /** Driver 2 (balance 50000 in the seed) signs in. */
    private void loginDriverTwo() throws Exception {
        LoginRequestJson param = new LoginRequestJson();
        param.setNoTelepon("6289876543210");
        param.setPassword("rahasia2");
        // Takes the first user of the login reply and puts the password back on it before storing
        // it as the login user, because later requests for this user send that password; a wrong
        // one gets a 401, as the last test shows.
        User siti = ServiceGenerator.createService(DriverService.class, "6289876543210", "rahasia2")
                .login(param).execute().body().getData().get(0);
        siti.setPassword("rahasia2");
        app().setLoginUser(siti);
    }

    @Test
    public void theCheckUsesTheBalanceTheDashboardShows() throws Exception {
        loginDriverTwo();
        // driver 1 sends 100000 to driver 2 after driver 2 has signed in
        TransferReuqestJson gift = new TransferReuqestJson();
        gift.setId("1");
        gift.setIdtujuan("2");
        gift.setNominal("100000");
        ServiceGenerator.createService(DriverService.class, PHONE, PASSWORD).transfersaldo(gift).execute();
        // Traced: driver 2 goes from 50000 to 50000 + 100000 = 150000, and driver 1 from 150000 to
        // 50000.
        assertEquals(150000, server.saldo("2"));

        // Opening MainActivity and waiting for Rp150.000 on the dashboard makes the raised balance
        // known to the app before the transfer screen opens. The check against 100000 then passes
        // instead of being judged against the older 50000.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((TextView) main.findViewById(R.id.saldodriver)).getText().toString().equals("Rp150.000"));
        screen = Robolectric.buildActivity(TransferSaldoActivity.class).setup().get();
        search(PHONE, R.id.detailinfo);
        screen.findViewById(R.id.c100000).performClick();
        screen.findViewById(R.id.btnTf).performClick();
        waitFor(screen::isFinishing);
        // The transfer back leaves driver 2 with 150000 - 100000 = 50000 and returns driver 1 to
        // 50000 + 100000 = 150000.
        assertEquals(50000, server.saldo("2"));
        assertEquals(150000, server.saldo("1"));
    }

    @Test
    public void findsDriverTwoByPhoneAndMovesTheAmount() throws Exception {
        login();
        screen = Robolectric.buildActivity(TransferSaldoActivity.class).setup().get();
        search("6289876543210", R.id.detailinfo);
        assertEquals("Siti Aminah", text(R.id.namadriver));
        assertEquals("B 5678 ABC", text(R.id.platnomor));
        assertEquals("2", text(R.id.iddriver));

        screen.findViewById(R.id.c20000).performClick();
        screen.findViewById(R.id.btnTf).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Transfer Saldo Berhasil.", ShadowToast.getTextOfLatestToast());
        // A 20000 transfer takes driver 1 from 150000 to 130000 and driver 2 from 50000 to 70000.
        assertEquals(130000, server.saldo("1"));
        assertEquals(70000, server.saldo("2"));
        // On success the screen starts MainActivity as well as finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownPhoneIsNotFoundAndTooSmallABalanceIsRefused() throws Exception {
        loginDriverTwo();
        screen = Robolectric.buildActivity(TransferSaldoActivity.class).setup().get();

        // An unknown phone shows the notfound view and keeps the detail panel hidden.
        search("6280000000000", R.id.notfound);
        assertEquals(View.GONE, screen.findViewById(R.id.detailinfo).getVisibility());

        search(PHONE, R.id.detailinfo);
        assertEquals("Budi Santoso", text(R.id.namadriver));
        // Driver 2 holds 50000, so 100000 is refused at once with no wait: the progress overlay
        // stays hidden, the screen stays open and neither balance moves.
        screen.findViewById(R.id.c100000).performClick();
        screen.findViewById(R.id.btnTf).performClick();
        assertEquals("Saldo Tidak Mencukupi Untuk Transaksi Tersebut.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.rlprogress).getVisibility());
        assertFalse(screen.isFinishing());
        assertEquals(50000, server.saldo("2"));
        assertEquals(150000, server.saldo("1"));
    }

    @Test
    public void aRefusedTransferHidesTheProgressAndSaysSo() throws Exception {
        User budi = login();
        screen = Robolectric.buildActivity(TransferSaldoActivity.class).setup().get();
        search("6289876543210", R.id.detailinfo);
        // The password is changed only after the lookup has succeeded, so the search works but the
        // transfer request gets the 401.
        budi.setPassword("wrong");
        app().setLoginUser(budi); // the server answers 401
        screen.findViewById(R.id.btnTf).performClick();
        // The failure path must hide rlprogress again and toast the failure without finishing;
        // driver 1 keeps 150000.
        waitFor(() -> screen.findViewById(R.id.rlprogress).getVisibility() == View.GONE);
        assertEquals("Transfer Saldo Gagal.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(150000, server.saldo("1"));
    }
}
