/*
 * Gives the CacheBase type a map of entries kept in insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class OrderedMapHolder extends CacheBase {
    public final LinkedHashMap entries = new LinkedHashMap();
}
