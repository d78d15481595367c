/*
 * Runs the example host on the steps file -Dsteps with the plugin settings file -Dsettings and
 * prints each step with its answer. Started by the command in the README.
 */
package ru.talralix.capacitor.example;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        PluginHost host = new PluginHost(new JSONObject(Files.readString(Path.of(System.getProperty("settings")))));
        for (String line : Files.readAllLines(Path.of(System.getProperty("steps")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println(line + "\n  -> " + host.step(line));
            }
        }
    }
}
