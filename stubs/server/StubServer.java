/*
 * Stand-in for padapp's server (Constants.BASE_URL), which can't be had here; see README.
 * JDK only, on loopback: java stubs/server/StubServer.java [port]   (default 8080)
 *   POST /Init/getConfig          the config: homeUrl is this server's home page, versionUpdate
 *                                 comes from version-update.json beside this file (${server} in it
 *                                 becomes this server's URL)
 *   POST /SmallClass/accessClass  logs the token and timetable_id it gets, and answers with them
 *   POST /SmallClass/leaveClass   the same
 *   POST /oauth/access-token      new tokens for a refresh token it issued (the first is printed)
 *   GET  /home.html, /detail.html the pages; GET *.apk, an APK file beside this file
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    static final Path DIR = Paths.get(System.getProperty("stub.dir", "stubs/server"));
    static final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        String first = UUID.randomUUID().toString();
        refreshTokens.add(first);
        System.out.println("stub server on http://127.0.0.1:" + port + " (first refresh token: " + first + ")");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println(exchange.getRequestMethod() + " " + path + " " + form);
        String now = String.valueOf(System.currentTimeMillis());
        String ok = "{\"code\":0,\"message\":\"ok\",\"timestamp\":\"" + now + "\"";
        switch (path) {
            case "/Init/getConfig":
                String update = new String(Files.readAllBytes(DIR.resolve("version-update.json")), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json", ok + ",\"data\":{\"homeUrl\":\"" + server + "/home.html\","
                        + "\"versionUpdate\":" + update.replace("${server}", server) + "}}");
                return;
            case "/SmallClass/accessClass":
            case "/SmallClass/leaveClass":
                send(exchange, 200, "application/json", ok + ",\"data\":{\"token\":\"" + form.get("token")
                        + "\",\"timetable_id\":\"" + form.get("timetable_id") + "\"}}");
                return;
            case "/oauth/access-token":
                if (!refreshTokens.remove(String.valueOf(form.get("refreshToken")))) {
                    send(exchange, 401, "application/json", "{\"code\":401,\"message\":\"unknown refresh token\"}");
                    return;
                }
                String refreshToken = UUID.randomUUID().toString();
                refreshTokens.add(refreshToken);
                send(exchange, 200, "application/json", "{\"refreshToken\":\"" + refreshToken + "\",\"accessToken\":\""
                        + UUID.randomUUID() + "\",\"refreshTokenExpiresIn\":2592000,\"accessTokenExpiresIn\":7200}");
                return;
            case "/home.html":
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Home</title></head><body>"
                        + "<h1>padapp home (stand-in)</h1>"
                        + "<button onclick='window.javaJsBridge.showDetail(JSON.stringify({action:\"showDetail\",data:{title:\"Detail\",url:\"" + server + "/detail.html\"}}))'>showDetail</button>"
                        + "<button onclick='window.javaJsBridge.openJr()'>openJr</button>"
                        + "<button onclick='window.javaJsBridge.joinClass(JSON.stringify({data:{title:\"Class\",url:\"" + server + "/detail.html\",token:\"class-token\",timetable_id:\"1\",isclass:1}}))'>joinClass</button>"
                        + "</body></html>");
                return;
            case "/detail.html":
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Detail</title></head>"
                        + "<body><h1>Detail (stand-in)</h1><p><a href=\"" + server + "/home.html\">home page</a></p></body></html>");
                return;
            default:
                Path file = DIR.resolve(path.substring(1)).normalize();
                if (path.endsWith(".apk") && file.startsWith(DIR) && Files.isRegularFile(file)) {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found: " + path);
                }
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
