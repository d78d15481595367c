/*
 * Stand-in for one ring segment of kotlinx.coroutines' lock-free task queue. Its 64-bit state
 * packs head (bits 0-29), tail (bits 30-59), a frozen bit (60) and a closed bit (61). A full
 * segment freezes and hands its tasks to a successor; a frozen segment takes and gives no more.
 * Updates are serialised on the segment; the state stays readable through Unsafe at stateOffset.
 */
package unnamed;

public final class LockFreeNode {
    public static final Object EMPTY = new Object();
    public static final long stateOffset;
    private static final long MASK = 0x3fffffffL;
    private static final long FROZEN = 1L << 60;
    private static final long CLOSED = 1L << 61;

    private final int capacity;
    private final boolean singleConsumer;
    private final Object[] slots;
    private volatile long state;
    private LockFreeNode next;

    public LockFreeNode(int capacity, boolean singleConsumer) {
        this.capacity = capacity;
        this.singleConsumer = singleConsumer;
        this.slots = new Object[capacity];
    }

    private static long head(long s) {
        return s & MASK;
    }

    private static long tail(long s) {
        return s >> 30 & MASK;
    }

    /** 0 when added, 1 when this segment is frozen (use next()), 2 when the queue is closed. */
    public synchronized int addTask(Object task) {
        long s = state;
        if ((s & CLOSED) != 0) {
            return 2;
        }
        if ((s & FROZEN) != 0) {
            return 1;
        }
        long head = head(s);
        long tail = tail(s);
        if ((tail - head & MASK) >= capacity) {
            freeze();
            return 1;
        }
        slots[(int) (tail % capacity)] = task;
        state = s & ~(MASK << 30) | (tail + 1 & MASK) << 30;
        return 0;
    }

    /** Closes the segment; false when it is frozen, so the close must go to next(). */
    public synchronized boolean close() {
        if ((state & CLOSED) != 0) {
            return true;
        }
        if ((state & FROZEN) != 0) {
            return false;
        }
        state |= CLOSED;
        return true;
    }

    /** The successor that holds this segment's tasks, freezing this one if it is not yet. */
    public synchronized LockFreeNode next() {
        freeze();
        return next;
    }

    /** The oldest task, null when there is none, or EMPTY when frozen (its tasks are in next()). */
    public synchronized Object removeFirst() {
        long s = state;
        if ((s & FROZEN) != 0) {
            return EMPTY;
        }
        long head = head(s);
        if (head == tail(s)) {
            return null;
        }
        int index = (int) (head % capacity);
        Object task = slots[index];
        slots[index] = null;
        state = s & ~MASK | (head + 1 & MASK);
        return task;
    }

    private void freeze() {
        long s = state;
        if ((s & FROZEN) != 0) {
            return;
        }
        long head = head(s);
        long size = tail(s) - head & MASK;
        LockFreeNode successor = new LockFreeNode(size >= capacity ? capacity * 2 : capacity, singleConsumer);
        for (long i = 0; i < size; i++) {
            successor.slots[(int) i] = slots[(int) ((head + i) % capacity)];
        }
        successor.state = size << 30 | s & CLOSED;
        next = successor;
        state = s | FROZEN;
    }

    static {
        try {
            stateOffset = UnsafeHolder.unsafe.objectFieldOffset(LockFreeNode.class.getDeclaredField("state"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
