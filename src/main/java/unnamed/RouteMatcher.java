/*
 * Abstract contract for deciding whether a request matches and for finding its routes.
 */
package unnamed;

public abstract class RouteMatcher {
    public abstract boolean matches(Request request);

    public abstract Route[] findRoutes(Request request);
}
