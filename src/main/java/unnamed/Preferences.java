/*
 * Reads and writes int settings in one private preferences file; get and getInt return the same
 * value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera screen's stored settings ("effect_no", "camera_id"), kept in the app's
 * SharedPreferences so that they survive a restart. Nothing stored reads as the start value:
 * effect 4 ("none") for "effect_no", 0 (the back camera) for any other key.
 */
public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE);
    }

    public void put(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getInt straight after sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, "effect_no".equals(key) ? 4 : 0);
    }

    public int get(String key) {
        return getInt(key);
    }
}
