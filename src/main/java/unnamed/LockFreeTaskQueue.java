/*
 * A lock-free task queue built as a chain of LockFreeNode segments. The current node sits in a
 * volatile field that is read and swapped through Unsafe at the offset found in the static block.
 * addTask, close and removeFirstOrNull each try the current node first. When that node cannot
 * serve the request, they swing the head to its successor and retry, so concurrent callers help
 * move the head forward.
 */
package unnamed;

public class LockFreeTaskQueue {
  private volatile Object _cur$volatile;

  public static final long currentOffset;

  {
    // Starts with one node, so every operation finds a current node.
    _cur$volatile = new LockFreeNode(8, false);
  }

  public final boolean addTask(Runnable task) {
    while (true) {
      LockFreeNode cur = (LockFreeNode) UnsafeHolder.unsafe.getObjectVolatile(this, LockFreeTaskQueue.currentOffset);
      int status = cur.addTask(task);
      if (status == 0) {
        return true;
      }
      if (status == 2) {
        return false;
      }
      // Status 2 ends the add with false, as handled above. Any status other than 0, 1 or 2
      // retries on the same head.
      if (status != 1) continue;
      // the node is frozen: move the head on to its successor
      LockFreeNode next = cur.next();

      // The swap loop ends once this thread moves the head or another thread already has. Either
      // way, the outer loop then rereads the head.
      do {
        if (UnsafeHolder.unsafe.compareAndSwapObject(this, LockFreeTaskQueue.currentOffset, cur, next)) break;
      } while (UnsafeHolder.unsafe.getObjectVolatile(this, LockFreeTaskQueue.currentOffset) == cur);
    }
  }

  public final void close() {
    while (true) {
      LockFreeNode cur = (LockFreeNode) UnsafeHolder.unsafe.getObjectVolatile(this, LockFreeTaskQueue.currentOffset);
      // When the node's close returns false, the head moves on and close repeats on the next node.
      if (cur.close()) {
        return;
      }
      LockFreeNode next = cur.next();

      do {
        if (UnsafeHolder.unsafe.compareAndSwapObject(this, LockFreeTaskQueue.currentOffset, cur, next)) break;
      } while (UnsafeHolder.unsafe.getObjectVolatile(this, LockFreeTaskQueue.currentOffset) == cur);
    }
  }

  public final int size() {
    LockFreeNode cur = (LockFreeNode) UnsafeHolder.unsafe.getObjectVolatile(this, LockFreeTaskQueue.currentOffset);
    // Reads the packed state once, so both counters come from one snapshot. Masking after the
    // subtraction keeps a wrapped count within 30 bits: counters 2 and 0x3ffffffe give 4.
    long state = UnsafeHolder.unsafe.getLongVolatile(cur, LockFreeNode.stateOffset);
    // difference of the two 30-bit counters packed into the node's state
    return 0x3fffffff & (int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state);
  }

  public final Object removeFirstOrNull() {
    while (true) {
      LockFreeNode cur = (LockFreeNode) UnsafeHolder.unsafe.getObjectVolatile(this, LockFreeTaskQueue.currentOffset);
      Object result = cur.removeFirst();
      // The EMPTY sentinel, not null, signals that this node has nothing to give, which triggers
      // the move to the next node.
      if (result != LockFreeNode.EMPTY) {
        return result;
      }
      LockFreeNode next = cur.next();

      do {
        if (UnsafeHolder.unsafe.compareAndSwapObject(this, LockFreeTaskQueue.currentOffset, cur, next)) break;
      } while (UnsafeHolder.unsafe.getObjectVolatile(this, LockFreeTaskQueue.currentOffset) == cur);
    }
  }

  static {
    try {
      // Computes the field offset once at class load. rethrow passes a checked reflection
      // exception through without declaring it.
      currentOffset = UnsafeHolder.unsafe.objectFieldOffset(LockFreeTaskQueue.class.getDeclaredField("_cur$volatile"));
    } catch (Throwable error) {
      throw rethrow(error);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
