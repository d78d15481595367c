/*
 * Stand-in for androidx.browser's API 36 helper: lets touches outside a partial tab reach the app
 * behind it. The platform method is looked up at run time, as the build compiles against SDK 35.
 */
package unnamed;

import android.app.ActivityOptions;

public final class Api36Options {
    public static void setBackgroundInteraction(ActivityOptions options, boolean enabled) {
        try {
            ActivityOptions.class.getMethod("setAllowPassThroughOnTouchOutside", boolean.class).invoke(options, enabled);
        } catch (ReflectiveOperationException absent) {
            // Older platforms have no such option; the tab then keeps its default.
        }
    }
}
