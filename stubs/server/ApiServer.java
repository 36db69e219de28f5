// Stand-in for the app's server at api.sample-apps.example, which can't be had here. It listens on
// 127.0.0.1:80 and, with TLS, on 127.0.0.1:443 (stubs/hosts points the name there; the build makes its key,
// target/server.p12, which the tests trust) and does the server's work on the data it is given:
// cric/app.php lists its channels, all/app.php its apps of the account "tag" but the asking app "pid",
// ads/user.php records the device it is sent (over TLS only: it carries the push token), and any other
// path is a file of its folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public final JSONArray channels;
    public final JSONArray apps;
    /** What ads/user.php recorded, by deviceID: its parameters (tag add or update, token, package, account, status). */
    public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    private final File folder;
    private HttpServer http;
    private HttpsServer https;

    public ApiServer(JSONArray channels, JSONArray apps, File folder) {
        this.channels = channels;
        this.apps = apps;
        this.folder = folder;
    }

    /** The server with the sample data of stubs/sample-data.json, serving the files of stubs/. */
    public static ApiServer sample() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/sample-data.json").toPath()), StandardCharsets.UTF_8));
        return new ApiServer(data.getJSONArray("channels"), data.getJSONArray("apps"), new File("stubs"));
    }

    public void start() throws IOException, GeneralSecurityException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/server.p12")) {
            key.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    respond(exchange);
                }
            });
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        int status = 200;
        byte[] body;
        try {
            if (path.equals("/android_app/cric/app.php")) {
                body = new JSONObject().put("channelslinks", channels).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/android_app/all/app.php")) {
                JSONArray data = new JSONArray();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    if (app.getString("account").equals(query.get("tag")) && !app.getString("package_name").equals(query.get("pid"))) {
                        data.put(app);
                    }
                }
                body = new JSONObject().put("status", "200").put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/android_app/ads/user.php") && exchange instanceof HttpsExchange) {
                devices.put(query.get("deviceID"), query);
                body = new JSONObject().put("status", "200").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(folder, path);
                status = file.isFile() ? 200 : 404;
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            }
        } catch (JSONException e) {
            status = 500;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
