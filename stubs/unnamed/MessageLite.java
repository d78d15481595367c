/*
 * Stand-in for protobuf-lite's MessageLite marker type.
 */
package unnamed;

public interface MessageLite {
}
