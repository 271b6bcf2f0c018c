/*
 * Test harness shared by the suites. A static initializer makes a self-signed certificate,
 * installs it as the process-wide trust and starts one handler on both ports. Tests register
 * pages, redirects and videos in static maps that the handler reads on each request. start resets
 * the fragment singletons, empties the download folder and builds the activity, while idle and
 * waitUntil pump the main looper so callbacks from background tasks get delivered.
 */
package com.miribex.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.miribex.video.activity.MainActivity;
import com.miribex.video.fragment.FragmentDownloaded;
import com.miribex.video.fragment.FragmentHome;
import com.miribex.video.fragment.FragmentSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's host for the tests: MainActivity under Robolectric, and the sites' pages and videos
 * served on 127.0.0.1, over http on port 80 and https on 443 (src/test/resources/hosts points the
 * resolvers' fixed hosts here).
 */
public final class Host {
    public static final String WEB = "http://127.0.0.1";
    /**
     * Response bodies keyed by request path; the server's pool threads read these while tests
     * write them.
     */
    static final Map<String, byte[]> PAGES = new ConcurrentHashMap<>();
    /**
     * Paths that answer 302 to the given address; checked before PAGES.
     */
    static final Map<String, String> REDIRECTS = new ConcurrentHashMap<>();
    /** When set, each video stops halfway until it opens. */
    static volatile CountDownLatch gate;

    static {
        try {
            File keys = File.createTempFile("tls", ".p12");
            // Removed so keytool creates the keystore itself rather than finding an empty file
            // there.
            keys.delete();
            // The SAN names cover the fixed https hosts the resolvers reach, so hostname checks
            // pass against this one certificate.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keyalg", "RSA", "-alias", "web", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,dns:twsaver.com,dns:video.twimg.com,dns:instagram.fbcdn.net,dns:video.fbcdn.net",
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret")
                    .inheritIO().start();
            assertTrue(keytool.waitFor() == 0);
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new FileInputStream(keys), "secret".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(store, "secret".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            // The same store serves as trust store, so clients trust the server's self-signed
            // certificate.
            tmf.init(store);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            SSLContext.setDefault(tls);
            // HttpsURLConnection keeps its own default factory, so it is set as well as the
            // SSLContext default.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", Host::answer);
                // A cached pool, so a response held at the gate doesn't block other requests.
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        } catch (Exception e) {
            // Fails class loading, so every test using Host errors out rather than running without
            // a server.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = PAGES.get(path);
        // A redirect wins even when a body exists for the same path.
        if (REDIRECTS.containsKey(path)) {
            exchange.getResponseHeaders().set("Location", REDIRECTS.get(path));
            exchange.sendResponseHeaders(302, -1);
        } else if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "text/html");
            // The full length is declared before the first half is sent, so the client knows the
            // total while the body is still coming.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            // For 8192 bytes, 4096 are sent and flushed before the gate is checked.
            out.write(body, 0, body.length / 2);
            out.flush();
            try {
                // Read once into a local, so the check and the await see the same latch even if a
                // test clears gate meanwhile.
                CountDownLatch wait = gate;
                if (wait != null && path.endsWith(".mp4")) wait.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
        }
        exchange.close();
    }

    public static void page(String path, String html) {
        PAGES.put(path, html.getBytes());
    }

    /** Serves a video of the given size at path and returns its bytes. */
    public static byte[] video(String path, int size) {
        byte[] bytes = new byte[size];
        // Bytes depend on the index and the path length; for /auto.mp4 (length 9) they start 9,
        // 40, 71.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + path.length());
        PAGES.put(path, bytes);
        return bytes;
    }

    /** The download folder, emptied; Environment's external storage is pinned to its parent. */
    public static File folder() throws Exception {
        File folder = new File(FragmentDownloaded.PATH);
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        folder.mkdirs();
        for (File f : folder.listFiles()) f.delete();
        return folder;
    }

    /** Starts the app as a user who allows storage access, with the download folder empty. */
    public static MainActivity start() throws Exception {
        // getInstance caches fragments in these statics, so they are cleared to build fresh ones
        // for this activity.
        FragmentHome.self = null;
        FragmentDownloaded.self = null;
        FragmentSetting.self = null;
        folder();
        // Granted before setup, so the activity starts with storage access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first delivers main-thread callbacks from background work before the
            // condition is checked. The 20 ms sleep gives server and task threads time to run.
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The only file in the download folder, once there is one. */
    public static byte[] saved() throws Exception {
        File[] files = new File(FragmentDownloaded.PATH).listFiles();
        assertTrue(files.length == 1);
        return Files.readAllBytes(files[0].toPath());
    }
}
