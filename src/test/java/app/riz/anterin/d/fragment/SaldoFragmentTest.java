/*
 * Opens the wallet tab of a Robolectric MainActivity through the bottom navigation and checks the
 * balance totals and rows filled from the fake server's reply. It also checks that a refused
 * request hides the progress and shows the error image. The main looper is idled so the fragment
 * transaction commits. The test then waits for the list adapter, which is set only once the reply
 * has arrived, and forces a layout so the row views exist before they are read.
 */
package app.riz.anterin.d.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet tab (SaldoFragment + WalletItem). */
public class SaldoFragmentTest extends AppTestBase {

    /**
     * The id must name a TextView under parent, or the cast throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void walletTabShowsTheServersTotalsAndEntries() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_saldo);
        // Selecting the item runs the navigation listener. Idling the looper commits the fragment
        // transaction it posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SaldoFragment);
        RecyclerView list = main.findViewById(R.id.recycle);
        // An adapter on the list means the server's reply has been taken in, so the totals below
        // are filled.
        waitFor(() -> list.getAdapter() != null);

        View screen = main.getWindow().getDecorView();
        // driver 1: balance entries 100000 + 45000 - 20000 + 25000, cash 30000, all in 2024
        assertEquals("Rp150.000", text(screen, R.id.nominalsaldo));
        assertEquals("Rp30.000", text(screen, R.id.nominaltunai));
        assertEquals("Rp0", text(screen, R.id.totalhariini));
        assertEquals("Rp0", text(screen, R.id.totaltahunini));
        assertEquals(View.GONE, main.findViewById(R.id.ImgError).getVisibility());

        // Five rows: the four balance entries and the one cash entry.
        assertEquals(5, list.getAdapter().getItemCount());
        // A RecyclerView creates child views only on layout. Without measure and layout,
        // getChildAt returns null. 5000 pixels of height is room for all five rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 5000);
        // Child 0 is the newest entry, so the list is in newest-first order.
        View newest = list.getChildAt(0);
        assertEquals("2024-05-28 17:30:00", text(newest, R.id.tanggal));
        assertEquals("Rp30.000", text(newest, R.id.jumlah));
        assertEquals("tunai", text(newest, R.id.tipe));
        assertEquals("Pembayaran tunai pesanan #105", text(newest, R.id.keterangan));
        assertEquals("withdraw", text(list.getChildAt(2), R.id.tipe));
        // A withdrawal is shown with a minus sign before the currency.
        assertEquals("-Rp20.000", text(list.getChildAt(2), R.id.jumlah));
    }

    @Test
    public void refusedWalletCallHidesTheProgressAndShowsTheErrorImage() throws Exception {
        User budi = login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The password is changed after the activity is set up and before the tab opens, so the
        // wallet's request carries the wrong password.
        budi.setPassword("wrong");
        app().setLoginUser(budi); // the server answers 401
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_saldo);
        shadowOf(Looper.getMainLooper()).idle();
        View wallet = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Waits on the progress view of the wallet fragment itself, found through its own view.
        waitFor(() -> wallet.findViewById(R.id.rlprogress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ImgError).getVisibility());
    }
}
