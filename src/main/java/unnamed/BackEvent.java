/*
 * Immutable copy of one back-gesture event, taking touch position, progress, swipe edge and frame
 * time from a RawBackEvent at construction; toString prints all five values.
 */
package unnamed;

public final class BackEvent {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;
    public final long frameTimeMillis;

    public BackEvent(RawBackEvent rawBackEvent) {
        // Calling getClass() makes a null argument fail at once with a NullPointerException before
        // any field is read.
        rawBackEvent.getClass();
        this.touchX = rawBackEvent.touchX;
        this.touchY = rawBackEvent.touchY;
        this.progress = rawBackEvent.progress;
        this.swipeEdge = rawBackEvent.swipeEdge;
        this.frameTimeMillis = rawBackEvent.frameTimeMillis;
    }

    @Override
    public final String toString() {
        return "BackEventCompat(touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + ", frameTimeMillis=" + this.frameTimeMillis + ")";
    }
}
