/*
 * Stand-in for androidx.browser's CustomTabsClient package chooser.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class CustomTabsClient {
    /** The default browser when it is a candidate, else the first candidate, else null. */
    public static String getPackageName(Context context, List<String> packages) {
        ResolveInfo browser = context.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        if (browser != null && browser.activityInfo != null && packages.contains(browser.activityInfo.packageName)) {
            return browser.activityInfo.packageName;
        }
        return packages.isEmpty() ? null : packages.get(0);
    }
}
