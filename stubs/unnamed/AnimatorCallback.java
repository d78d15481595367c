/*
 * Stand-in for androidx's animator callback that AnimatorCallbackAdapter forwards to.
 */
package unnamed;

public interface AnimatorCallback {
    void start();

    void cancel();

    void end();
}
