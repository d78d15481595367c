/*
 * UI-thread task that LinksPlugin.open posts; kind 1 opens the uri as opensIn asks.
 */
package unnamed;

import android.net.Uri;

import ru.talralix.capacitor.links.LinksPlugin;

public final class OpenTask implements Runnable {
    public final LinksPlugin plugin;
    public final String opensIn;
    public final Uri uri;
    public final PluginCall call;
    public final byte kind;

    /**
     * Captures the opening mode, the target uri and the call at posting time; run() hands all of
     * them unchanged to LinksPlugin.runOpen.
     */
    public OpenTask(LinksPlugin plugin, String opensIn, Uri uri, PluginCall call, byte kind) {
        this.plugin = plugin;
        this.opensIn = opensIn;
        this.uri = uri;
        this.call = call;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The kind field is stored but run() does not branch on it.
        LinksPlugin.runOpen(plugin, opensIn, uri, call);
    }
}
