// Stand-in replacement for the app's backend (REST hosts, file host, Places, websocket), for tests
// and local runs. Keeps all state in memory; HTTPS on 127.0.0.1:443, wss on 127.0.0.2:443.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Every REST/file host the app reaches; all are served by the one HTTPS listener. */
    static final String[] HOSTS = {"uas.api.backend.example", "uds.api.backend.example", "ups.api.backend.example",
            "uis.api.backend.example", "uls.api.backend.example", "ucdns.api.backend.example", "api-jwt.example",
            "maps.googleapis.com", Media.FILE_HOST};
    static final String WSS_HOST = "wss.api.backend.example";
    static final String PASSWORD = "changeit";

    private static StubServer running;

    final Api api = new Api();
    private HttpsServer https;
    private Wss wss;
    private ExecutorService pool;

    /** Starts the server once (certificates first, so clients can trust it); later calls return it. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        try {
            File dir = new File(System.getProperty("stubs.certs", "target/stub-certs"));
            ensureCerts(dir);
            SSLContext ssl = sslContext(new File(dir, "keystore.p12"));
            StubServer s = new StubServer();
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-https"); t.setDaemon(true); return t; });
            s.https = HttpsServer.create(new InetSocketAddress(hostIp("uds.api.backend.example", "127.0.0.1"), 443), 64);
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.https.setExecutor(s.pool);
            s.https.createContext("/", s::handle);
            s.https.start();
            s.wss = new Wss(s.api, new InetSocketAddress(hostIp(WSS_HOST, "127.0.0.2"), 443), ssl);
            s.wss.startAndWait();
            running = s;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** The loopback address that the JVM's hosts file (-Djdk.net.hosts.file) gives a name, to bind to it. */
    static String hostIp(String name, String fallback) {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) return fallback;
        try {
            for (String line : java.nio.file.Files.readAllLines(new File(file).toPath())) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length > 1 && java.util.Arrays.asList(parts).subList(1, parts.length).contains(name)) return parts[0];
            }
        } catch (java.io.IOException ignored) {
        }
        return fallback;
    }

    public synchronized void stop() {
        https.stop(0);
        try { wss.stop(1000); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
        pool.shutdownNow();
        synchronized (StubServer.class) { if (running == this) running = null; }
    }

    // ---- test-only helpers ----
    /** Verification code last sent to this phone (as printed), or null. */
    public String lastCode(String phone) { return api.lastCode(phone); }
    /** objectID of the user with this phone, or null. */
    public String userId(String phone) { return api.userIdByPhone(phone); }
    /** Adds coins to a user's balance (tests stand in for a paid coin pack). */
    public void giveCoins(String objectID, int coins) { api.giveCoins(objectID, coins); }
    public int balance(String objectID) { return api.balance(objectID); }
    /** Websocket frames kept for a user who is not connected, as JSON text. */
    public List<String> queued(String objectID) { return wss.queued(objectID); }
    private volatile String failNext;
    /** The next request that starts with this (e.g. "GET /api/v1/groups?q=") gets a 503, as from a backend down for a moment. */
    public void failNext(String request) { failNext = request; }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub backend on https://127.0.0.1:443 and wss://127.0.0.2:443; certificates in "
                + new File(System.getProperty("stubs.certs", "target/stub-certs")).getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----
    private void handle(HttpExchange ex) throws IOException {
        Api.Resp r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String request = ex.getRequestMethod() + " " + ex.getRequestURI();
            if (failNext != null && request.startsWith(failNext)) {
                failNext = null;
                r = Api.error(503, "Service Unavailable", "down for a moment");
            } else r = api.handle(ex.getRequestMethod(), host == null ? "" : host, ex.getRequestURI().getPath(), query,
                    ex.getRequestHeaders(), body);
        } catch (Exception e) {
            e.printStackTrace();
            r = Api.error(500, "server error", String.valueOf(e));
        }
        r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
        ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
        if (!head && r.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
        ex.close();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---- certificates ----
    /** Makes keystore.p12 (key + self-signed cert for every host name) and truststore.jks if absent. */
    static synchronized void ensureCerts(File dir) throws Exception {
        File ks = new File(dir, "keystore.p12"), ts = new File(dir, "truststore.jks"), pem = new File(dir, "stub.pem");
        if (ks.exists() && ts.exists()) return;
        dir.mkdirs();
        ks.delete(); ts.delete();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,ip:127.0.0.2,dns:localhost,dns:" + WSS_HOST);
        for (String h : HOSTS) san.append(",dns:").append(h);
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub backend", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        run(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.getPath(), "-storepass", PASSWORD,
                "-file", pem.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", pem.getPath(), "-storetype", "JKS",
                "-keystore", ts.getPath(), "-storepass", PASSWORD);
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(String.join(" ", List.of(cmd).subList(0, 2)) + " failed: " + out);
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
