/*
 * The example host: does the part of Capacitor that loads these plugins, under Robolectric. It
 * starts the stand-in activity, builds the Bridge with its WebView, makes each plugin from its
 * class under its @CapacitorPlugin name, hands it its settings and calls load(). step() runs one
 * line of a steps file and returns the answer.
 */
package ru.talralix.capacitor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.talralix.capacitor.appidentity.AppIdentityPlugin;
import ru.talralix.capacitor.legacyapp.LegacyAppPlugin;
import ru.talralix.capacitor.links.LinksPlugin;
import ru.talralix.capacitor.liveupdate.LiveUpdatePlugin;
import ru.talralix.capacitor.nativeauth.NativeAuthPlugin;
import unnamed.Bridge;
import unnamed.BridgeActivity;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PluginConfig;

/**
 * The constructor builds the whole host at once, and every public field stays the same object for
 * the host's life, so tests can reach the activity, bridge and plugins directly.
 */
public final class PluginHost {
    /**
     * The order here decides the order in which plugins are attached and loaded, and the order of
     * both the plugins map and activity.plugins.
     */
    public static final List<Class<? extends Plugin>> PLUGINS = List.of(AppIdentityPlugin.class,
            LegacyAppPlugin.class, LinksPlugin.class, LiveUpdatePlugin.class, NativeAuthPlugin.class);

    public final ActivityController<BridgeActivity> controller;
    public final BridgeActivity activity;
    public final Bridge bridge;
    public final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public PluginHost(JSONObject settings) throws Exception {
        // Only create() runs here, so every plugin is attached and loaded before the activity is
        // started and resumed at the end of the constructor.
        controller = Robolectric.buildActivity(BridgeActivity.class).create();
        activity = controller.get();
        bridge = new Bridge(new WebView(activity));
        for (Class<? extends Plugin> type : PLUGINS) {
            // Each class in PLUGINS must carry @CapacitorPlugin; without it getAnnotation returns
            // null and this line throws.
            String name = type.getAnnotation(CapacitorPlugin.class).name();
            // optJSONObject gives null when the name is absent or not an object; the constructor
            // call below swaps that for an empty object.
            JSONObject config = settings.optJSONObject(name);
            Plugin plugin = type.getDeclaredConstructor().newInstance();
            plugin.attach(activity, bridge, new PluginConfig(config == null ? new JSONObject() : config));
            plugin.load();
            activity.plugins.add(plugin);
            plugins.put(name, plugin);
        }
        controller.start().resume();
    }

    /** Calls the plugin method with the arguments and runs the main looper; the call may be pending. */
    public PluginCall call(String plugin, String method, JSONObject args) throws Exception {
        Plugin target = plugins.get(plugin);
        if (target == null) {
            throw new IllegalArgumentException("No plugin " + plugin);
        }
        // getMethod finds only public methods that take a PluginCall, and throws
        // NoSuchMethodException for any other name.
        Method found = target.getClass().getMethod(method, PluginCall.class);
        if (!found.isAnnotationPresent(PluginMethod.class)) {
            throw new IllegalArgumentException(plugin + "." + method + " is not a plugin method");
        }
        PluginCall call = new PluginCall(args);
        // An exception thrown inside the plugin method arrives wrapped in
        // InvocationTargetException.
        found.invoke(target, call);
        // Runs the tasks already due on the main looper, such as a task the method posted, without
        // moving its clock.
        idle(0);
        return call;
    }

    /** Waits up to ms for the call to settle, running the main looper, and describes its answer. */
    public String answer(PluginCall call, long ms) throws InterruptedException {
        // With ms 0 the loop body never runs, so the answer describes the call as it stands.
        // idle(0) does not advance the looper clock, so a delayed task cannot fire during this
        // wait.
        for (long end = System.currentTimeMillis() + ms; !call.settled && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle(0);
        }
        if (!call.settled) {
            return "pending";
        }
        // Rejection is checked first, giving for example "rejected Checksum mismatch" or "resolved
        // {}".
        return call.rejected != null ? "rejected " + call.rejected : "resolved " + call.resolved;
    }

    /**
     * Moves the main looper's clock forward by ms and runs each task due by then; for example,
     * "wait 1500" lets a 1000 ms ready timeout fire.
     */
    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public String step(String line) throws Exception {
        // Splits at the first run of whitespace, so "LiveUpdate.downloadBundle {...}" gives the
        // command and the JSON text as rest.
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "stop":
                controller.pause().stop();
                return "ok";
            case "start":
                controller.restart();
                return "ok";
            case "resume":
                controller.resume();
                return "ok";
            case "intent":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                return "ok";
            case "result":
                String[] parts = rest.split("\\s+", 2);
                Intent data = parts.length > 1 ? new Intent().setData(Uri.parse(parts[1])) : null;
                // Uses the first key of activity.registry.keys as the request code, so the line
                // fits when a single launch is registered; with none, next() throws
                // NoSuchElementException.
                int requestCode = activity.registry.keys.keySet().iterator().next();
                // parts[0] is the result code, for example -1 for RESULT_OK; a second word becomes
                // the result intent's data uri.
                shadowOf(activity).callOnActivityResult(requestCode, Integer.parseInt(parts[0]), data);
                idle(0);
                return "ok";
            case "wait":
                idle(Long.parseLong(rest));
                return "ok";
            default:
                // The command must be "Plugin.method", such as "LiveUpdate.ready"; a command
                // without a dot throws here. An empty rest becomes "{}".
                String[] name = words[0].split("\\.");
                PluginCall call = call(name[0], name[1], new JSONObject(rest.isEmpty() ? "{}" : rest));
                return answer(call, 5000);
        }
    }
}
