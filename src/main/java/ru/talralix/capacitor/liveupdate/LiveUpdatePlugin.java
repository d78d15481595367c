/*
 * Manages downloaded web bundles that replace the app's built-in web assets, delegating storage
 * and downloads to a LiveUpdater built in load(). JavaScript downloads bundles on a background
 * thread, picks the next bundle, reloads the web view into it, then calls ready(). reload() starts
 * a ready timeout that ready() cancels, and the lifecycle hooks pause it while the app is stopped
 * and resume it afterwards. These hooks and ready() change the timeout fields while holding the
 * LiveUpdater's monitor. ready() also prunes old bundles and reports the previous bundle and the
 * rollback flag.
 */
package ru.talralix.capacitor.liveupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Bridge;
import unnamed.BridgeTask;
import unnamed.JSONUtils;
import unnamed.JSObject;
import unnamed.LiveUpdater;
import unnamed.Logger;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.TimeoutTask;

@CapacitorPlugin(name = "LiveUpdate")
public class LiveUpdatePlugin extends Plugin {
    static final String TAG = "LiveUpdate";

    /**
     * A single thread runs downloads one at a time, in submission order, off the plugin call
     * thread.
     */
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    /**
     * Null until load() runs; every plugin method and both lifecycle hooks dereference it.
     */
    private LiveUpdater implementation;

    @PluginMethod
    public void downloadBundle(PluginCall call) {
        String bundleId = call.getString("bundleId", null);
        String url = call.getString("url", null);
        String checksum = call.getString("checksum", null);
        String signature = call.getString("signature", null);

        // All four values are checked before any work is queued, so an incomplete call is rejected
        // at once.
        if (bundleId == null || url == null || checksum == null || signature == null) {
            call.reject("bundleId, url, checksum and signature are required.", null, null);
            return;
        }

        downloads.execute(
                () -> {
                    try {
                        implementation.download(bundleId, url, checksum, signature);
                        // Resolve and reject run on the executor thread; the exception message
                        // becomes the rejection text.
                        call.resolve();
                    } catch (Exception e) {
                        Logger.error(TAG, e.getMessage(), e);
                        call.reject(e.getMessage(), null, null);
                    }
                });
    }

    @PluginMethod
    public void getCurrentBundle(PluginCall call) {
        JSObject ret = new JSObject();

        // The bundle id is the last segment of the served base path; "public"
        // means the built-in assets are served.
        String bundlePath = implementation.plugin.getBridge().localServer.basePath;

        // Example: a base path ending in bundles/abc123 gives bundleId abc123, while null, empty
        // or public gives null.
        ret.put("bundleId", bundlePath == null || bundlePath.isEmpty() || bundlePath.equals("public")
                ? null
                : new File(bundlePath).getName());

        call.resolve(ret);
    }

    @PluginMethod
    public void getNextBundle(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("bundleId", implementation.getNextBundle());
        call.resolve(ret);
    }

    @Override
    public void handleOnStart() {
        super.handleOnStart();
        // Resume a ready timeout that was paused in handleOnStop().
        synchronized (implementation) {
            implementation.stopped = false;
            Long remaining = implementation.remaining;
            // remaining is non-null only after handleOnStop paused a running timeout; otherwise a
            // start just clears stopped.
            if (remaining != null) {
                long delay = remaining;
                // The deadline is recorded again so a later stop can work out what is left; e.g.
                // 1200 ms remaining reposts the task 1200 ms out.
                implementation.deadline = SystemClock.uptimeMillis() + delay;
                implementation.handler.postDelayed(new TimeoutTask(implementation, (byte) 6), delay);
                implementation.remaining = null;
            }
        }
    }

