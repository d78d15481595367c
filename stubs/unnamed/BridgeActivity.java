/*
 * Stand-in for the host app's Capacitor activity. It forwards its lifecycle to the plugins, is the
 * lifecycle owner of the activity-result observers (the androidx.activity part) and, where the
 * system has no Android keystore provider, installs the in-memory stand-in for it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity implements LifecycleOwner {
    public final List<Plugin> plugins = new ArrayList<>();
    public final ResultRegistry registry = new ResultRegistry();
    private final List<LifecycleEventObserver> observers = new ArrayList<>();
    private boolean started;

    static {
        // Each Robolectric sandbox loads its own copy of the stand-in, which replaces the last one.
        java.security.Provider present = Security.getProvider("AndroidKeyStore");
        if (present == null || present.getClass().getName().equals(AndroidKeyStoreProvider.class.getName())) {
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    // Registers for an activity result; an observer added while started catches up with ON_START.
    public AuthTabLauncher registerForActivityResult(ResultCallback callback, BrowserSupport contract) {
        String key = "activity_rq#" + registry.keys.size();
        int requestCode = registry.register(key);
        LifecycleResultObserver observer = new LifecycleResultObserver(registry, key, callback, contract);
        observers.add(observer);
        if (started) {
            observer.onStateChanged(this, LifecycleEvent.ON_START);
        }
        return new AuthTabLauncher(this, requestCode);
    }

    private void dispatch(LifecycleEvent event) {
        for (LifecycleEventObserver observer : new ArrayList<>(observers)) {
            observer.onStateChanged(this, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        dispatch(LifecycleEvent.ON_START);
        plugins.forEach(Plugin::handleOnStart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugins.forEach(Plugin::handleOnResume);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        plugins.forEach(Plugin::handleOnStop);
        dispatch(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        dispatch(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        for (Plugin plugin : plugins) {
            plugin.handleOnNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!registry.dispatch(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
