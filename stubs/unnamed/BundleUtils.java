/*
 * Stand-in for androidx.core's BundleCompat: reads a value of any type from a bundle.
 */
package unnamed;

import android.os.Bundle;

public final class BundleUtils {
    @SuppressWarnings("deprecation")
    public static Object getValue(Bundle bundle, String key) {
        return bundle.get(key);
    }
}
