// Stand-in for the activation (licence) server, on loopback. It refuses every device: success
// false and no playlists, so the app's licence checks stay in force. Beside the refusal it gives
// what the screens read from activation.json: notification, languages with their words, themes
// (pictures served from this folder), and a device key made from the device id. Its website
// (site.html) is where a device's playlists would be managed.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ActivationServer {
    static final String FOLDER = "stubs/server/";

    public static void start(int port) throws IOException {
        HttpServer server = create(port);
        if (server == null)
            return;
        server.createContext("/activate/", exchange -> {
            String deviceId = exchange.getRequestURI().getPath().substring("/activate/".length());
            JsonObject answer = JsonParser.parseString(read("activation.json")).getAsJsonObject();
            answer.addProperty("success", false);
            answer.add("result", new com.google.gson.JsonArray());
            answer.addProperty("device_key", String.format("%06d", Math.abs(deviceId.hashCode()) % 1000000));
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> send(exchange, 200, "text/html", read("site.html").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/themes/", exchange -> send(exchange, 200, "image/png",
                Files.readAllBytes(Paths.get(FOLDER, Paths.get(exchange.getRequestURI().getPath()).getFileName().toString()))));
        server.start();
    }

    /**
     * A server on the loopback port, or null when the port is taken: it already serves in this
     * process.
     */
    static HttpServer create(int port) throws IOException {
        try {
            return HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException e) {
            return null;
        }
    }

    static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(FOLDER, file)), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
