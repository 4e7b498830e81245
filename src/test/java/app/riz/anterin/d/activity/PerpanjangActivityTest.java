/*
 * Covers the extend and top-up screen. Picking a plan whose payment comes back unpaid finishes the
 * screen and leaves the server untouched. A payment reported through onSuccessTransaction is
 * recorded as a paid top-up, extends the driver's expiry by the plan's days and triggers a notice.
 * driver() reads the first driver record from server state for these checks.
 */
package app.riz.anterin.d.activity;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Extend / top up over the payment stand-in, which answers every payment unpaid. */
public class PerpanjangActivityTest extends AppTestBase {

    private JsonObject driver() {
        return server.state().getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    @Test
    public void unpaidPlanFinishesAndRecordsNothing() throws Exception {
        login();
        PerpanjangActivity screen = Robolectric.buildActivity(PerpanjangActivity.class).setup().get();
        // The seven-day plan is chosen; with an unpaid answer the screen finishes at once.
        screen.findViewById(R.id.tujuhhari).performClick();
        assertTrue(screen.isFinishing());
        // A fixed wait, since the test proves an absence and there is nothing to wait for.
        Thread.sleep(500); // time for a call, had one been sent
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.state().getAsJsonArray("requests").size());
        // The expiry keeps its seeded value.
        assertEquals("2030-12-31", driver().get("expire").getAsString());
    }

    @Test
    public void reportedPaymentIsRecordedAndExtendsTheAccount() throws Exception {
        login();
        PerpanjangActivity screen = Robolectric.buildActivity(PerpanjangActivity.class).setup().get();
        screen.findViewById(R.id.satubulan).performClick(); // 30 days, 150000
        // Reports a payment directly through the screen's success callback; "REF-30" is the value
        // the server records as the card.
        screen.onSuccessTransaction("00", "REF-30", "150000", "00");
        // Expected expiry is today plus the plan's 30 days, computed on the test's clock.
        String expire = LocalDate.now().plusDays(30).toString();
        // The expiry update and the recorded request are both awaited, since either may land
        // first.
        waitFor(() -> expire.equals(driver().get("expire").getAsString())
                && server.state().getAsJsonArray("requests").size() == 1);
        JsonObject paid = server.state().getAsJsonArray("requests").get(0).getAsJsonObject();
        assertEquals("paid", paid.get("status").getAsString());
        assertEquals(150000, paid.get("amount").getAsLong());
        assertEquals("topup", paid.get("type").getAsString());
        assertEquals("REF-30", paid.get("card").getAsString());
        // The notice is awaited separately because it can arrive after the payment record.
        waitFor(() -> server.notices().size() == 1); // then the driver is told
        assertEquals("Topup", server.notices().get(0).getAsJsonObject("body").getAsJsonObject("data").get("title").getAsString());
    }
}
