/*
 * Stand-in for kotlinx.coroutines' FlowCollector, which FlowAbortException carries.
 */
package unnamed;

public interface FlowCollector {
}
