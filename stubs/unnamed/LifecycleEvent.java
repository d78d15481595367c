/*
 * Stand-in for androidx.lifecycle's Lifecycle.Event, with the events the observers read.
 */
package unnamed;

public enum LifecycleEvent {
    ON_START,
    ON_STOP,
    ON_DESTROY
}
