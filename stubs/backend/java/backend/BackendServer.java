// Stand-in for the app's web backend (app.example and karatsu-castle.jp, not reachable here): an
// HTTPS server on 127.0.0.1:443 serving stubs/backend/data.json and stubs/backend/files. The JVM
// reaches it under the real host names through -Djdk.net.hosts.file=stubs/backend/hosts and trusts
// its certificate through -Djavax.net.ssl.trustStore=stubs/backend/truststore.jks (see README).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final File BASE = new File(System.getProperty("backend.dir", "stubs/backend"));
    private static final Pattern SPOT = Pattern.compile("/app_sp/ar_spots/get_data/([^/]+)");
    private static final Pattern EXHIBIT = Pattern.compile("/app_sp/exhibits/get_data/master_exhibit_id:([^/]+)");
    private static final Pattern MOVIE = Pattern.compile("/app_sp/master_movies/get_data/([^/]+)");
    private static HttpsServer server;

    /** The served data; a test may change it, and every request reads it anew. */
    public static JsonObject data;

    private BackendServer() {
    }

    /** Starts the server once per JVM and (re)loads the data file. */
    public static synchronized void start() throws Exception {
        data = new JsonParser().parse(new String(Files.readAllBytes(new File(BASE, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(BASE, "keystore.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", new org.conscrypt.OpenSSLProvider());
        context.init(keyManagers.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            throw new IllegalStateException("127.0.0.1:443 is taken; only one backend may run", e);
        }
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JsonElement body = answer(path);
            if (body != null) {
                send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(BASE, path).getCanonicalFile();
            File files = new File(BASE, "files").getCanonicalFile();
            if (path.startsWith("/files/") && file.getPath().startsWith(files.getPath() + File.separator) && file.isFile()) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The JSON answer for an API path, or null when the path is no API or names an unknown id. */
    static synchronized JsonElement answer(String path) {
        JsonArray spots = data.getAsJsonArray("ar_spots");
        if (path.equals("/app_sp/android-version.json")) {
            return data.get("versioning");
        }
        if (path.equals("/app_sp/ar_spots/get_spot")) {
            JsonArray list = new JsonArray();
            for (JsonElement spot : spots) {
                // The list is a summary: image and filename come only with a spot's detail.
                JsonObject summary = new JsonObject();
                for (java.util.Map.Entry<String, JsonElement> field : spot.getAsJsonObject().entrySet()) {
                    if (!field.getKey().equals("image") && !field.getKey().equals("filename")) {
                        summary.add(field.getKey(), field.getValue());
                    }
                }
                list.add(summary);
            }
            JsonObject answer = lastModified(spots);
            answer.add("spots", list);
            return answer;
        }
        if (path.equals("/app_sp/ar_spots/get_last_modified/")) {
            return lastModified(spots);
        }
        Matcher matcher;
        if ((matcher = SPOT.matcher(path)).matches()) {
            return find(spots, matcher.group(1));
        }
        if ((matcher = EXHIBIT.matcher(path)).matches()) {
            return find(data.getAsJsonArray("exhibits"), matcher.group(1));
        }
        if ((matcher = MOVIE.matcher(path)).matches()) {
            return find(data.getAsJsonArray("movies"), matcher.group(1));
        }
        return null;
    }

    private static JsonObject lastModified(JsonArray records) {
        String newest = null;
        for (JsonElement record : records) {
            JsonElement date = record.getAsJsonObject().get("last_modified");
            if (date != null && (newest == null || date.getAsString().compareTo(newest) > 0)) {
                newest = date.getAsString();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("last_modified", newest);
        return answer;
    }

    private static JsonElement find(JsonArray records, String id) {
        for (JsonElement record : records) {
            if (id.equals(record.getAsJsonObject().get("id").getAsString())) {
                return record;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
