/*
 * Stand-in for androidx.browser's auth-tab result contract: a result becomes an AuthTabResult.
 */
package unnamed;

import android.content.Intent;

public final class StartActivityContract extends BrowserSupport {
    public final byte kind;

    public StartActivityContract(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object restore(Intent data, int resultCode) {
        return new AuthTabResult(resultCode, data == null ? null : data.getData());
    }
}
