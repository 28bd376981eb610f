// Stand-in for the maker's servers (not available): a local HTTP server on 127.0.0.1 serving the feed files, a sign-in service and a QoS collector.
package com.garlavo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GET /&lt;file&gt; serves a file of the feed folder with every ${server} replaced by the base URL
 * (404 if missing). /account/login?token=T, /account/session?session=S and /account/end[?session=S]
 * stand in for the sign-in service. POST /qos is recorded; GET /qos/received lists the bodies.
 */
public class StubServer {
    private static final String SUCCESS = "{\"code\":\"success\"}";

    private final File mFeedDir;
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> mSessions = ConcurrentHashMap.newKeySet();
    private final List<String> mQosPosts = new CopyOnWriteArrayList<>();
    private HttpServer mServer;

    public StubServer(File feedDir, String... tokens) {
        mFeedDir = feedDir;
        mTokens.addAll(Arrays.asList(tokens));
    }

    public void addToken(String token) {
        mTokens.add(token);
    }

    /** Listens on 127.0.0.1 at the port (0: any free one). */
    public StubServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The QoS bodies received, oldest first. */
    public List<String> getQosPosts() {
        return mQosPosts;
    }

    private void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.startsWith("/account/")) {
            body = account(path.substring("/account/".length()), query(exchange.getRequestURI().getRawQuery()));
        } else if (path.equals("/qos") && "POST".equals(exchange.getRequestMethod())) {
            mQosPosts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = "";
        } else if (path.equals("/qos/received")) {
            body = String.join("\n", mQosPosts);
        } else {
            File file = new File(mFeedDir, path);
            if (!path.contains("..") && file.isFile()) {
                body = Files.readString(file.toPath()).replace("${server}", getBaseUrl());
            }
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The sign-in service's answer, or null for an unknown call. */
    private String account(String call, Map<String, String> query) {
        String session = query.get("session");
        switch (call) {
            case "login":
                if (!mTokens.contains(query.get("token"))) {
                    return "{\"code\":\"failedauth\"}";
                }
                session = UUID.randomUUID().toString();
                mSessions.add(session);
                return "{\"code\":\"success\",\"session\":\"" + session + "\"}";
            case "session":
                return mSessions.contains(session) ? SUCCESS : "{\"code\":\"expired\"}";
            case "end":
                if (session == null) {
                    mSessions.clear();
                } else {
                    mSessions.remove(session);
                }
                return SUCCESS;
            default:
                return null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** -Dstub.port (8765), -Dstub.feeds (stubs/feeds), -Dstub.tokens=a,b. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(System.getProperty("stub.feeds", "stubs/feeds")));
        for (String token : System.getProperty("stub.tokens", "").split(",")) {
            if (!token.isEmpty()) {
                server.addToken(token);
            }
        }
        server.start(Integer.getInteger("stub.port", 8765));
        System.out.println(server.getBaseUrl());
    }
}
