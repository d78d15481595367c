/*
 * Serves bundles over HTTP from a loopback server and checks what LiveUpdate stores, chooses and
 * rolls back. @Before makes a fresh RSA key pair, gives its public key and a 1000 ms ready timeout
 * to the host, and builds a one-entry zip. The server answers from the files map and returns 404
 * for any other path. The download helpers sign bytes of the caller's choice, so the checksum and
 * the signature can each be made wrong on their own.
 */
package ru.talralix.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talralix.capacitor.example.PluginHost;

/** LiveUpdate's bundles from a server on this machine, their checks, and the ready timeout. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdateTest {
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private KeyPair keys;
    private JSONObject settings;
    private PluginHost host;
    private File bundles;

    @Before
    public void start() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        settings = new JSONObject().put("LiveUpdate", new JSONObject().put("readyTimeout", 1000)
                .put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
        host = new PluginHost(settings);
        bundles = new File(host.activity.getFilesDir(), "bundles");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>hi</p>".getBytes());
        }
        files.put("/bundle.zip", zip.toByteArray());
        files.put("/page.html", "<p>hi</p>".getBytes());
        // Port 0 picks a free port, which download reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends a 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Signs the signed bytes rather than the served body, so other bytes produce a signature the
     * plugin must refuse.
     */
    private String download(String id, String path, String checksum, byte[] signed) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(signed);
        JSONObject args = new JSONObject().put("bundleId", id).put("checksum", checksum)
                .put("url", "http://localhost:" + server.getAddress().getPort() + path)
                .put("signature", Base64.getEncoder().encodeToString(signer.sign()));
        return host.step("LiveUpdate.downloadBundle " + args);
    }

    private String download(String id, String path) throws Exception {
        // An unserved path falls back to an empty body, but the 404 is still reported first,
        // because the status is checked before the checksum.
        byte[] body = files.getOrDefault(path, new byte[0]);
        return download(id, path, sha256(body), body);
    }

    private static String sha256(byte[] body) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body));
    }

    @Test
    public void downloadAndChooseNextBundle() throws Exception {
        assertEquals("resolved {}", download("b1", "/bundle.zip"));
        assertTrue(new File(bundles, "b1/index.html").isFile());
        assertEquals("resolved {\"bundleId\":null}", host.step("LiveUpdate.getNextBundle"));
        assertEquals("resolved {}", host.step("LiveUpdate.setNextBundle {\"bundleId\":\"b1\"}"));
        // A second host reads the value that the first one saved, so the next bundle survives a
        // new plugin instance.
        assertEquals("resolved {\"bundleId\":\"b1\"}", new PluginHost(settings).step("LiveUpdate.getNextBundle"));
        assertEquals("resolved {}", host.step("LiveUpdate.reset"));
        assertEquals("resolved {\"bundleId\":null}", host.step("LiveUpdate.getNextBundle"));
    }

    @Test
    public void reloadIntoNextBundleThenReadyPrunes() throws Exception {
        download("b1", "/bundle.zip");
        download("b2", "/bundle.zip");
        host.step("LiveUpdate.setNextBundle {\"bundleId\":\"b1\"}");
        assertEquals("resolved {}", host.step("LiveUpdate.reload"));
        assertEquals("resolved {\"bundleId\":\"b1\"}", host.step("LiveUpdate.getCurrentBundle"));
        assertEquals("resolved {\"currentBundleId\":\"b1\",\"previousBundleId\":null,\"rollback\":false}",
                host.step("LiveUpdate.ready"));
        // Ready after reloading into b1 removes the other downloaded bundle, b2.
        assertFalse(new File(bundles, "b2").exists());

        host.step("LiveUpdate.reset");
        host.step("LiveUpdate.reload");
        assertEquals("resolved {\"bundleId\":null}", host.step("LiveUpdate.getCurrentBundle"));
        assertEquals("resolved {\"currentBundleId\":null,\"previousBundleId\":\"b1\",\"rollback\":false}",
                host.step("LiveUpdate.ready"));
        // After a reset and reload the built-in assets are served, b1 becomes the previous bundle,
        // and ready leaves no bundles.
        assertEquals(0, bundles.list().length);
    }

    @Test
    public void rejectsBadDownloadsAndUnknownBundles() throws Exception {
        assertEquals("rejected bundleId, url, checksum and signature are required.",
                host.step("LiveUpdate.downloadBundle {\"bundleId\":\"b\"}"));
        assertEquals("rejected Download failed with HTTP 404", download("b", "/missing.zip"));
        // "00" can never equal a 64-character hex digest.
        assertEquals("rejected Checksum mismatch", download("b", "/bundle.zip", "00", files.get("/bundle.zip")));
        assertEquals("rejected Signature verification failed",
                download("b", "/bundle.zip", sha256(files.get("/bundle.zip")), new byte[] {1}));
        // An HTML page unzips to no entries.
        assertEquals("rejected Bundle is not a zip archive", download("b", "/page.html"));
        // None of the failed downloads left a bundle or staging directory behind.
        assertFalse(bundles.exists() && bundles.list().length > 0);
        assertEquals("rejected Bundle b has not been downloaded", host.step("LiveUpdate.setNextBundle {\"bundleId\":\"b\"}"));
    }

    @Test
    public void readyTimeoutPausesWhileStopped() throws Exception {
        download("b1", "/bundle.zip");
        host.step("LiveUpdate.setNextBundle {\"bundleId\":\"b1\"}");
        host.step("LiveUpdate.reload");
        String served = host.bridge.localServer.basePath;
        // Of the 1000 ms timeout, 600 ms pass before stop, leaving 400 ms; the 2000 ms while
        // stopped do not count. After start, 300 ms is still short of 400, so the bundle is still
        // served, and at 500 ms the timeout has fired.
        host.step("wait 600");
        host.step("stop");
        host.step("wait 2000");
        host.step("start");
        host.step("wait 300");
        assertEquals(served, host.bridge.localServer.basePath);
        host.step("wait 200");
        assertEquals("public", host.bridge.localServer.basePath);
        assertEquals("resolved {\"currentBundleId\":null,\"previousBundleId\":null,\"rollback\":true}",
                host.step("LiveUpdate.ready"));
        assertEquals("resolved {\"bundleId\":null}", host.step("LiveUpdate.getNextBundle"));
    }
}
