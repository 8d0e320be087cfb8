// Stand-in for the publisher's server (test scope): answers "login", "bind" and "rs" on 127.0.0.1
// the way the SDK expects, keeping accounts and stored values in memory.
package com.weldavel.game321sdk.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Executors;

public class PublisherServer {

    public static volatile String refusal;

    private static HttpServer server;
    private static int counter;
    private static final Map<String, JSONObject> accountsByDevice = new HashMap<>();
    private static final Map<String, String> stored = new HashMap<>();

    public static synchronized String start() {
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "PublisherServer");
                    t.setDaemon(true);
                    return t;
                }));
                s.createContext("/", PublisherServer::handle);
                s.start();
                server = s;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void handle(HttpExchange exchange) {
        try {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Map<String, String> p = parseForm(body.hasNext() ? body.next() : "");
            String method = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            JSONObject reply = new JSONObject().put("code", 0).put("msg", "ok");
            String refused = refusal;
            Object result;
            synchronized (PublisherServer.class) {
                result = refused != null ? refused : answer(method, p);
            }
            if (result instanceof JSONObject) {
                reply.put("result", result.toString());
            } else {
                reply.put("code", 1).put("msg", result).put("result", "");
            }
            byte[] out = reply.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Returns the result JSON, or an error message as a String. */
    private static Object answer(String method, Map<String, String> p) throws Exception {
        if ("login".equals(method)) {
            JSONObject account = accountsByDevice.get(p.get("device"));
            if (account == null) {
                String id = "100" + (++counter);
                account = new JSONObject().put("id", id).put("user_type", "0")
                        .put("user_name", "guest" + id).put("server", "1");
                accountsByDevice.put(p.get("device"), account);
            }
            return new JSONObject(account.put("token", UUID.randomUUID().toString()).toString());
        }
        if (!"bind".equals(method) && !"rs".equals(method)) {
            return "unknown method " + method;
        }
        JSONObject account = null;
        for (JSONObject a : accountsByDevice.values()) {
            if (a.optString("token").equals(p.get("token"))) {
                account = a;
            }
        }
        if (account == null) {
            return "invalid token";
        }
        if ("bind".equals(method)) {
            return new JSONObject(account.put("user_type", p.get("type")).toString());
        }
        String k = p.get("k");
        if ("put".equals(p.get("m"))) {
            stored.put(k, p.get("v"));
        }
        String v = "get".equals(p.get("m")) ? (stored.containsKey(k) ? stored.get(k) : "null") : p.get("v");
        return new JSONObject().put("k", k).put("m", p.get("m")).put("v", v);
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return p;
    }
}
