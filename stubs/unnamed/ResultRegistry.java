/*
 * Stand-in for androidx.activity's ActivityResultRegistry. Each registered key gets a request code.
 * A result for a key with a live entry goes to its callback at once; otherwise it is held in
 * savedState until the key's observer starts again.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResultRegistry {
    public final Map<String, ResultLauncherEntry> entries = new HashMap<>();
    public final Bundle savedState = new Bundle();
    public final LinkedHashMap<String, Object> pendingResults = new LinkedHashMap<>();
    public final Map<Integer, String> keys = new HashMap<>();
    private int nextRequestCode = 0x10000;

    public int register(String key) {
        int requestCode = nextRequestCode++;
        keys.put(requestCode, key);
        return requestCode;
    }

    public void unregister(String key) {
        keys.values().remove(key);
        entries.remove(key);
        pendingResults.remove(key);
        savedState.remove(key);
    }

    // False when the request code belongs to no registered key.
    public boolean dispatch(int requestCode, int resultCode, Intent data) {
        String key = keys.get(requestCode);
        if (key == null) {
            return false;
        }
        ResultLauncherEntry entry = entries.get(key);
        if (entry != null) {
            entry.callback.onResult(entry.contract.restore(data, resultCode));
        } else {
            savedState.putParcelable(key, new PendingResult(resultCode, data));
        }
        return true;
    }
}
