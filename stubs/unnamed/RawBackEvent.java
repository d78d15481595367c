/*
 * Stand-in for the platform's raw back-gesture event that BackEvent copies.
 */
package unnamed;

public class RawBackEvent {
    public float touchX;
    public float touchY;
    public float progress;
    public int swipeEdge;
    public long frameTimeMillis;
}
