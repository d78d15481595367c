/*
 * Stand-in for Capacitor's JSONUtils: typed reads from plugin settings with a fallback.
 */
package unnamed;

import org.json.JSONObject;

public final class JSONUtils {
    public static String getString(JSONObject json, String key, String defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }
}
