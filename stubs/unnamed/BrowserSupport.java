/*
 * Stand-in for the androidx result-contract base, with the static helpers of androidx.browser
 * (auth-tab support, package choice) and protobuf's TextFormat byte escaping.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class BrowserSupport {
    /** Turns an activity result into the value handed to the callback. */
    public abstract Object restore(Intent data, int resultCode);

    /** True when the package's Custom Tabs service declares Auth Tab support. */
    public static boolean isAuthTabSupported(Context context, String packageName) {
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService")
                .addCategory("androidx.browser.auth.category.AuthTab")
                .setPackage(packageName);
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    public static String choosePackage(Context context, List<String> packages) {
        return CustomTabsClient.getPackageName(context, packages);
    }

    /** C-style escapes for quotes, backslash and controls; other unprintable bytes as octal. */
    public static String escapeBytes(ByteString bytes) {
        StringBuilder out = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
            int b = bytes.byteAt(i) & 0xff;
            switch (b) {
                case 0x07: out.append("\\a"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case 0x0b: out.append("\\v"); break;
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                default:
                    if (b >= 0x20 && b < 0x7f) {
                        out.append((char) b);
                    } else {
                        out.append('\\').append((char) ('0' + (b >>> 6 & 3)))
                                .append((char) ('0' + (b >>> 3 & 7))).append((char) ('0' + (b & 7)));
                    }
            }
        }
        return out.toString();
    }
}
