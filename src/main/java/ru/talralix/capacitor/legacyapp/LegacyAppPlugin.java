/*
 * Wipes data the app keeps on the device and reads leftover login state. erase() deletes
 * preference files, map data files, the external cache, updater state, notifications, pictures and
 * cookies on the calling thread. It then posts a UI-thread task, and the call is resolved in
 * clearBridgeCache() once the web view cache is cleared. read() reports whether the
 * CapacitorStorage preferences hold anything and extracts only the refresh token from the stored
 * token JSON.
 */
package ru.talralix.capacitor.legacyapp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.CookieManager;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallTask;
import unnamed.JSObject;
import unnamed.Plugin;
import unnamed.PluginCall;

@CapacitorPlugin(name = "LegacyApp")
public class LegacyAppPlugin extends Plugin {
    /**
     * Preference file that erase() deletes whole and read() inspects.
     */
    private static final String PREFERENCES = "CapacitorStorage";
    private static final List<String> MAPS_PREFERENCES =
            Arrays.asList("MapviewInitializerPreferences", "com.google.maps.api.android.lib6.drd.PREFERENCES_FILE");
    /**
     * Compared with startsWith against top-level names in the files directory only; e.g. a file
     * named DATA_x is deleted, but a matching name inside a non-matching folder is never reached.
     */
    private static final List<String> MAPS_FILE_PREFIXES =
            Arrays.asList("DATA_", "ZoomTables.data", "_m_t", "com.google.android.gms.maps.");
    // Updater keys removed from CapWebViewSettings on erase.
    private static final List<String> CAPGO_KEYS =
            Arrays.asList("appUUID", "LatestVersionNative", "pastVersion", "nextVersion", "");
    private static final List<String> CHANNELS = Arrays.asList("default", "fcm_fallback_notification_channel");

    // Entry point for the UI-thread task posted by erase().
    public static void runErase(LegacyAppPlugin target, PluginCall call) {
        target.clearBridgeCache(call);
    }

    /**
     * Depth-first: children go before their parent because File.delete fails on a non-empty
     * directory. listFiles returns null for plain files and missing paths, so those go straight to
     * delete; a failed delete is ignored.
     */
    private static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        f.delete();
    }

    /**
     * Touches the WebView, so it runs on the UI thread; resolving here means erase() reports
     * success only after the cache clear.
     */
    private void clearBridgeCache(PluginCall call) {
        this.getBridge().webView.clearCache(true);
        call.resolve();
    }

    @PluginMethod
    public void erase(PluginCall call) {
        Context ctx = getContext();

        // The boolean result of each deleteSharedPreferences call is ignored, so a file that was
        // never created does not stop the erase.
        ctx.deleteSharedPreferences(PREFERENCES);
        ctx.deleteSharedPreferences("capacitor.badge");
        for (String name : MAPS_PREFERENCES) {
            ctx.deleteSharedPreferences(name);
        }

        File[] files = ctx.getFilesDir().listFiles();

        if (files != null) {
            for (File f : files) {
                if (MAPS_FILE_PREFIXES.stream().anyMatch(f.getName()::startsWith)) {
                    deleteRecursively(f);
                }
            }
        }

        // External storage may be unavailable, in which case the directory is null and this step
        // is skipped.
        File cacheDir = ctx.getExternalCacheDir();

        if (cacheDir != null) {
            deleteRecursively(cacheDir);
        }

        // Drop the updater keys and every "_info" entry; other settings stay.
        SharedPreferences appPrefs = ctx.getSharedPreferences("CapWebViewSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPrefs.edit();
        // Keys are only marked on the editor inside the loop; apply() commits all removals
        // together, asynchronously. Example: appUUID and foo_info are removed, while a key such as
        // theme stays.
        for (String key : appPrefs.getAll().keySet()) {
            if (!CAPGO_KEYS.contains(key) && !key.endsWith("_info")) {
                continue;
            }
            editor.remove(key);
        }
        editor.apply();

        // deleteRecursively covers both a directory tree and a single file; when either path is
        // missing its delete simply fails without error.
        deleteRecursively(new File(ctx.getFilesDir(), "versions"));
        deleteRecursively(new File(ctx.getFilesDir(), "update.dat"));

        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // Notifications already posted are cancelled first, then the two listed channels are
        // removed.
        nm.cancelAll();

        for (String channel : CHANNELS) {
            nm.deleteNotificationChannel(channel);
        }

        File picturesDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (picturesDir != null) {
            deleteRecursively(picturesDir);
        }

        // A null callback means the outcome of the asynchronous cookie removal is not reported.
        CookieManager.getInstance().removeAllCookies(null);

        // The cache clear and the resolve are handed to the UI thread because the WebView may only
        // be used there.
        getActivity().runOnUiThread(new CallTask(this, call, (byte) 9));
    }

    @PluginMethod
    public void read(PluginCall call) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        JSObject ret = new JSObject();
        // found is true when any key at all is stored, not only token.
        ret.put("found", !prefs.getAll().isEmpty());

        // Only the refresh token is taken from the stored token JSON.
        String token = prefs.getString("token", null);

        if (token != null) {
            try {
                // optString with a null fallback gives null when refresh_token is absent;
                // malformed JSON is caught and leaves refreshToken out of the result.
                ret.put("refreshToken", new JSONObject(token).optString("refresh_token", null));
            } catch (JSONException ignored) {
            }
        }

        call.resolve(ret);
    }
}
