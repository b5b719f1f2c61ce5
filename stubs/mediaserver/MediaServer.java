/*
 * Stand-in for the media server that the app reads (the four top-50 JSON lists, the audio files
 * they name and the two web pages), which can't be had here. It serves the real files under
 * stubs/mediaserver/data on localhost:8765, the address of the URLs in res/values/strings.xml.
 * Start it with MediaServer.start(), or on its own: java -cp target/classes mediaserver.MediaServer
 */
package mediaserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class MediaServer {

    public static final int PORT = 8765;
    private static final Path DATA = Paths.get("stubs", "mediaserver", "data").toAbsolutePath();
    private static HttpServer server;

    private MediaServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            // getPath() decodes %20, so "grace%20of%20god.ogg" names "grace of god.ogg".
            Path file = DATA.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "audio/ogg";
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Media server stand-in on http://localhost:" + PORT + "/ serving " + DATA);
    }
}
