/*
 * Stand-in for Capacitor's PluginConfig: the plugin's settings as one JSON object.
 */
package unnamed;

import org.json.JSONObject;

public class PluginConfig {
    public final JSONObject config;

    public PluginConfig(JSONObject config) {
        this.config = config;
    }
}
