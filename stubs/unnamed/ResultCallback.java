/*
 * Stand-in for androidx.activity's ActivityResultCallback.
 */
package unnamed;

public interface ResultCallback {
    void onResult(Object result);
}
