/*
 * Stand-in for the game's voice server (not rebuilt here): a small HTTP server, the JDK's own, on
 * loopback. Under any path: POST .../upload keeps the voice under a new id and answers the id;
 * GET .../download?id= serves it back (404 for an unknown id); POST .../custom answers the
 * message back; GET .../time answers the server's time in milliseconds.
 */
package voiceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceServer {
    private final HttpServer server;
    private final Map<String, byte[]> voices = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger count = new AtomicInteger();

    /** Starts on that loopback port; 0 takes a free one. */
    public VoiceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                VoiceServer.this.handle(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        byte[] answer;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "upload":
                if (body.length == 0) {
                    code = 400;
                    answer = text("empty voice");
                } else {
                    String id = "v" + System.currentTimeMillis() + "_" + count.incrementAndGet();
                    voices.put(id, body);
                    answer = text(id);
                }
                break;
            case "download":
                String id = query != null && query.startsWith("id=")
                        ? URLDecoder.decode(query.substring(3), StandardCharsets.UTF_8) : "";
                answer = voices.get(id);
                if (answer == null) {
                    code = 404;
                    answer = text("unknown voice id " + id);
                }
                break;
            case "custom":
                answer = body;
                break;
            case "time":
                answer = text(String.valueOf(System.currentTimeMillis()));
                break;
            default:
                code = 404;
                answer = text("unknown request " + path);
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
