/*
 * Stand-in for androidx.browser's AuthTabIntent.AuthResult: the tab's result code and redirect.
 */
package unnamed;

import android.net.Uri;

public final class AuthTabResult {
    public final int code;
    public final Uri uri;

    public AuthTabResult(int code, Uri uri) {
        this.code = code;
        this.uri = uri;
    }
}
