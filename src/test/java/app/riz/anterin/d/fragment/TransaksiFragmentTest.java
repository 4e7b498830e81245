/*
 * Opens the history tab of a Robolectric MainActivity and checks the rows built from the fake
 * server's finished and cancelled orders. These are each row's id, feature, status label and tint,
 * price and payment method. openHistory does the shared steps: log in, start the activity, select
 * the tab, idle the looper, wait for the adapter, then lay out the list so its rows can be read.
 * The failure test keeps the ActivityController so it can pause and resume the activity and see
 * the tab load again.
 */
package app.riz.anterin.d.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history tab (TransaksiFragment + HistoryItem). */
public class TransaksiFragmentTest extends AppTestBase {

    /**
     * Set by openHistory or by the failure test; later assertions use it to find views and
     * colours.
     */
    private MainActivity main;

    /** Opens the history tab from the bottom bar and lays out its rows (driver 1: 106, 105, 100). */
    private RecyclerView openHistory() throws Exception {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_riwayat);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TransaksiFragment);
        RecyclerView list = main.findViewById(R.id.recycle);
        // The adapter is set only after the server's reply, so this wait means the rows are
        // loaded.
        waitFor(() -> list.getAdapter() != null);
        // Rows exist as child views only after a layout pass; 5000 pixels of height fits all
        // three.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyTabListsTheServersFinishedAndCancelledOrders() throws Exception {
        RecyclerView list = openHistory();
        // Three orders, newest first: 106, 105, 100.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nodata).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("ID : 106", text(first, R.id.idtrx));
        assertEquals("Makanan", text(first, R.id.text));
        assertEquals("Andi Wijaya", text(first, R.id.pelanggan));
        assertEquals("Tanggal Pesanan 2024-05-30 12:00:00", text(first, R.id.tanggal));
        assertEquals("ID : 105", text(list.getChildAt(1), R.id.idtrx));
        assertEquals("ID : 100", text(list.getChildAt(2), R.id.idtrx));
    }

    @Test
    public void statusLabelColourPaymentAndPriceSum() throws Exception {
        RecyclerView list = openHistory();
        int red = main.getColor(R.color.red), green = main.getColor(R.color.green);
        // 106: cancelled (5), home "4" so 10000 + 15000 shopping, cash
        View cancelled = list.getChildAt(0);
        assertEquals("Dibatalkan.", text(cancelled, R.id.status));
        // The status colour is checked as the background tint's default colour. It is red for
        // cancelled and green for finished, whether or not the order was rated.
        assertEquals(red, cancelled.findViewById(R.id.status).getBackgroundTintList().getDefaultColor());
        // The price traced: 10000 + 15000 = 25000, shown as Rp25.000.
        assertEquals("Rp25.000", text(cancelled, R.id.price));
        assertEquals("tunai", text(cancelled, R.id.metode));
        // 105: finished (4), not rated, home "1": the price alone
        View unrated = list.getChildAt(1);
        assertEquals("Selesai.", text(unrated, R.id.status));
        assertEquals(green, unrated.findViewById(R.id.status).getBackgroundTintList().getDefaultColor());
        assertEquals("Rp30.000", text(unrated, R.id.price));
        // 100: finished (4) and rated, paid from the balance
        View rated = list.getChildAt(2);
        assertEquals("Selesai.", text(rated, R.id.status));
        assertEquals(green, rated.findViewById(R.id.status).getBackgroundTintList().getDefaultColor());
        assertEquals("Rp45.000", text(rated, R.id.price));
        assertEquals("saldo", text(rated, R.id.metode));
    }

    @Test
    public void refusedOrFailedHistoryCallHidesTheProgressAndShowsNoData() throws Exception {
        User budi = login();
        // The controller is kept so that later the activity can be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        budi.setPassword("wrong");
        app().setLoginUser(budi); // the server answers 401
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_riwayat);
        shadowOf(Looper.getMainLooper()).idle();
        View history = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        View progress = history.findViewById(R.id.rlprogress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.nodata).getVisibility());

        // coming back with no connection loads again and fails the same way
        server.stop();
        // Resuming starts a new load at once. The progress view is visible right after resume()
        // and is hidden only when the failing request returns.
        controller.pause().resume();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.nodata).getVisibility());
    }
}
