/*
 * Storage, downloads and the ready timeout behind LiveUpdatePlugin. Bundles are unpacked into
 * bundlesDir/<bundleId> only after their SHA-256 checksum and SHA256withRSA signature check out;
 * the next bundle id is kept in the "SamiLiveUpdate" preferences. The timeout fields are changed
 * while holding this object's monitor. When the ready timeout fires, the new bundle is taken to
 * have failed: the built-in assets are served again and ready() reports the rollback once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class LiveUpdater {
    public final Plugin plugin;
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final File bundlesDir;
    /**
     * Set outside this class; startReadyTimeout reads it to choose between posting the timeout now
     * and keeping it for later.
     */
    public boolean stopped;
    /**
     * startReadyTimeout sets exactly one of remaining and deadline: remaining holds the whole
     * timeout while the app is stopped, and deadline holds the uptime at which the posted timeout
     * fires. onReadyTimeout clears both.
     */
    public Long remaining;
    public Long deadline;
    /**
     * Set by onReadyTimeout and never cleared in this class; volatile so a read made without the
     * monitor sees the change.
     */
    public volatile boolean rollback;
    private final String publicKey;
    private final int readyTimeout;
    private final SharedPreferences prefs;

    public LiveUpdater(Plugin plugin, String publicKey, int readyTimeout) {
        this.plugin = plugin;
        this.context = plugin.getContext();
        this.publicKey = publicKey;
        this.readyTimeout = readyTimeout;
        // The directory is not created here; the first unzip creates it through mkdirs.
        this.bundlesDir = new File(context.getFilesDir(), "bundles");
        this.prefs = context.getSharedPreferences("SamiLiveUpdate", Context.MODE_PRIVATE);
    }

    public void download(String bundleId, String url, String checksum, String signature) throws Exception {
        byte[] data;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails before the body is read, for example "Download
            // failed with HTTP 404".
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download failed with HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                data = in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }

        // Two lowercase hex digits per byte give 64 characters; the comparison ignores case, so an
        // uppercase checksum also matches.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equalsIgnoreCase(checksum)) {
            throw new GeneralSecurityException("Checksum mismatch");
        }
        // The checksum is checked before the key, so a wrong checksum is reported even when no key
        // is configured.
        if (publicKey == null) {
            throw new GeneralSecurityException("No publicKey is configured to verify the signature");
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // The key is the Base64 text of an X.509-encoded RSA public key, and the signature covers
        // the raw zip bytes, not the unpacked files.
        verifier.initVerify(KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
        verifier.update(data);
        if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
            throw new GeneralSecurityException("Signature verification failed");
        }

        // Unpacked beside the bundles first, so a failure leaves no partial bundle behind.
        File staging = new File(bundlesDir, "." + bundleId + ".partial");
        // Clears what an earlier failed attempt may have left under the same staging name.
        deleteRecursively(staging);
        try {
            unzip(data, staging);
            File target = new File(bundlesDir, bundleId);
            // A bundle already stored under this id is replaced.
            deleteRecursively(target);
            if (!staging.renameTo(target)) {
                throw new IOException("Could not store bundle " + bundleId);
            }
        } finally {
            // After a successful rename the staging path no longer exists, so this removes
            // nothing; after a failure it removes the partial files.
            deleteRecursively(staging);
        }
    }

    private static void unzip(byte[] data, File dir) throws IOException {
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            // entries counts every entry, including directory entries.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                File file = new File(dir, entry.getName());
                // The separator is appended so that an entry like "../x", or one that resolves to
                // the directory itself, fails the prefix test.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Bundle entry outside the bundle: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Zips may omit directory entries, so the parent directories are made for each
                // file.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    zip.transferTo(out);
                }
            }
        }
        // ZipInputStream returns no entries for data that is not a zip, such as an HTML page,
        // instead of throwing.
        if (entries == 0) {
            throw new IOException("Bundle is not a zip archive");
        }
    }

    public String getNextBundle() {
        return prefs.getString("next", null);
    }

    /** Null clears the next bundle; any other id must name a downloaded bundle. */
    public void setNextBundle(String bundleId) {
        if (bundleId != null && !new File(bundlesDir, bundleId).isDirectory()) {
            throw new IllegalArgumentException("Bundle " + bundleId + " has not been downloaded");
        }
        // A null value removes the key. commit writes synchronously and returns false on failure,
        // which is turned into an exception.
        if (!prefs.edit().putString("next", bundleId).commit()) {
            throw new IllegalStateException("The next bundle could not be saved");
        }
    }

    public synchronized void startReadyTimeout() {
        // A timeout of zero or less turns the ready timeout off.
        if (readyTimeout <= 0) {
            return;
        }
        // Drops every callback and message on this handler, so an earlier timeout cannot also
        // fire.
        handler.removeCallbacksAndMessages(null);
        if (stopped) {
            // handleOnStart posts the whole timeout when the app comes back.
            deadline = null;
            remaining = (long) readyTimeout;
        } else {
            remaining = null;
            // With readyTimeout 1000 posted at uptime 5000, deadline is 6000.
            deadline = SystemClock.uptimeMillis() + readyTimeout;
            handler.postDelayed(new TimeoutTask(this, (byte) 6), readyTimeout);
        }
    }

    /**
     * Runs on the main looper through TimeoutTask.
     */
    synchronized void onReadyTimeout() {
        deadline = null;
        remaining = null;
        rollback = true;
        prefs.edit().remove("next").commit();
        Bridge bridge = plugin.getBridge();
        bridge.localServer.isAsset = true;
        bridge.localServer.basePath = "public";
        // Hosting details are rebuilt before the reload is posted, so BridgeTask loads the
        // built-in assets' URL.
        bridge.localServer.createHostingDetails();
        bridge.webView.post(new BridgeTask(bridge, (byte) 1));
    }

    /**
     * listFiles gives null for a plain file or a missing path, and delete's result is ignored, so
     * a missing path is a no-op.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
