/*
 * Runs Links.open through the host and reads each launch off the activity's shadow queue of
 * started activities. The helper reads the answer with a zero wait, because call() has already run
 * the task open posted. addBrowser registers fake packages, so the tests can compare outcomes with
 * and without a custom tabs browser.
 */
package ru.talralix.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.LocaleList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.talralix.capacitor.example.PluginHost;

/** Links.open's modes and rejections. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private PluginHost host;
    private ShadowActivity started;

    @Before
    public void start() throws Exception {
        host = new PluginHost(new JSONObject());
        started = shadowOf(host.activity);
    }

    private String open(String url, String opensIn) throws Exception {
        JSONObject args = new JSONObject().put("url", url).put("opensIn", opensIn);
        return host.answer(host.call("Links", "open", args), 0);
    }

    /**
     * Registers a package that offers the custom tabs service, plus an activity that views https
     * links with the DEFAULT category, and with BROWSABLE only when asked.
     */
    private void addBrowser(String pkg, boolean browsable) {
        var pm = shadowOf(host.activity.getPackageManager());
        ComponentName tabs = new ComponentName(pkg, pkg + ".Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        ComponentName view = new ComponentName(pkg, pkg + ".View");
        pm.addActivityIfNotPresent(view);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (browsable) {
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        pm.addIntentFilterForActivity(view, filter);
    }

    @Test
    public void sheetStartsCustomTab() throws Exception {
        // With no browser registered, sheet starts a custom tab for a result: no package, a
        // session extra, an Accept-Language header from the first locale, and launch options.
        assertEquals("resolved {}", open("https://example.com/s", "sheet"));
        var first = started.getNextStartedActivityForResult();
        assertNull(first.intent.getPackage());
        assertTrue(first.intent.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals(LocaleList.getAdjustedDefault().get(0).toLanguageTag(), first.intent
                .getBundleExtra("com.android.browser.headers").getString("Accept-Language"));
        assertNotNull(first.options);

        addBrowser("com.browser", true);
        // Once a browser with the tabs service exists, the launch goes straight to its package;
        // the uppercase scheme is accepted and kept as given.
        assertEquals("resolved {}", open("HTTPS://example.com/s", "sheet"));
        var second = started.getNextStartedActivity();
        assertEquals("com.browser", second.getPackage());
        assertEquals("HTTPS://example.com/s", second.getDataString());
    }

    @Test
    public void appOrSheetFallsBackToSheet() throws Exception {
        // Makes startActivity fail when no activity matches the intent.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        addBrowser("com.browser", false);
        assertEquals("resolved {}", open("https://example.com/a", "app_or_sheet"));
        Intent sheet = started.getNextStartedActivity();
        assertEquals("com.browser", sheet.getPackage());
        // Only one launch happens for each open.
        assertNull(started.getNextStartedActivity());

        addBrowser("com.app", true);
        assertEquals("resolved {}", open("https://example.com/a", "app_or_sheet"));
        Intent app = started.getNextStartedActivity();
        // The app launch carries FLAG_ACTIVITY_REQUIRE_NON_BROWSER, and no sheet follows it.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER) != 0);
        assertNull(started.getNextStartedActivity());
    }

    @Test
    public void rejectsBadInput() throws Exception {
        String badUrl = "rejected url must be an http or https URL";
        // A missing url gets the same rejection as a non-http scheme.
        assertEquals(badUrl, host.answer(host.call("Links", "open", new JSONObject()), 0));
        assertEquals(badUrl, open("mailto:x@example.com", "browser"));
        String badMode = "rejected opensIn must be app_or_sheet, sheet or browser";
        assertEquals(badMode, open("https://example.com", "tab"));
        // A missing opensIn is rejected, so there is no default mode.
        assertEquals(badMode, host.answer(host.call("Links", "open",
                new JSONObject("{\"url\":\"https://example.com\"}")), 0));
        // No rejected call started anything.
        assertNull(started.getNextStartedActivity());
    }
}
