/*
 * Result callback that NativeAuthPlugin registers; kind 6 hands the auth tab's result back.
 */
package unnamed;

import ru.talralix.capacitor.nativeauth.NativeAuthPlugin;

public final class ActivityResultHandler implements ResultCallback {
    public final NativeAuthPlugin plugin;
    public final byte kind;

    public ActivityResultHandler(NativeAuthPlugin plugin, byte kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    @Override
    public void onResult(Object result) {
        NativeAuthPlugin.deliverAuthTabResult(plugin, (AuthTabResult) result);
    }
}
