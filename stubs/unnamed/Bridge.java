/*
 * Stand-in for Capacitor's Bridge: holds the app's web view and the local server that serves the
 * web assets, either the built-in "public" assets or a folder on disk.
 */
package unnamed;

import android.webkit.WebView;

public class Bridge {
    public final WebView webView;
    public final LocalServer localServer = new LocalServer();

    public Bridge(WebView webView) {
        this.webView = webView;
        localServer.createHostingDetails();
    }

    // Serves the given folder from now on and reloads the web view into it.
    public void setServerBasePath(String path) {
        localServer.isAsset = false;
        localServer.basePath = path;
        localServer.createHostingDetails();
        webView.post(new BridgeTask(this, (byte) 1));
    }

    public static class LocalServer {
        public String basePath = "public";
        public boolean isAsset = true;
        // The page the web view loads for what is served now.
        public String hostingUrl;

        public void createHostingDetails() {
            hostingUrl = (isAsset ? "file:///android_asset/" : "file://") + basePath + "/index.html";
        }
    }
}
