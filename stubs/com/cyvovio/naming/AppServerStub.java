package com.cyvovio.naming;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the site's app server (m.qinghe.example), which can't be had here. It serves the
 * files under stubs/ by request path (app/update.xml, app/promotion.xml and the APK that
 * update.xml names) and answers the usage report (app/report.aspx), keeping the query it received.
 * The app's addresses stay as they are: the stub points the JVM's http.proxyHost and
 * http.proxyPort at itself, on 127.0.0.1.
 */
public class AppServerStub {

    private final HttpServer server;
    private final Map<String, byte[]> replaced = new ConcurrentHashMap<String, byte[]>();
    /** The query string of the last usage report. */
    public volatile String reportQuery;

    public AppServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Serves body at path in place of the file under stubs/. */
    public void serve(String path, String body) {
        replaced.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File("stubs", path);
        byte[] body = null;
        if (path.endsWith("/report.aspx")) {
            reportQuery = exchange.getRequestURI().getQuery();
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (replaced.containsKey(path)) {
            body = replaced.get(path);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }
}
