/*
 * Stand-in for Capacitor's Plugin base class: the host hands each plugin its activity, bridge and
 * settings through attach(), then calls load(); the activity forwards its lifecycle to the hooks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class Plugin {
    private BridgeActivity activity;
    private Bridge bridge;
    private PluginConfig config;

    public final void attach(BridgeActivity activity, Bridge bridge, PluginConfig config) {
        this.activity = activity;
        this.bridge = bridge;
        this.config = config;
    }

    public Context getContext() {
        return activity;
    }

    public BridgeActivity getActivity() {
        return activity;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public PluginConfig getConfig() {
        return config;
    }

    public void load() {
    }

    public void handleOnStart() {
    }

    public void handleOnStop() {
    }

    public void handleOnResume() {
    }

    public void handleOnNewIntent(Intent intent) {
    }
}
