/*
 * Stand-in for an outside type that this code only names; no behaviour is asked of it.
 */
package unnamed;

public class Route {
}
