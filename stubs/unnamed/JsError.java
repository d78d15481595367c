/*
 * Stand-in for Capacitor's JavaScript error report: its text is the error message.
 */
package unnamed;

public class JsError {
    public final String message;

    public JsError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
