/*
 * UI-thread task that LegacyAppPlugin.erase posts; kind 9 runs the erase for the call.
 */
package unnamed;

import ru.talralix.capacitor.legacyapp.LegacyAppPlugin;

public final class CallTask implements Runnable {
    public final LegacyAppPlugin plugin;
    public final PluginCall call;
    public final byte kind;

    public CallTask(LegacyAppPlugin plugin, PluginCall call, byte kind) {
        this.plugin = plugin;
        this.call = call;
        this.kind = kind;
    }

    @Override
    public void run() {
        LegacyAppPlugin.runErase(plugin, call);
    }
}
