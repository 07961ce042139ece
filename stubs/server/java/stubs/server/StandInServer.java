/*
 * Stand-in for the app's servers: the *.example hosts that the code's URLs name cannot be had, so
 * this one server on the JDK's com.sun.net.httpserver answers them all. It listens on the ports the
 * URLs use (80, 8080, 8099, and https on 443 with the self-signed certificate that
 * stubs/server/tls.sh makes at build time), routes by host and path, and does the work from each
 * request and its data folder stubs/server/data/ (see ContentRoutes, UploadRoutes, MapRoutes,
 * AdRoutes). The JVM reaches it through -Djdk.net.hosts.file (the build writes stubs/server/hosts with this checkout's loopback address into target/stand-in-tls/hosts).
 *
 * Settings (system properties): stubs.server.data (data folder), stubs.server.uploads (where uploads
 * are stored), stubs.server.keystore (the https key; default: server.p12 beside the trust store).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request: its host, path and query, and the answer. */
    static final class Req {
        final HttpExchange ex;
        final String host, path;
        Req(HttpExchange ex) {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h.toLowerCase();
            this.host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
            this.path = ex.getRequestURI().getRawPath();
        }
        String q(String name) { return q(name, StandardCharsets.UTF_8); }
        /** A query parameter decoded with the given charset (the uploads send Latin-1), or null. */
        String q(String name, Charset cs) {
            String raw = ex.getRequestURI().getRawQuery();
            if (raw == null) return null;
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0 && pair.substring(0, i).equals(name)) {
                    return URLDecoder.decode(pair.substring(i + 1), cs);
                }
            }
            return null;
        }
        byte[] body() throws IOException { return ex.getRequestBody().readAllBytes(); }
        void send(int status, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
            log(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + status + " (" + body.length + " bytes)");
        }
        void text(int status, String s) throws IOException {
            send(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler { void handle(Req r) throws IOException; }

    private static final List<Object[]> ROUTES = new ArrayList<>();
    private static boolean started;
    static File data, uploads;

    /** Adds a route: any of the hosts, a path starting with the prefix. */
    static void route(String hosts, String pathPrefix, Handler h) {
        ROUTES.add(new Object[] {Arrays.asList(hosts.split(" ")), pathPrefix, h});
    }

    /** Starts the server once per JVM (Robolectric may load this class more than once). */
    public static synchronized void start() {
        if (started || System.getProperty("stubs.server.started") != null) return;
        try {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            data = new File(System.getProperty("stubs.server.data", "stubs/server/data")).getAbsoluteFile();
            uploads = new File(System.getProperty("stubs.server.uploads", "target/stand-in-uploads")).getAbsoluteFile();
            ContentRoutes.register();
            UploadRoutes.register();
            MapRoutes.register();
            AdRoutes.register();
            String address = address();
            for (int port : new int[] {80, 8080, 8099}) {
                serve(HttpServer.create(new InetSocketAddress(address, port), 50));
            }
            File key = keystore();
            if (key.isFile()) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl(key)));
                serve(https);
            } else {
                log("no https on 443: " + key + " is missing (bash stubs/server/tls.sh target/stand-in-tls)");
            }
            started = true;
            System.setProperty("stubs.server.started", "true");
            log("data " + data + ", uploads stored under " + uploads);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        log("running; stop with Ctrl-C");
        Thread.currentThread().join();
    }

    /** Where the hosts setting points the app's hosts (the build's target/stand-in-tls/hosts), else 127.0.0.1. */
    private static String address() {
        try {
            return java.net.InetAddress.getByName("provider.example").getHostAddress();
        } catch (IOException e) {
            return "127.0.0.1";
        }
    }

    private static File keystore() {
        String k = System.getProperty("stubs.server.keystore");
        if (k != null) return new File(k);
        String trust = System.getProperty("javax.net.ssl.trustStore");
        return trust != null ? new File(new File(trust).getParentFile(), "server.p12")
                : new File("target/stand-in-tls/server.p12");
    }

    private static SSLContext ssl(File key) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // builds the JDK's TLS tables now: started before the Robolectric sandbox (the start command), the
        // server would otherwise build them at its first handshake, when Conscrypt is the first provider
        ctx.createSSLEngine();
        return ctx;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", ex -> {
            Req r = new Req(ex);
            try {
                for (Object[] route : ROUTES) {
                    if (((List<?>) route[0]).contains(r.host) && r.path.startsWith((String) route[1])) {
                        ((Handler) route[2]).handle(r);
                        return;
                    }
                }
                r.text(404, "no such resource: " + r.host + r.path);
            } catch (Exception e) {
                e.printStackTrace();
                r.text(500, "stand-in server error: " + e);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    static void log(String s) { System.out.println("[stand-in server] " + s); }

    // ---- data helpers shared by the routes ----

    /** The folder of a destination: data/<name>, else src/main/content/<name>; null if none. */
    static File destination(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) return null;
        for (File root : new File[] {data, new File("src/main/content").getAbsoluteFile()}) {
            File f = new File(root, name);
            if (new File(f, "main.tlc").isFile()) return f;
        }
        return null;
    }

    /** Reads a .tlc file the way the app does: key=value lines, each item closed by NEXT=NEXT. */
    static List<Map<String, String>> tlc(File f) throws IOException {
        return tlc(Files.readString(f.toPath(), StandardCharsets.UTF_8));
    }

    static List<Map<String, String>> tlc(String text) {
        List<Map<String, String>> items = new ArrayList<>();
        Map<String, String> item = new LinkedHashMap<>();
        for (String line : text.split("\n")) {
            line = line.trim();
            int i = line.indexOf('=');
            if (line.startsWith(";") || i < 0) continue;
            String key = line.substring(0, i).trim(), value = line.substring(i + 1).trim();
            if (key.equals("NEXT")) {
                if (!item.isEmpty()) items.add(item);
                item = new LinkedHashMap<>();
            } else {
                item.put(key, value);
            }
        }
        return items;
    }

    static String toTlc(Map<String, String> item) {
        StringBuilder sb = new StringBuilder();
        item.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
        return sb.append("NEXT=NEXT\n").toString();
    }

    /** Stores an upload under uploads/<kind>/<n>/ and returns that folder. */
    static synchronized File store(String kind, String fields, String fileName, byte[] file) throws IOException {
        File dir = new File(uploads, kind);
        int n = 1;
        while (new File(dir, String.valueOf(n)).exists()) n++;
        dir = new File(dir, String.valueOf(n));
        dir.mkdirs();
        Files.writeString(new File(dir, "fields.txt").toPath(), fields, StandardCharsets.UTF_8);
        if (file != null) Files.write(new File(dir, fileName).toPath(), file);
        log("stored " + kind + " upload in " + dir);
        return dir;
    }
}
