/*
 * Stores a fixed table of 35 string settings in the private SharedPreferences file setting, each
 * under the key setting_ followed by its index. getSetting reads all 35 at once and substitutes a
 * per-index default where nothing is stored. Each update method writes one indexed slot. Only nine
 * indexes have writers here, so the rest are always read with their defaults.
 */
package app.riz.anterin.d.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreference {

    private static final String PREFS_NAME = "setting";
    /**
     * getSetting returns an array of exactly this length, so callers index it with the same
     * numbers as the constants below.
     */
    private static final int SIZE = 35;

    private static final int AUTOBID = 0;
    private static final int NOTIF = 2;
    private static final int FLOAT = 13;
    private static final int NOTIF_ORDER = 17;
    private static final int GENDER = 21;
    private static final int IDTRANS = 30;
    private static final int ISREJECT = 31;
    private static final int ACCEPT = 33;
    private static final int READY = 34;

    private final SharedPreferences preferences;

    public SettingPreference(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String[] getSetting() {
        String[] setting = new String[SIZE];
        for (int i = 0; i < SIZE; i++) {
            // Example: with nothing stored, slot 13 reads OFF and slot 2 reads ON; after
            // updateFloat("ON"), slot 13 reads ON.
            setting[i] = preferences.getString(key(i), defaultValue(i));
        }
        return setting;
    }

    public void updateAutoBid(String value) {
        update(AUTOBID, value);
    }

    public void updateNotif(String value) {
        update(NOTIF, value);
    }

    public void updateFloat(String value) {
        update(FLOAT, value);
    }

    public void UpdateNotifOrder(String value) {
        update(NOTIF_ORDER, value);
    }

    public void UpdateIsGender(String value) {
        update(GENDER, value);
    }

    public void updateIdtrans(String value) {
        update(IDTRANS, value);
    }

    public void updateIsreject(String value) {
        update(ISREJECT, value);
    }

    public void updateAccept(String value) {
        update(ACCEPT, value);
    }

    public void UpdateIsReady(String value) {
        update(READY, value);
    }

    private void update(int index, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getSetting call right after it already sees the new value.
        preferences.edit().putString(key(index), value).apply();
    }

    private static String key(int index) {
        return "setting_" + index;
    }

    private static String defaultValue(int index) {
        switch (index) {
            case AUTOBID:
            case FLOAT:
                return "OFF";
            case 1:
                return "Unlimited";
            case NOTIF:
                return "ON";
            case NOTIF_ORDER:
            case GENDER:
            case 25:
            case 27:
                return "0";
            case 23:
                return "-6.200000";
            case 24:
                return "106.816666";
            case 32:
                return "Firebase";
            // Any index without a case, such as 3 or READY, falls through to this default.
            default:
                return "";
        }
    }

}
