/*
 * Stand-in for androidx.activity's ActivityResultLauncher, bound to one registered request code.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public final class AuthTabLauncher {
    private final Activity activity;
    private final int requestCode;

    public AuthTabLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @SuppressWarnings("deprecation")
    public void launch(Intent intent) {
        // Starts the intent as given; androidx converts launch input via the contract.
        activity.startActivityForResult(intent, requestCode);
    }
}
