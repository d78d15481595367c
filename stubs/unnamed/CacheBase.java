/*
 * Stand-in for an outside cache base class that OrderedMapHolder extends; no behaviour is asked.
 */
package unnamed;

public abstract class CacheBase {
}
