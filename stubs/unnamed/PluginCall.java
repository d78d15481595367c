/*
 * Stand-in for Capacitor's PluginCall: the arguments of one call from JavaScript and its answer,
 * which the host reads back from resolved or rejected once settled is true.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginCall {
    private final JSONObject data;
    public volatile boolean settled;
    public volatile JSObject resolved;
    public volatile String rejected;

    public PluginCall(JSONObject data) {
        this.data = data;
    }

    public String getString(String key, String defaultValue) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public JSObject getObject(String key, JSObject defaultValue) {
        JSONObject value = data.optJSONObject(key);
        try {
            return value == null ? defaultValue : new JSObject(value.toString());
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject value) {
        resolved = value;
        settled = true;
    }

    public void reject(String message, String code, Exception exception) {
        rejected = message;
        settled = true;
    }
}
