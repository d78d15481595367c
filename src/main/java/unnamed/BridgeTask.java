/*
 * Task posted to the web view; kind 1 reloads it into what the bridge's local server now serves.
 */
package unnamed;

public final class BridgeTask implements Runnable {
    public final Bridge bridge;
    public final byte kind;

    public BridgeTask(Bridge bridge, byte kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void run() {
        bridge.webView.loadUrl(bridge.localServer.hostingUrl);
    }
}
