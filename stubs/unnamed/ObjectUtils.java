/*
 * Stand-in for Play services' Objects helper.
 */
package unnamed;

import java.util.Objects;

public final class ObjectUtils {
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
