/*
 * Stand-in for kotlin.ranges.IntRange: a progression that prints as "first..last".
 */
package unnamed;

public final class IntRange {
    public final int first;
    public final int last;
    public final int step;

    /**
     * Takes any step; Kotlin's IntRange always steps by one.
     */
    public IntRange(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last : first + " downTo " + last + " step " + -step;
    }
}
