/*
 * Stand-in for the app's server (not available here): a small HTTP server on 127.0.0.1 that serves
 * the endpoints ApiManager and the gift panel call, from the data in appserver/ (manifests,
 * collections, awards, accounts and the resource files the manifests name). "{base}" in the data
 * stands for this server's own address. Answers use the envelope {code, message, data}, 1000
 * meaning success. Accounts are found by the Pinpon-Auth header that login adds: a purchase
 * (POST /gifts/send, the path Flutter names in ACTION_SEND_GIFT's "api") charges the gift's price
 * times the count from the account's balance, refused with 1302 while the account's safe lock is
 * on and open_lock is not 1, and with 1008 when the balance does not cover it. Every request is
 * recorded, for the tests.
 *
 * Start: java appserver.AppServer [port] (8090 by default); tests call AppServer.start(0).
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
    public static final int OK = 1000;
    public static final int NOT_LOGGED_IN = 401;
    public static final int BUY_ERROR = 1001;
    public static final int NOT_ENOUGH_MONEY = 1008;
    public static final int SAFE_LOCK = 1302;

    private final HttpServer server;
    private final String base;
    private final JsonObject accounts;
    private final JsonObject collections;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private int tickets = 0;

    /**
     * One request as the server received it.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(name)) {
                    return header.getValue().get(0);
                }
            }
            return null;
        }
    }

    private AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        accounts = data("accounts.json").getAsJsonObject();
        collections = data("collections.json").getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("App server stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private JsonElement data(String name) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream(name)) {
            String text = new String(read(in), StandardCharsets.UTF_8).replace("{base}", base);
            return JsonParser.parseString(text);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), uri.toString(), new HashMap<>(exchange.getRequestHeaders()), body));
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        JsonObject account = accounts.getAsJsonObject(String.valueOf(exchange.getRequestHeaders().getFirst("Pinpon-Auth")));
        JsonObject answer;
        switch (uri.getPath()) {
            case "/api/gift/res_list/android":
                answer = ok(data("gift_manifest.json"));
                break;
            case "/avatar_box/android":
                answer = ok(data("head_manifest.json"));
                break;
            case "/api/role/res/android":
                answer = ok(data("medal_manifest.json"));
                break;
            case "/api/gift/gift_effect_mapping":
                answer = ok(data("gift_mapping.json"));
                break;
            case "/gifts/gift_card/list_v1":
                answer = ok(data("gift_cards.json"));
                break;
            case "/gifts/gift_award/get_one":
                JsonElement award = data("awards.json").getAsJsonObject().get(query.get("gift_type"));
                answer = award == null ? fail(BUY_ERROR, "No award for this gift") : ok(award);
                break;
            case "/gift/upgrade/list":
                answer = ok(collections);
                break;
            case "/gift/upgrade/set":
                answer = setUpgrade(JsonParser.parseString(body).getAsJsonObject().get("gift_type").getAsString());
                break;
            case "/api/currency/owned":
                answer = account == null ? fail(NOT_LOGGED_IN, "Please log in") : ok(balances(account));
                break;
            case "/gifts/send":
                answer = account == null ? fail(NOT_LOGGED_IN, "Please log in")
                        : purchase(account, JsonParser.parseString(body).getAsJsonObject());
                break;
            default:
                serveFile(exchange, uri.getPath());
                return;
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("files" + path)) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = read(in);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", OK);
        answer.addProperty("message", "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject balances(JsonObject account) {
        JsonObject owned = new JsonObject();
        owned.addProperty("gold", account.get("gold").getAsLong());
        owned.addProperty("dim", account.get("dim").getAsLong());
        return owned;
    }

    private JsonObject purchase(JsonObject account, JsonObject order) throws IOException {
        JsonObject gift = null;
        for (JsonElement item : data("gift_manifest.json").getAsJsonObject().getAsJsonArray("gifts")) {
            if (item.getAsJsonObject().get("gift_type").getAsString().equals(order.get("type").getAsString())) {
                gift = item.getAsJsonObject();
            }
        }
        if (gift == null) {
            return fail(BUY_ERROR, "This gift cannot be sent");
        }
        if (account.get("safe_lock").getAsBoolean() && !(order.has("open_lock") && order.get("open_lock").getAsInt() == 1)) {
            return fail(SAFE_LOCK, "Your safe lock is on. Unlock it to send gifts.");
        }
        int count = order.has("send_count") ? order.get("send_count").getAsInt() : 1;
        JsonObject price = gift.getAsJsonArray("price").get(0).getAsJsonObject();
        String currency = price.get("type").getAsString();
        long cost = price.get("count").getAsLong() * count;
        long balance = account.get(currency).getAsLong();
        if (balance < cost) {
            return fail(NOT_ENOUGH_MONEY, "Not enough " + currency);
        }
        account.addProperty(currency, balance - cost);
        long popular = gift.get("popular").getAsLong() * count;
        account.addProperty("popular", account.get("popular").getAsLong() + popular);

        JsonObject result = new JsonObject();
        result.addProperty("ticket", "T" + (++tickets));
        result.addProperty("newPopular", account.get("popular").getAsLong());
        JsonArray left = new JsonArray();
        for (Map.Entry<String, JsonElement> balanceEntry : balances(account).entrySet()) {
            JsonObject owned = new JsonObject();
            owned.addProperty("type", balanceEntry.getKey());
            owned.addProperty("count", balanceEntry.getValue().getAsLong());
            left.add(owned);
        }
        result.add("left", left);
        JsonObject gifts = new JsonObject();
        gifts.addProperty("count", count);
        gifts.addProperty("popular", popular);
        result.add("gifts", gifts);
        return ok(result);
    }

    /**
     * Puts a gift of a collection in use, when the collection has reached its level.
     */
    private JsonObject setUpgrade(String giftType) {
        for (JsonElement element : collections.getAsJsonArray("arr")) {
            JsonObject collection = element.getAsJsonObject();
            for (JsonElement item : collection.getAsJsonArray("data")) {
                if (item.getAsJsonObject().get("type").getAsString().equals(giftType)) {
                    if (item.getAsJsonObject().get("level").getAsInt() > collection.get("level").getAsInt()) {
                        return fail(BUY_ERROR, "This level is not reached yet");
                    }
                    collection.addProperty("current", giftType);
                    return ok(new JsonObject());
                }
            }
        }
        return fail(BUY_ERROR, "Unknown gift");
    }
}