    @Override
    public void handleOnStop() {
        super.handleOnStop();
        // Pause a running ready timeout and keep the time it has left.
        synchronized (implementation) {
            implementation.stopped = true;
            if (implementation.deadline != null) {
                // removeCallbacksAndMessages(null) drops everything queued on this handler.
                // Example: deadline 5000 and now 3800 store 1200; a deadline already passed is
                // clamped to 0, so the task is posted with no delay on resume.
                implementation.handler.removeCallbacksAndMessages(null);
                implementation.remaining = Math.max(0L, implementation.deadline - SystemClock.uptimeMillis());
                implementation.deadline = null;
            }
        }
    }

    @Override
    public void load() {
        String publicKey = JSONUtils.getString(getConfig().config, "publicKey", null);
        int readyTimeout = JSONUtils.getInt(getConfig().config, "readyTimeout", 0);
        implementation = new LiveUpdater(this, publicKey, readyTimeout);
    }

    @PluginMethod
    public void ready(PluginCall call) {
        // Cancel the ready timeout.
        synchronized (implementation) {
            // Clearing both deadline and remaining cancels a running timeout as well as a paused
            // one, leaving handleOnStart nothing to resume.
            implementation.handler.removeCallbacksAndMessages(null);
            implementation.deadline = null;
            implementation.remaining = null;
        }

        String currentBundleId;
        String bundlePath = implementation.plugin.getBridge().localServer.basePath;

        // Same rule as getCurrentBundle: the built-in assets or an unset path mean no current
        // bundle.
        if (bundlePath == null || bundlePath.isEmpty() || bundlePath.equals("public")) {
            currentBundleId = null;
        } else {
            currentBundleId = new File(bundlePath).getName();
        }

        String nextBundleId = implementation.getNextBundle();

        // Delete every stored bundle except the current and the next one.
        File[] children = implementation.bundlesDir.listFiles();

        if (children != null) {
            for (File child : children) {
                // Example: with current a and next b, stored bundles a, b and c leave only c
                // deleted; when both ids are null, every stored bundle is removed.
                if (!child.getName().equals(currentBundleId) && !child.getName().equals(nextBundleId)) {
                    LiveUpdater.deleteRecursively(child);
                }
            }
        }

        SharedPreferences prefs = implementation.context.getSharedPreferences("SamiLiveUpdate", Context.MODE_PRIVATE);

        JSObject ret = new JSObject();
        ret.put("currentBundleId", currentBundleId);
        // previous is read before it is overwritten below, so it reports the bundle that was
        // current at the last ready() call.
        ret.put("previousBundleId", prefs.getString("previous", null));
        ret.put("rollback", implementation.rollback);

        prefs.edit().putString("previous", currentBundleId).apply();
        // The rollback flag is reported once and then cleared.
        implementation.rollback = false;

        call.resolve(ret);
    }

    @PluginMethod
    public void reload(PluginCall call) {
        String nextBundleId = implementation.getNextBundle();

        // Example: next bundle xyz gives bundlesDir/xyz as the new base path.
        String nextBundlePath = nextBundleId == null
                ? null
                : new File(implementation.bundlesDir, nextBundleId).getPath();

        Bridge bridge = implementation.plugin.getBridge();

        if (nextBundlePath == null) {
            // No next bundle: serve the built-in assets again and reload.
            bridge.localServer.isAsset = true;
            // isAsset and basePath are set before createHostingDetails so the hosting details are
            // rebuilt from the built-in assets.
            bridge.localServer.basePath = "public";
            bridge.localServer.createHostingDetails();

            bridge.webView.post(new BridgeTask(bridge, (byte) 1));
        } else {
            bridge.setServerBasePath(nextBundlePath);
        }

        // The timeout starts on both branches, so ready() is expected after every reload.
        implementation.startReadyTimeout();

        call.resolve();
    }

    @PluginMethod
    public void reset(PluginCall call) {
        try {
            // reset is setNextBundle with null; any exception from LiveUpdater becomes a rejection
            // carrying its message.
            implementation.setNextBundle(null);
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    @PluginMethod
    public void setNextBundle(PluginCall call) {
        try {
            implementation.setNextBundle(call.getString("bundleId", null));
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }
}
