/*
 * Ties one registered result callback to a lifecycle. On start it puts a live entry for its key
 * into the registry. It then hands the callback any result held for that key, first from
 * pendingResults and then from the saved-state bundle. On stop it removes the live entry, and on
 * destroy it unregisters the key.
 */
package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LifecycleResultObserver implements LifecycleEventObserver {
    public final String key;
    public final ResultRegistry registry;
    public final ResultCallback callback;
    public final BrowserSupport contract;

    public LifecycleResultObserver(ResultRegistry registry, String key, ResultCallback callback, BrowserSupport contract) {
        super();
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, LifecycleEvent event) {
        Map entries = registry.entries;
        if (LifecycleEvent.ON_START == event) {
            Bundle savedState = registry.savedState;
            LinkedHashMap pendingResults = registry.pendingResults;
            entries.put(this.key, new ResultLauncherEntry(this.callback, this.contract));
            if (pendingResults.containsKey(this.key)) {
                Object pendingResult = pendingResults.get(this.key);
                // The held result is removed before the callback runs, so a later start does not
                // deliver it again.
                pendingResults.remove(this.key);
                this.callback.onResult(pendingResult);
            }

            PendingResult stored = (PendingResult)BundleUtils.getValue(savedState, this.key);
            if (stored != null) {
                // Removed from the bundle for the same reason, before delivery.
                savedState.remove(this.key);
                // restore turns the stored data and result code into the value that is passed to
                // the callback.
                this.callback.onResult(this.contract.restore(stored.data, stored.resultCode));
            }
        } else {
            if (LifecycleEvent.ON_STOP == event) {
                entries.remove(this.key);
            } else if (LifecycleEvent.ON_DESTROY == event) {
                registry.unregister(this.key);
            }
        }

    }
}
