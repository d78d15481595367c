/*
 * Stand-in for Capacitor's Logger: writes to the Android log under the Capacitor tag.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e("Capacitor/" + tag, message, throwable);
    }

    public static void log(String message) {
        Log.i("Capacitor", message);
    }
}
