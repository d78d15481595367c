/*
 * Task posted on LiveUpdater's handler; kind 6 is the ready timeout firing.
 */
package unnamed;

public final class TimeoutTask implements Runnable {
    public final LiveUpdater updater;
    public final byte kind;

    public TimeoutTask(LiveUpdater updater, byte kind) {
        this.updater = updater;
        this.kind = kind;
    }

    @Override
    public void run() {
        updater.onReadyTimeout();
    }
}
