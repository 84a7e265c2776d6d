// Stand-in for the cross-sell server behind https://examplestudio.example/api/apps_v2.json (not reachable): a local HTTPS server serving the list from apps_v2.json beside this file.
package com.examplestudio.crosssell;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, on this machine's port 443 (the URL's default port; needs root):
 * <ul>
 * <li>{@code GET /api/apps_v2.json}: the file stubs/com/examplestudio/crosssell/apps_v2.json,
 * {@code {"apps":[{title, subtitle, icon, packageName}, ...]}}, read on each request;</li>
 * <li>{@code GET /api/icon.png}: a plain 96x96 placeholder icon, the apps' icon URL.</li>
 * </ul>
 * The app keeps its fixed URL: {@link #start()} points the host name at this machine through the
 * JVM's own settings. {@code jdk.net.hosts.file} names the hosts file beside this file, mapping
 * examplestudio.example to 127.0.0.1; the JVM takes the setting when it first looks up a name, so
 * the test run gives it on the command line (-Djdk.net.hosts.file=stubs/com/examplestudio/crosssell/hosts);
 * start() sets it when the command line did not, which helps only before the first lookup. Without
 * the server the name still resolves, and the connection is refused.
 * {@code javax.net.ssl.trustStore} names a store holding the server's self-signed certificate for
 * examplestudio.example, made with keytool at the first start (the JDK's and, under Robolectric,
 * Conscrypt's default trust managers read it; OkHttp then runs on its Conscrypt platform). Paths
 * are relative to the working directory, the project's base directory under Maven. With these
 * settings no other host is found or trusted.
 */
public final class CrossSellServer {

    public static final String HOST = "examplestudio.example";
    public static final String URL = "https://" + HOST + "/api/apps_v2.json";

    private static final File DATA_FILE = new File("stubs/com/examplestudio/crosssell/apps_v2.json");
    private static final File DIR = new File("target/crosssell");
    private static final File HOSTS_FILE = new File("stubs/com/examplestudio/crosssell/hosts");
    private static final File KEY_STORE = new File(DIR, "server.p12");
    private static final File TRUST_STORE = new File(DIR, "trust.p12");
    private static final String PASSWORD = "crosssell";

    // Kept as a system property: under Robolectric each sandbox loads this class anew.
    private static final String STARTED = "crosssell.server.started";

    private CrossSellServer() {
    }

    /**
     * Applies the JVM settings (hosts file, trust store) and starts the server on its own daemon
     * threads. Later calls in the same JVM do nothing.
     */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        DIR.mkdirs();
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.setProperty("jdk.net.hosts.file", HOSTS_FILE.getAbsolutePath());
        }

        if (!KEY_STORE.exists()) {
            makeCertificate();
        }
        System.setProperty("javax.net.ssl.trustStore", TRUST_STORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.createContext("/api/apps_v2.json", exchange ->
                send(exchange, "application/json", Files.readAllBytes(DATA_FILE.toPath())));
        byte[] icon = icon();
        server.createContext("/api/icon.png", exchange -> send(exchange, "image/png", icon));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "cross-sell-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty(STARTED, "true");
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A key pair with a self-signed certificate for HOST, and a trust store holding that certificate. */
    private static void makeCertificate() throws IOException, GeneralSecurityException {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair",
                "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                "-storetype", "PKCS12", "-keystore", KEY_STORE.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(HOST, loadKeyStore().getCertificate(HOST));
        try (OutputStream out = new FileOutputStream(TRUST_STORE)) {
            trust.store(out, PASSWORD.toCharArray());
        }
    }

    private static KeyStore loadKeyStore() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        return keyStore;
    }

    private static SSLContext serverContext() throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(loadKeyStore(), PASSWORD.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, which the JDK's own TLS
        // cannot start beside (its EC setup fails on Conscrypt's EC parameters).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x42A5F5));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
