/*
 * Capacitor plugin that runs a browser sign-in in an auth tab and keeps a refresh token in
 * SecureTokenStore. authorize checks the url and callback, then on the UI thread records the call
 * in pending and its callback spec in pendingCallback, picks a browser and launches the tab. The
 * pending call is settled by the first path that handles it: onAuthTabResult (reached through
 * deliverAuthTabResult), a matching redirect in handleOnNewIntent, or handleOnResume. Each of
 * these clears pending before it resolves or rejects, so only one sign-in is outstanding at a
 * time. load creates the token store and the launcher, so it must run before any plugin method.
 */
package ru.talralix.capacitor.nativeauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.ActivityResultHandler;
import unnamed.AuthTabLauncher;
import unnamed.AuthTabResult;
import unnamed.BrowserSupport;
import unnamed.JSObject;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.SecureTokenStore;
import unnamed.StartActivityContract;

@CapacitorPlugin(name = "NativeAuth")
public class NativeAuthPlugin extends Plugin {

    private SecureTokenStore refreshTokenStore;
    private AuthTabLauncher authTabLauncher;
    /**
     * The sign-in call still waiting for an outcome; it is non-null only from authorize until the
     * first path that settles it.
     */
    private PluginCall pending;
    /**
     * Callback spec read by isCallback; it is not cleared along with pending and is only replaced
     * by the next authorize.
     */
    private JSObject pendingCallback;

    private String browser() {
        // Collects every package offering a Custom Tabs service. List.sort is stable and orders
        // false before true, so the negated key moves packages that isAuthTabSupported accepts to
        // the front while keeping their order. BrowserSupport.choosePackage then picks one, and
        // callers treat a null result as no package chosen.
        final List<String> packages = new ArrayList<>();
        final Intent tabsIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        for (final ResolveInfo info : getContext().getPackageManager().queryIntentServices(tabsIntent, 0)) {
            packages.add(info.serviceInfo.packageName);
        }
        packages.sort(Comparator.comparing((String item) -> !BrowserSupport.isAuthTabSupported(getContext(), item)));
        return BrowserSupport.choosePackage(getContext(), packages);
    }

    // Entry point used by the activity-result callback.
    public static void deliverAuthTabResult(NativeAuthPlugin plugin, AuthTabResult result) {
        // Forwards to the private handler so callers outside the class can reach it.
        plugin.onAuthTabResult(result);
    }

    private void finish(final Uri result) {
        // Clears pending before resolving, so a later redirect, tab result or resume finds nothing
        // left to settle. Callers must already have checked that pending is non-null. The result
        // carries the callback URI's string form under the key url.
        final var call = pending;
        pending = null;
        final JSObject resolveResult = new JSObject();
        resolveResult.put("url", result.toString());
        call.resolve(resolveResult);
    }

    private boolean isCallback(final Uri url) {
        // With a custom scheme only the scheme is compared, so any host or path under it matches.
        // Otherwise the URI must be https and match host and path exactly, so a path of /cb/ fails
        // against /cb.
        final var scheme = pendingCallback.getString("scheme");
        if (scheme != null) {
            return scheme.equals(url.getScheme());
        } else {
            return "https".equals(url.getScheme())
                    && pendingCallback.getString("host").equals(url.getHost())
                    && pendingCallback.getString("path").equals(url.getPath());
        }
    }

    private void onAuthTabResult(final AuthTabResult result) {
        final var call = pending;
        // Only RESULT_OK with a URI resolves, and codes 2 and 3 reject. Any other code leaves the
        // call pending, and handleOnResume later resolves it empty.
        if (call != null) {
            if (result.code == Activity.RESULT_OK && result.uri != null) {
                finish(result.uri);
            } else if (result.code == 2 || result.code == 3) {
                // result codes reporting that the https callback failed verification
                pending = null;
                call.reject("The https callback could not be verified", null, null);
            }
        }
    }

    @Override
    public void load() {
        refreshTokenStore = new SecureTokenStore(getContext());
        // Builds the launcher that authorize starts the tab with, using a result handler bound to
        // this plugin. This is why load must run before any sign-in.
        authTabLauncher = getActivity().registerForActivityResult(new ActivityResultHandler(this, (byte) 6), new StartActivityContract((byte) 3));
    }

