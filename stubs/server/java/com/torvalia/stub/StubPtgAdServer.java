/*
 * Stand-in for the PTG ad server, which can't be had here: see README. A small HTTP server on
 * loopback that answers ad requests from ads.json beside it, serves the ads' placeholder image and
 * counts the hits of every path, tracking links included.
 */
package com.torvalia.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubPtgAdServer implements AutoCloseable {
    private final HttpServer server;
    private final JsonObject slots;
    private final byte[] image;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Map<String, String> userAgents = new ConcurrentHashMap<>();

    private StubPtgAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String ads = new String(resource("ads.json"), StandardCharsets.UTF_8).replace("${server}", url());
        slots = JsonParser.parseString(ads).getAsJsonObject();
        image = resource("ad.png");
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-ptg-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts a server on a free loopback port. */
    public static StubPtgAdServer start() throws IOException {
        StubPtgAdServer stub = new StubPtgAdServer();
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** How often a path, such as "/ad" or "/track/splash/imp", was asked for. */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    /** The User-Agent of the last request for a path. */
    public String userAgent(String path) {
        return userAgents.get(path);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        if (userAgent != null) {
            userAgents.put(path, userAgent);
        }
        hits.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
        if (path.equals("/ad")) {
            String codeId = query(exchange.getRequestURI().getRawQuery(), "code_id");
            JsonObject answer = codeId != null && slots.has(codeId) ? slots.getAsJsonObject(codeId) : JsonParser.parseString("{\"ad\":[]}").getAsJsonObject();
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/img/ad.png")) {
            send(exchange, 200, "image/png", image);
        } else if (path.startsWith("/track/") || path.startsWith("/landing/")) {
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0 && pair.substring(0, at).equals(name)) {
                return URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubPtgAdServer.class.getResourceAsStream("/ptgserver/" + name)) {
            return in.readAllBytes();
        }
    }
}
