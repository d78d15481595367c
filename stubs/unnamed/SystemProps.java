/*
 * Stand-in for kotlinx.coroutines' system property reader: a long property with bounds.
 */
package unnamed;

public final class SystemProps {
    public static long systemProp(String name, long defaultValue, long min, long max) {
        // A SecurityException escapes here; kotlinx.coroutines catches it and returns the default.
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        long parsed;
        try {
            parsed = Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        if (parsed < min || parsed > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + "'");
        }
        return parsed;
    }
}
