/**
 * Stand-in for the licence server that would answer the game's key request:
 * a tiny HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver.
 * It always refuses, answering every request with HTTP 403 and the two-byte
 * body "no", and it records each request's path and query so a test can
 * check that the request arrived.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LicenseServer {
    private static final byte[] REFUSAL = { 'n', 'o' };

    private final HttpServer server;
    private final Vector<String> requests = new Vector<String>();

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                refuse(exchange);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String[] requests() {
        synchronized (requests) {
            String[] result = new String[requests.size()];
            requests.copyInto(result);
            return result;
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void refuse(HttpExchange exchange) throws IOException {
        requests.addElement(exchange.getRequestURI().toString());
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[512];
        while (in.read(buf) != -1) {
        }
        in.close();
        exchange.sendResponseHeaders(403, REFUSAL.length);
        OutputStream out = exchange.getResponseBody();
        out.write(REFUSAL);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8950;
        LicenseServer licenseServer = new LicenseServer(port);
        System.out.println("LicenseServer listening on http://127.0.0.1:" + licenseServer.port() + "/");
    }
}
