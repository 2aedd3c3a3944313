// Stands in for the consent provider's HTTPS server (cmp.consent-provider.example), which cannot be
// reached from here. The consent code keeps its https://cmp.consent-provider.example/... URLs: the JVM
// maps that host to this machine (-Djdk.net.hosts.file=scripts/hosts) and trusts this server's
// certificate (-Djavax.net.ssl.trustStore=<build dir>/consent-server.p12, made by the build). It
// serves the apps list, the vendor list version, the visit page and the background-colour JSON named
// by the consent page, as set by whoever starts it, and records the visits it receives.
package com.dordano.sibbocmp2.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ConsentProviderServer {

    public static final String APPS_PATH = "/v2.2/wl/apps/apps.json";
    public static final String VENDOR_LIST_PATH = "/v2.2/vendor-list-app/vendor-list.json";
    public static final String VISIT_PATH = "/v2.2/iframe.html";
    /** The JSON that the consent page's second script names (src/main/assets/web/src/index.html). */
    public static final String SETTINGS_PATH = "/v2.2/wl/xabarin/settings.json";

    private final HttpsServer server;
    private final Set<String> enabledPackages = ConcurrentHashMap.newKeySet();
    private volatile Integer vendorListVersion;
    private volatile String backgroundColor;
    private final List<String> visits = new CopyOnWriteArrayList<>();

    private ConsentProviderServer(HttpsServer server) {
        this.server = server;
    }

    /** Port 443 with the key store the JVM trusts (javax.net.ssl.trustStore and its password). */
    public static ConsentProviderServer start() throws Exception {
        return start(443, System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray());
    }

    public static ConsentProviderServer start(int port, String keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ConsentProviderServer consentServer = new ConsentProviderServer(https);
        https.createContext("/", consentServer::handle);
        https.start();
        return consentServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The packages enabled from now on; the apps list holds the MD5 digest of each name. */
    public void setApps(String... packageNames) {
        enabledPackages.clear();
        enabledPackages.addAll(List.of(packageNames));
    }

    /** Null answers the vendor list with 404. */
    public void setVendorListVersion(Integer version) {
        vendorListVersion = version;
    }

    /** Null answers the settings JSON with 404. */
    public void setBackgroundColor(String color) {
        backgroundColor = color;
    }

    /** The query of each visit received ({deviceId}_{ddMMyyyy}), oldest first. */
    public List<String> visits() {
        return new ArrayList<>(visits);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals(APPS_PATH)) {
            JsonObject apps = new JsonObject();
            apps.add("apps", new Gson().toJsonTree(enabledPackages.stream().map(ConsentProviderServer::md5).toArray()));
            body = apps.toString();
        } else if (path.equals(VENDOR_LIST_PATH) && vendorListVersion != null) {
            JsonObject list = new JsonObject();
            list.addProperty("vendorListVersion", vendorListVersion);
            body = list.toString();
        } else if (path.equals(VISIT_PATH)) {
            visits.add(exchange.getRequestURI().getRawQuery());
            body = "<html></html>";
        } else if (path.equals(SETTINGS_PATH) && backgroundColor != null) {
            JsonObject settings = new JsonObject();
            settings.addProperty("backgroundColor", backgroundColor);
            body = settings.toString();
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        // The consent page (another origin) reads the vendor list too.
        exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
