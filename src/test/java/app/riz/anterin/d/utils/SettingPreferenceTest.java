/*
 * Pins the layout of the string array returned by SettingPreference.getSetting: the default at
 * each index other code reads, and which index each update method writes. Callers address entries
 * by number, so a moved entry would break them without any error; both tests therefore check fixed
 * positions.
 */
package app.riz.anterin.d.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingPreferenceTest {

    @Test
    public void defaultsFollowTheIndexMap() {
        String[] s = new SettingPreference(RuntimeEnvironment.getApplication()).getSetting();
        assertEquals("OFF", s[0]);
        assertEquals("Unlimited", s[1]);
        assertEquals("ON", s[2]);
        assertEquals("OFF", s[13]);
        assertEquals("0", s[17]);
        assertEquals("0", s[21]);
        assertEquals("-6.200000", s[23]);
        assertEquals("106.816666", s[24]);
        assertEquals("0", s[25]);
        assertEquals("0", s[27]);
        assertEquals("", s[30]);
        assertEquals("", s[31]);
        assertEquals("Firebase", s[32]);
        assertEquals("", s[33]);
    }

    @Test
    public void eachUpdateWritesItsOwnIndexAndIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // Taken from a fresh instance before any update, to diff against at the end.
        String[] before = new SettingPreference(context).getSetting();
        SettingPreference sp = new SettingPreference(context);
        sp.updateAutoBid("ON");
        sp.updateNotif("OFF");
        sp.updateFloat("ON");
        sp.UpdateNotifOrder("1");
        sp.UpdateIsGender("1");
        sp.updateIdtrans("107");
        sp.updateIsreject("1");
        sp.updateAccept("1");
        sp.UpdateIsReady("ready");

        // A new instance reads back what the updates stored, so this also checks that they
        // persist.
        String[] after = new SettingPreference(context).getSetting();
        assertEquals("ON", after[0]);
        assertEquals("OFF", after[2]);
        assertEquals("ON", after[13]);
        assertEquals("1", after[17]);
        assertEquals("1", after[21]);
        assertEquals("107", after[30]);
        assertEquals("1", after[31]);
        assertEquals("1", after[33]); // MainActivity reads the accept flag here
        // the ready flag has an index of its own, and no other entry moved
        int ready = Arrays.asList(after).indexOf("ready");
        assertFalse(Arrays.asList(0, 1, 2, 13, 17, 21, 23, 24, 25, 27, 30, 31, 32, 33, -1).contains(ready));
        List<Integer> changed = new ArrayList<>();
        for (int i = 0; i < after.length; i++) {
            if (!after[i].equals(before[i])) changed.add(i);
        }
        // Nine updates must change exactly nine entries; an update that wrote two indices, or one
        // whose value matched the default, would change this count.
        assertEquals(9, changed.size());
    }
}
