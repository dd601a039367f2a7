// Stand-in for the cross-promotion ad server, which cannot be reached from here: a small HTTP
// server on the JDK alone, bound to 127.0.0.1, that answers SelfAdManager's request from the data
// folder it is given (data/apps.tsv and the images beside it).
// Run: java stubs/adserver/AdServer.java PORT [DATA_FOLDER]; point the app at it with
// -Dselfad.server=http://127.0.0.1:PORT/apps/main.php
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    private final HttpServer server;
    private final Path data;

    public AdServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apps/main.php", this::apps);
        server.createContext("/images/", this::image);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * apps.tsv: the first line is the server's version; then one app a line with the tab-separated
     * columns id, lang, platform, name, description, longDescription, marketLink, icon, screenshots
     * (comma-separated).
     */
    private void apps(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> lines = Files.readAllLines(data.resolve("apps.tsv"), StandardCharsets.UTF_8);
        int version = Integer.parseInt(lines.get(0).trim());
        int asked = Integer.parseInt(query.getOrDefault("version", "0"));
        String images = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/";

        StringBuilder apps = new StringBuilder();
        for (String line : lines.subList(1, lines.size())) {
            String[] c = line.split("\t");
            if (asked >= version || c.length < 9 || !c[1].equals(query.get("lang")) || !c[2].equals(query.get("platform"))) continue;
            StringBuilder screens = new StringBuilder();
            for (String s : c[8].split(",")) screens.append(screens.length() == 0 ? "" : ",").append(quote(images + s));
            apps.append(apps.length() == 0 ? "" : ",").append("{\"id\":").append(quote(c[0]))
                    .append(",\"name\":").append(quote(c[3])).append(",\"description\":").append(quote(c[4]))
                    .append(",\"longDescription\":").append(quote(c[5])).append(",\"marketLink\":").append(quote(c[6]))
                    .append(",\"icon\":").append(quote(images + c[7])).append(",\"screenshots\":[").append(screens).append("]}");
        }
        send(exchange, 200, ("{\"version\":" + version + ",\"apps\":[" + apps + "]}").getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Path file = data.resolve(name).normalize();
        if (!file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(file), "image/png");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/adserver/data");
        System.out.println("Ad server stand-in on http://127.0.0.1:" + new AdServer(port, data).start() + "/apps/main.php");
    }
}
