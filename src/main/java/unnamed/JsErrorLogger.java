/*
 * Writes each reported JavaScript error's text to the log with a prefix.
 */
package unnamed;

public final class JsErrorLogger implements JsErrorListener {
    @Override
    public final void onError(JsError jsError) {
        Logger.log("JavaScript Error: " + jsError.toString());
    }
}
