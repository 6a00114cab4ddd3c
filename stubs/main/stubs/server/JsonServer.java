/*
 * Part of the server stand-ins (TSM platform, card data server): an HTTP server on the host and
 * port of a settings URL, answering each POST with the JSON text its handler makes.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

abstract class JsonServer implements HttpHandler {

    private HttpServer server;

    /** Listens at url's host and port for every path under url's path; a second call does nothing. */
    synchronized void start(String url) throws Exception {
        if (server != null) {
            return;
        }
        URL at = new URL(url);
        server = HttpServer.create(new InetSocketAddress(at.getHost(), at.getPort()), 0);
        server.createContext(at.getPath(), this);
        server.start();
    }

    /** The JSON reply to body, posted to path (the last path segment). */
    abstract String answer(String path, String body) throws Exception;

    @Override
    public void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                body.write(buf, 0, len);
            }
            // The request method is not checked, so any method reaches answer with whatever body
            // it sent; only the last path segment is passed on.
            String path = exchange.getRequestURI().getPath();
            byte[] reply = answer(path.substring(path.lastIndexOf('/') + 1),
                    body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}
