/*
 * Seeds the legacy preferences and files directly through the activity context, runs LegacyApp
 * steps through a host with empty settings, and then inspects what storage is left. The erase test
 * checks both what erase deletes and what it keeps.
 */
package ru.talralix.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talralix.capacitor.example.PluginHost;

/** What LegacyApp.erase removes and keeps, and read with a malformed token. */
@RunWith(RobolectricTestRunner.class)
public class LegacyAppTest {
    private PluginHost host;
    private Context context;

    @Before
    public void start() throws Exception {
        host = new PluginHost(new JSONObject());
        context = host.activity;
    }

    @Test
    public void eraseKeepsOtherSettingsAndFiles() throws Exception {
        // Per the assertion below, erase removes appUUID and foo_info but keeps theme.
        context.getSharedPreferences("CapWebViewSettings", Context.MODE_PRIVATE).edit()
                .putString("theme", "dark").putString("appUUID", "u").putString("foo_info", "i").commit();
        File files = context.getFilesDir();
        // DATA_x and the versions tree are expected to be deleted, while notes survives.
        File map = new File(files, "DATA_x");
        File kept = new File(files, "notes");
        File versions = new File(files, "versions/1");
        versions.mkdirs();
        assertTrue(map.createNewFile() && kept.createNewFile() && new File(versions, "a").createNewFile());

        assertEquals("resolved {}", host.step("LegacyApp.erase"));
        SharedPreferences settings = context.getSharedPreferences("CapWebViewSettings", Context.MODE_PRIVATE);
        assertEquals(Map.of("theme", "dark"), settings.getAll());
        assertFalse(map.exists());
        assertFalse(new File(files, "versions").exists());
        assertTrue(kept.exists());
    }

    @Test
    public void readLeavesOutTokenOfMalformedJson() throws Exception {
        context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit().putString("token", "{oops").commit();
        // Malformed JSON still counts as found, but no refreshToken is returned.
        assertEquals("resolved {\"found\":true}", host.step("LegacyApp.read"));
    }
}
