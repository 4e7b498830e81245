/*
 * Checks the rupiah format of Utility.currencyTXT: an Rp prefix, dots between groups of three
 * digits and no decimal part, so 1250000 shows as Rp1.250.000.
 */
package app.riz.anterin.d.utils;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private static String currency(String amount) {
        // currencyTXT writes into a TextView, so the helper reads the result back from one.
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        Utility.currencyTXT(text, amount, RuntimeEnvironment.getApplication());
        return text.getText().toString();
    }

    @Test
    public void currencyIsRupiahWithDotGroupsAndNoCents() {
        assertEquals("Rp15.000", currency("15000"));
        assertEquals("Rp0", currency("0"));
        assertEquals("Rp1.250.000", currency("1250000"));
    }
}
