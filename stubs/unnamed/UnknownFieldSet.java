/*
 * Stand-in for protobuf-lite's unknown field set: parallel arrays of wire tags and values.
 */
package unnamed;

public final class UnknownFieldSet {
    public int count;
    public int[] tags;
    public Object[] values;

    public UnknownFieldSet(int[] tags, Object[] values) {
        this.count = tags.length;
        this.tags = tags;
        this.values = values;
    }
}
