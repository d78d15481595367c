/*
 * Stand-in for Capacitor's listener of JavaScript errors reported by the web view.
 */
package unnamed;

public interface JsErrorListener {
    void onError(JsError jsError);
}
