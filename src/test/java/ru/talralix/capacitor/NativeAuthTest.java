/*
 * Drives the NativeAuth plugin through a PluginHost fed text steps (incoming intents, activity
 * results, lifecycle events, direct plugin calls) and checks each call's reported state: pending,
 * resolved with its JSON, or rejected with its message. A new host is built before each test, so a
 * sign-in left running by one test cannot block the next.
 */
package ru.talralix.capacitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PluginCall;
import ru.talralix.capacitor.example.PluginHost;

/** How NativeAuth.authorize settles, its rejections, and the auth-tab browser check. */
@RunWith(RobolectricTestRunner.class)
public class NativeAuthTest {
    /**
     * Sign-in arguments whose callback is any myapp: redirect.
     */
    private static final String SCHEME = "{\"url\":\"https://id.example.com/a\",\"callback\":{\"scheme\":\"myapp\"}}";
    private PluginHost host;

    @Before
    public void start() throws Exception {
        host = new PluginHost(new JSONObject());
    }

    /**
     * Returns the started call, for host.answer to inspect after later steps.
     */
    private PluginCall authorize(String args) throws Exception {
        return host.call("NativeAuth", "authorize", new JSONObject(args));
    }

    @Test
    public void redirectMatchesSchemeOrHttpsHostAndPath() throws Exception {
        PluginCall call = authorize(SCHEME);
        // A foreign scheme is ignored, not rejected, so the call keeps waiting.
        host.step("intent other://x");
        assertEquals("pending", host.answer(call, 0));
        host.step("intent myapp://anything/x");
        // Any host and path pass under the matching scheme.
        assertEquals("resolved {\"url\":\"myapp:\\/\\/anything\\/x\"}", host.answer(call, 0));

        call = authorize("{\"url\":\"https://id.example.com/a\",\"callback\":{\"host\":\"app.example.com\",\"path\":\"/cb\"}}");
        Intent tab = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("app.example.com", tab.getStringExtra("androidx.browser.auth.extra.HTTPS_REDIRECT_HOST"));
        // A trailing slash or plain http does not match, so both leave the call pending.
        host.step("intent https://app.example.com/cb/");
        host.step("intent http://app.example.com/cb");
        assertEquals("pending", host.answer(call, 0));
        // A query after the exact path still matches and comes back in the URL.
        host.step("intent https://app.example.com/cb?code=1");
        assertEquals("resolved {\"url\":\"https:\\/\\/app.example.com\\/cb?code=1\"}", host.answer(call, 0));
    }

    @Test
    public void resultCodesAndResume() throws Exception {
        PluginCall call = authorize(SCHEME);
        // Result code 2 rejects with the verification message.
        host.step("result 2");
        assertEquals("rejected The https callback could not be verified", host.answer(call, 0));

        call = authorize(SCHEME);
        // Code 0 without a URL stays pending; after stop, start and resume it resolves with an
        // empty object.
        host.step("result 0");
        assertEquals("pending", host.answer(call, 0));
        host.step("stop");
        host.step("start");
        host.step("resume");
        assertEquals("resolved {}", host.answer(call, 0));
    }

    @Test
    public void resultWhileStoppedIsDeliveredOnStart() throws Exception {
        PluginCall call = authorize(SCHEME);
        host.step("stop");
        // Held while stopped; only the start step delivers the result and its URL.
        host.step("result -1 myapp://done");
        assertEquals("pending", host.answer(call, 0));
        host.step("start");
        assertEquals("resolved {\"url\":\"myapp:\\/\\/done\"}", host.answer(call, 0));
    }

    @Test
    public void rejectsBadOrOverlappingCalls() throws Exception {
        String incomplete = "rejected authorize needs url and callback";
        // A missing url, or an https callback with host but no path, counts as incomplete.
        assertEquals(incomplete, host.step("NativeAuth.authorize {\"callback\":{\"scheme\":\"myapp\"}}"));
        assertEquals(incomplete, host.step("NativeAuth.authorize {\"url\":\"https://id.example.com\",\"callback\":{\"host\":\"h\"}}"));
        authorize(SCHEME);
        // The first call is still running, so the second is rejected rather than replacing it.
        assertEquals("rejected A sign-in is already running", host.step("NativeAuth.authorize " + SCHEME));
        assertEquals("rejected writeRefreshToken needs token", host.step("NativeAuth.writeRefreshToken"));
    }

    @Test
    public void supportsHttpsCallbackWhenBrowserOffersAuthTab() throws Exception {
        // With no Custom Tabs service registered the answer is false.
        assertEquals("resolved {\"supported\":false}", host.step("NativeAuth.supportsHttpsCallback"));
        var pm = shadowOf(host.activity.getPackageManager());
        ComponentName plain = new ComponentName("com.plain", "com.plain.Tabs");
        ComponentName auth = new ComponentName("com.auth", "com.auth.Tabs");
        IntentFilter tabs = new IntentFilter("android.support.customtabs.action.CustomTabsService");
        pm.addServiceIfNotPresent(plain);
        pm.addIntentFilterForService(plain, tabs);
        // A Custom Tabs service without the Auth Tab category is still not enough.
        assertEquals("resolved {\"supported\":false}", host.step("NativeAuth.supportsHttpsCallback"));
        IntentFilter authTabs = new IntentFilter(tabs);
        authTabs.addCategory("androidx.browser.auth.category.AuthTab");
        pm.addServiceIfNotPresent(auth);
        pm.addIntentFilterForService(auth, authTabs);
        assertEquals("resolved {\"supported\":true}", host.step("NativeAuth.supportsHttpsCallback"));
        authorize(SCHEME);
        // With an Auth Tab browser present, the tab intent is aimed at its package.
        assertEquals("com.auth", shadowOf(host.activity).getNextStartedActivityForResult().intent.getPackage());
    }
}
