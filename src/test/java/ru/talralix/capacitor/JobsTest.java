/*
 * Drives each plugin's main methods through PluginHost.step and compares the answer strings. Every
 * test gets a fresh host from @Before, with only LiveUpdate given settings. The native auth test
 * uses host.call instead, because the call must stay pending until a separate result step settles
 * it.
 */
package ru.talralix.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talralix.capacitor.example.PluginHost;

/** One test a job, each through the example host as Capacitor would call it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private PluginHost host;

    @Before
    public void start() throws Exception {
        // A 1000 ms ready timeout, so the 1500 ms wait in the rollback test passes it.
        host = new PluginHost(new JSONObject("{\"LiveUpdate\":{\"readyTimeout\":1000}}"));
    }

    private String run(String step) throws Exception {
        return host.step(step);
    }

    @Test
    public void appIdentityGet() throws Exception {
        // Records an installer for the app's own package, so get has one to report.
        shadowOf(host.activity.getPackageManager())
                .setInstallSourceInfo(host.activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("resolved {\"installer\":\"com.android.vending\",\"runtimeFingerprint\":\"capacitor-runtime-1\"}",
                run("AppIdentity.get"));
    }

    @Test
    public void legacyAppReadAndErase() throws Exception {
        host.activity.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
                .putString("token", "{\"refresh_token\":\"rt\"}").commit();
        assertEquals("resolved {\"found\":true,\"refreshToken\":\"rt\"}", run("LegacyApp.read"));
        assertEquals("resolved {}", run("LegacyApp.erase"));
        assertEquals("resolved {\"found\":false}", run("LegacyApp.read"));
    }

    @Test
    public void linksOpen() throws Exception {
        assertEquals("resolved {}", run("Links.open {\"url\":\"https://example.com/a\",\"opensIn\":\"browser\"}"));
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("https://example.com/a", started.getDataString());
    }

    @Test
    public void liveUpdateReloadTimesOutIntoRollback() throws Exception {
        // Reload starts the ready timeout; 1500 ms later it has fired, and ready reports the
        // rollback with no bundle ids because none was downloaded.
        assertEquals("resolved {}", run("LiveUpdate.reload"));
        run("wait 1500");
        assertEquals("resolved {\"currentBundleId\":null,\"previousBundleId\":null,\"rollback\":true}", run("LiveUpdate.ready"));
    }

    @Test
    public void nativeAuthTokenRoundTrip() throws Exception {
        assertEquals("resolved {}", run("NativeAuth.writeRefreshToken {\"token\":\"r1\"}"));
        assertEquals("resolved {\"token\":\"r1\"}", run("NativeAuth.readRefreshToken"));
        assertEquals("resolved {}", run("NativeAuth.clearRefreshToken"));
        // After clearing, the read resolves with an empty object and no token key.
        assertEquals("resolved {}", run("NativeAuth.readRefreshToken"));
    }

    @Test
    public void nativeAuthAuthorizeResolvesFromTabResult() throws Exception {
        // Called directly rather than through step, so the test keeps the PluginCall and can check
        // that it is still pending.
        var call = host.call("NativeAuth", "authorize",
                new JSONObject("{\"url\":\"https://id.example.com/a\",\"callback\":{\"scheme\":\"myapp\"}}"));
        assertFalse(call.settled);
        assertTrue(shadowOf(host.activity).getNextStartedActivityForResult().intent
                .getBooleanExtra("androidx.browser.auth.extra.LAUNCH_AUTH_TAB", false));
        // -1 is RESULT_OK; step finds the one registered request code and delivers the callback
        // uri as the result data.
        run("result -1 myapp://done?code=7");
        // The slashes are escaped because org.json writes "/" as "\/".
        assertEquals("resolved {\"url\":\"myapp:\\/\\/done?code=7\"}", host.answer(call, 0));
    }
}
