/*
 * Stores the user's three tracking opt-outs as booleans in the "galnofen.optout" preferences. Each
 * setter writes one flag. toJson reads all three into the object that Galnofen sends with every
 * API call.
 */
package galnofen.android.optout;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's three opt-out flags, kept in the app's preferences so that they last across starts. */
public class OptOut {
    private static final String AD = "adTracking", USAGE = "usageTracking", LOCATION = "locationTracking";
    private final SharedPreferences prefs;

    public OptOut(Context context) {
        prefs = context.getSharedPreferences("galnofen.optout", Context.MODE_PRIVATE);
    }

    public void setAdTracking(boolean value) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // toJson sees the change straight away.
        prefs.edit().putBoolean(AD, value).apply();
    }

    public void setUsageTracking(boolean value) {
        prefs.edit().putBoolean(USAGE, value).apply();
    }

    public void setLocationTracking(boolean value) {
        prefs.edit().putBoolean(LOCATION, value).apply();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (String flag : new String[] {AD, USAGE, LOCATION}) {
                // A flag that was never set reads as false, so a fresh install sends all three as
                // false.
                json.put(flag, prefs.getBoolean(flag, false));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
