/*
 * Stand-in for Capacitor's JSObject: a JSON object whose put does not throw. A null value is kept
 * as JSON null, so JavaScript sees the key with no value.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String getString(String key) {
        return isNull(key) ? null : optString(key);
    }
}
