/*
 * Stand-in for the licence service, which can't be had here: a server on 127.0.0.1 that answers
 * every request with a refusal (a licence response with a non-zero code and a message). It never
 * accepts a licence.
 * Start: java -cp target/e57pvz.jar licenseserver.LicenseServer <port>   (port 0: any free port)
 */
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseServer {

    private static final byte[] REFUSAL =
            "{\"code\": 403, \"message\": \"Licence refused\"}".getBytes(StandardCharsets.UTF_8);

    private LicenseServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Licence server stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, REFUSAL.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(REFUSAL);
            }
        });
        server.start();
        return server;
    }
}