    @Override
    public void handleOnNewIntent(final Intent intent) {
        final var data = intent.getData();
        // A redirect that arrives as a new intent settles the sign-in only when a call is pending
        // and the URI matches the stored callback; any other intent is ignored.
        if (pending != null && data != null && isCallback(data)) {
            finish(data);
        }
    }

    @Override
    public void handleOnResume() {
        final var call = pending;
        // If the app resumes with a call still pending, the call resolves with an empty object
        // that has no url key.
        if (call == null) {
            return;
        }
        pending = null;
        call.resolve(new JSObject());
    }

    @PluginMethod
    public void authorize(final PluginCall call) {
        final var url = call.getString("url", null);
        final var callback = call.getObject("callback", null);

        final var scheme = callback == null ? null : callback.getString("scheme");
        final var host = callback == null ? null : callback.getString("host");
        final var path = callback == null ? null : callback.getString("path");

        // Requires a url plus either a scheme or both host and path. A callback of host h with
        // path /cb passes, while host h alone is rejected.
        if (url == null || (scheme == null && (host == null || path == null))) {
            call.reject("authorize needs url and callback", null, null);
            return;
        }

        // Checking and setting pending on the UI thread serializes overlapping authorize calls, so
        // a second call is rejected while the first is still outstanding.
        getActivity().runOnUiThread(() -> {
            if (pending != null) {
                call.reject("A sign-in is already running", null, null);
                return;
            }
            pending = call;
            pendingCallback = callback;

            final var intent = new Intent(Intent.ACTION_VIEW)
                    .putExtra("androidx.browser.auth.extra.LAUNCH_AUTH_TAB", true);
            // The session extra key marks the intent as a Custom Tabs intent even when its binder
            // is null. A fresh intent never has it, so the key is always added here.
            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                final var session = new Bundle();
                session.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(session);
            }
            intent.putExtras(new Bundle());
            final var browser = browser();
            // Without a chosen browser the intent names no package, and the system resolves which
            // app handles it.
            if (browser != null) {
                intent.setPackage(browser);
            }

            // A custom scheme is passed as the redirect scheme. Otherwise the https host and path
            // are passed as the redirect for the tab to match.
            if (scheme != null) {
                intent.setData(Uri.parse(url));
                intent.putExtra("androidx.browser.auth.extra.REDIRECT_SCHEME", scheme);
                authTabLauncher.launch(intent);
            } else {
                intent.setData(Uri.parse(url));
                intent.putExtra("androidx.browser.auth.extra.HTTPS_REDIRECT_HOST", host);
                intent.putExtra("androidx.browser.auth.extra.HTTPS_REDIRECT_PATH", path);
                authTabLauncher.launch(intent);
            }
        });
    }

    @PluginMethod
    public void supportsHttpsCallback(final PluginCall call) {
        final var browser = browser();
        final JSObject result = new JSObject();
        // Reports true only when a browser was chosen and isAuthTabSupported accepts it.
        result.put("supported", browser != null && BrowserSupport.isAuthTabSupported(getContext(), browser));
        call.resolve(result);
    }

    @PluginMethod
    public void writeRefreshToken(final PluginCall call) {
        final var token = call.getString("token", null);
        // A missing token is rejected before the store is touched.
        if (token == null) {
            call.reject("writeRefreshToken needs token", null, null);
            return;
        }

        try {
            refreshTokenStore.saveToken(token);
            call.resolve();
        } catch(GeneralSecurityException e) {
            call.reject(e.getMessage(), null, e);
        }
    }

    @PluginMethod
    public void readRefreshToken(final PluginCall call) {
        try {
            final var token = refreshTokenStore.getToken();
            final JSObject result = new JSObject();
            // With no stored token, the call resolves with an empty object rather than a null
            // token field.
            if (token != null) {
                result.put("token", token);
            }
            call.resolve(result);
        } catch(GeneralSecurityException e) {
            call.reject(e.getMessage(), null, e);
        }
    }

    @PluginMethod
    public void clearRefreshToken(PluginCall call) {
        // Removes the token key directly through the store's prefs editor instead of going through
        // a store method.
        refreshTokenStore.prefs.edit().remove("token").commit();
        call.resolve();
    }
}
