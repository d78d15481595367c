/*
 * Stand-in for androidx.browser's API 34 helper: Custom Tabs share the caller's identity.
 */
package unnamed;

import android.app.ActivityOptions;

public final class Api34Options {
    public static void configure(ActivityOptions options) {
        options.setShareIdentityEnabled(true);
    }
}
