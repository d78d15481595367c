/*
 * Stand-in for androidx.lifecycle's LifecycleOwner: what sends lifecycle events to observers.
 */
package unnamed;

public interface LifecycleOwner {
}
