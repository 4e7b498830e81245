/*
 * Signs in and starts MainActivity, then checks the dashboard tab against the seeded server. It
 * checks the driver's name, balance and vehicle, and the waiting-order list. Tapping an order's
 * status opens OrderFragment with that order's arguments. The online and autobid switches write
 * their SettingPreference slots, and the shortcut cards start their activities. setting reads one
 * slot of the stored settings array, and started pops the next started activity's class name.
 */
package app.riz.anterin.d.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.activity.PerpanjangActivity;
import app.riz.anterin.d.activity.PrioritasActivity;
import app.riz.anterin.d.activity.TransferSaldoActivity;
import app.riz.anterin.d.constants.Constants;
import app.riz.anterin.d.utils.SettingPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's first tab. */
public class DashboardFragmentTest extends AppTestBase {

    /**
     * Set by startMain; setting and started read from it, so startMain must run first.
     */
    private MainActivity main;

    private MainActivity startMain() throws Exception {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String setting(int index) {
        return new SettingPreference(main).getSetting()[index];
    }

    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsDriverAndWaitingOrdersAndOpensTheTappedOne() throws Exception {
        startMain();
        RecyclerView list = main.findViewById(R.id.recycle);
        View screen = main.getWindow().getDecorView();
        // Both the list and the driver fields fill after server replies, so it waits until the
        // adapter is set and a name is shown.
        waitFor(() -> list.getAdapter() != null && text(screen, R.id.namadriver).length() > 0);
        assertEquals("Budi Santoso", text(screen, R.id.namadriver));
        assertEquals("Rp150.000", text(screen, R.id.saldodriver));
        assertEquals("Motor B 1234 XYZ", text(screen, R.id.jenismotor));
        // 101, 102 (status 1), 103 (2), 104 (3): newest first
        assertEquals("4", text(screen, R.id.countorder));

        // Measuring the list 1000 wide and up to 5000 tall and laying it out by hand creates its
        // rows. Without this, getChildAt(0) would have no view to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 5000);
        View row = list.getChildAt(0);
        assertEquals("ID : 102", text(row, R.id.idtrx));
        assertEquals("Andi Wijaya", text(row, R.id.pelanggan));
        assertEquals("Rp39.000", text(row, R.id.price)); // home "4": 10000 + 29000 shopping
        row.findViewById(R.id.status).performClick();
        // Idling the main looper runs the pending fragment transaction, so the container holds
        // OrderFragment when it is read.
        shadowOf(Looper.getMainLooper()).idle();

        OrderFragment order = (OrderFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Bundle args = order.getArguments();
        assertEquals("102", args.getString("idtrans"));
        assertEquals("11", args.getString("idpelanggan"));
        assertEquals("1", args.getString("response"));
        // The coordinates travel as doubles in the Bundle, so they are compared within 1e-9.
        assertEquals(-6.1850, args.getDouble("AsalLat"), 1e-9);
        assertEquals(106.8260, args.getDouble("AsalLng"), 1e-9);
        assertEquals(-6.1862, args.getDouble("TujuanLat"), 1e-9);
        assertEquals(106.8293, args.getDouble("TujuanLng"), 1e-9);
        assertEquals("OFF", args.getString("autobid"));
    }

    @Test
    public void switchesAndShortcuts() throws Exception {
        startMain();
        SwitchButton online = main.findViewById(R.id.swStatus);
        assertTrue(online.isChecked()); // setting 2 defaults to ON
        online.performClick();
        // The setting only changes after the server accepts the status change, so it waits;
        // afterwards the server's first driver has status 0.
        waitFor(() -> "OFF".equals(setting(2)));
        assertEquals("0", server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().get("status").getAsString());

        // no connection: the switch goes back, the setting stays
        Constants.BASE_URL = "http://localhost:1/";
        online.performClick();
        waitFor(() -> "error connection!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(online.isChecked());
        assertEquals("OFF", setting(2));

        // The autobid switch writes setting 0 on the click itself, with no server call to wait
        // for.
        main.<SwitchButton>findViewById(R.id.swAutobid).performClick();
        assertEquals("ON", setting(0));

        // started pops one intent at a time in start order, so each check must follow its own
        // click.
        main.findViewById(R.id.tfsaldo).performClick();
        assertEquals(TransferSaldoActivity.class.getName(), started());
        main.findViewById(R.id.upgradeakun).performClick();
        assertEquals(PrioritasActivity.class.getName(), started());
        main.findViewById(R.id.cardTopup).performClick();
        assertEquals(PerpanjangActivity.class.getName(), started());
    }
}
