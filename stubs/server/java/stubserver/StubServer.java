package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in, on this machine, for the app's three back-end services, which can't be had here:
 * its own API under /conso (TCAPIClient's Endpoint-index 0), the offers and members service
 * under /catalina (index 1) and the push-open service under /onesignal (index 2). It also serves
 * the placeholder pictures that the catalogue's URLs point at, under /images. Everything is kept
 * in memory, starting from the catalogue in stubserver/catalogue.json.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8089;

    static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final Catalogue mCatalogue;
    private final Members mMembers;
    private final List<Route> mRoutes = new ArrayList<>();
    private final JsonArray mSignals = new JsonArray();

    private StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mCatalogue = new Catalogue(resource("catalogue.json"), "http://localhost:" + port);
        mMembers = new Members(mCatalogue);
        addConsoRoutes();
        addCatalinaRoutes();
        // The push-open service takes the notification's opened state (TCOneSignal) and accepts it.
        route("PUT", "/onesignal/api/v1/notifications/([^/]+)", r -> Reply.ok(obj("id", r.path(1), "opened", r.json().getAsJsonObject().get("opened"))));
        // Adobe Audience Manager (the app's TCDMP, see ADBMobileConfig.json) sends its signals here; a run reads
        // them back at /adobe/stored.
        route("GET", "/adobe/event", r -> {
            mSignals.add(GSON.toJsonTree(r.mQuery));
            // The real Audience Manager server answers an /event call with more than this,
            // including a uuid and dcs_region beside the stuff array. This stub always sends back
            // an empty stuff array with no other fields. It keeps the request's query only so that
            // /adobe/stored can return it later.
            return Reply.ok(obj("stuff", new JsonArray()));
        });
        route("GET", "/adobe/stored", r -> Reply.ok(mSignals));
        for (String context : new String[]{"/conso", "/catalina", "/onesignal", "/adobe"}) {
            mServer.createContext(context, this::dispatch);
        }
        mServer.createContext("/images/", this::image);
        mServer.createContext("/analytics", new AnalyticsHandler());
    }

    /**
     * Binds localhost on the given port and starts answering.
     */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * What the back office does with the receipts waiting for validation: each one is paid or
     * refused (see Members.reviewReceipts).
     */
    public void reviewReceipts() {
        synchronized (mMembers) {
            mMembers.reviewReceipts();
        }
    }

    /**
     * Starts on the port given as the first argument, 8089 by default; the back office reviews
     * the waiting receipts once a minute.
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(server::reviewReceipts, 1, 1, TimeUnit.MINUTES);
        System.out.println("Stub server listening on http://localhost:" + port);
    }

    private void addConsoRoutes() {
        String api = "/conso/api/public";
        route("GET", api + "/offers/getOfferDetails", r -> mCatalogue.shoppingDetail(r.query("offer_id"), r.number("lat"), r.number("lng")));
        route("GET", api + "/offers/getClosestStores", r -> mCatalogue.closestStores(r.query("offer_id"), r.number("lat"), r.number("lng"), r.number("radius")));
        route("POST", api + "/home", r -> mMembers.home(r.form("member_id"), r.form("retailer_id")));
        route("POST", api + "/home/getOffers", r -> mMembers.homeOffers(r.form("member_id"), r.form("retailer_id"), r.page()));
        route("POST", api + "/home/getSpotlights", r -> Reply.ok(mCatalogue.highlights(r.form("retailer_id"), r.page())));
        route("POST", api + "/offers/getOffersShopping", r -> Reply.ok(mCatalogue.shoppingItems(r.page())));
        route("GET", api + "/basket", r -> mMembers.apiBasket(r.query("member_id")));
        route("POST", api + "/basket/addItem", r -> mMembers.addApiOffer(r.form("member_id"), r.form("offer_id")));
        route("DELETE", api + "/basket/deleteItem", r -> mMembers.deleteApiOffer(r.query("member_id"), r.query("offer_id")));
        route("POST", api + "/users/completeFbRegistration", r -> mMembers.completeFacebookRegistration(r.json().getAsJsonObject()));
        route("PUT", api + "/users/update", r -> mMembers.updateUser(r.json().getAsJsonObject()));
        route("DELETE", api + "/users/delete", r -> mMembers.deleteUser(r.query("uid"), r.query("timestamp"), r.query("signature")));
        route("POST", api + "/users/resetPassword", r -> mMembers.resetPassword(r.form("email")));
    }

    private void addCatalinaRoutes() {
        String member = "/catalina/members/(\\d+)";
        route("POST", "/catalina/members", r -> mMembers.register(r.mForm));
        route("POST", "/catalina/members/authentication", r -> mMembers.authenticate(r.form("email"), r.form("password"), r.form("refresh_token")));
        route("GET", member, r -> mMembers.profile(r.path(1)));
        route("PATCH", member, r -> mMembers.updateProfile(r.path(1), r.json().getAsJsonObject()));
        route("GET", member + "/holders", r -> mMembers.holders(r.path(1)));
        route("POST", member + "/holders", r -> mMembers.addHolder(r.path(1), r.json().getAsJsonObject()));
        route("PATCH", member + "/holders/(\\d+)", r -> mMembers.updateHolder(r.path(1), r.path(2), r.json().getAsJsonObject()));
        route("GET", member + "/basket", r -> mMembers.basket(r.path(1), r.query("retailer_id"), r.query("offer_code")));
        route("POST", member + "/basket", r -> mMembers.addOffers(r.path(1), r.json().getAsJsonArray()));
        route("DELETE", member + "/basket", r -> mMembers.deleteRewards(r.path(1), r.query("reward_id")));
        route("POST", member + "/receipts", r -> mMembers.addReceipt(r.path(1), r.json().getAsJsonObject()));
        route("PUT", member + "/receipts/(\\d+)", r -> mMembers.updateReceipt(r.path(1), r.path(2), r.json().getAsJsonArray()));
        route("GET", member + "/wallet", r -> mMembers.wallet(r.path(1), r.query("retailer_id"), r.query("from"), r.query("to")));
        route("GET", member + "/wallet_summary", r -> mMembers.walletSummary(r.path(1), r.query("from"), r.query("to")));
        route("GET", "/catalina/offers", r -> mMembers.offers(r.mQuery));
        route("GET", "/catalina/offers/(\\d+)", r -> mMembers.offerDetail(r.path(1), r.query("member_id"), r.query("retailer_id")));
        route("GET", "/catalina/categories", r -> Reply.ok(mCatalogue.categories(r.query("retailer_id"))));
        route("GET", "/catalina/brands", r -> Reply.ok(mCatalogue.mData.get("brands")));
        route("GET", "/catalina/retailers", r -> Reply.ok(mCatalogue.mData.get("retailers")));
        route("GET", "/catalina/videos/(\\d+)", r -> Reply.found(mCatalogue.video(r.path(1))));
        route("POST", "/catalina/videos/(\\d+)/bonus", r -> mMembers.videoBonus(r.path(1), r.json().getAsJsonObject()));
        route("GET", "/catalina/quizzes/([^/]+)", r -> Reply.found(mCatalogue.quiz(r.path(1))));
        route("POST", "/catalina/quizzes/([^/]+)/bonus", r -> mMembers.quizBonus(r.path(1), r.json().getAsJsonObject()));
    }

    private void route(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply = Reply.error(404, "Route inconnue");
        String path = exchange.getRequestURI().getPath();
        for (Route route : mRoutes) {
            Matcher matcher = route.mPattern.matcher(path);
            if (matcher.matches() && route.mMethod.equals(exchange.getRequestMethod())) {
                try {
                    Request request = new Request(exchange, matcher);
                    synchronized (mMembers) {
                        reply = route.mHandler.handle(request);
                    }
                } catch (RuntimeException e) {
                    reply = Reply.error(400, "Requête invalide : " + e);
                }
                break;
            }
        }
        byte[] body = reply.mBody.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, reply.mCode, body);
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        try (InputStream in = name.matches("[a-z0-9_]+\\.png") ? StubServer.class.getResourceAsStream("images/" + name) : null) {
            if (in == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, readAll(in));
        }
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    interface Handler {
        Reply handle(Request request);
    }

    private static final class Route {
        final String mMethod;
        final Pattern mPattern;
        final Handler mHandler;

        Route(String method, Pattern pattern, Handler handler) {
            mMethod = method;
            mPattern = pattern;
            mHandler = handler;
        }
    }

    /**
     * One request: its path parameters, query, form fields (for a form-encoded body) or JSON body.
     */
    static final class Request {
        final Matcher mPath;
        final Map<String, String> mQuery;
        final Map<String, String> mForm;
        final String mBody;

        Request(HttpExchange exchange, Matcher path) throws IOException {
            mPath = path;
            mQuery = decode(exchange.getRequestURI().getRawQuery());
            mBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            mForm = type != null && type.startsWith("application/x-www-form-urlencoded") ? decode(mBody) : new HashMap<>();
        }

        String path(int group) {
            return mPath.group(group);
        }

        String query(String key) {
            return mQuery.get(key);
        }

        String form(String key) {
            return mForm.get(key);
        }

        double number(String key) {
            return Double.parseDouble(mQuery.get(key));
        }

        int page() {
            String page = mForm.get("page");
            return page == null ? 1 : Integer.parseInt(page);
        }

        JsonElement json() {
            JsonElement json = new JsonParser().parse(mBody);
            if (json.isJsonNull()) {
                throw new IllegalArgumentException("no JSON body");
            }
            return json;
        }
    }

    static final class Reply {
        final int mCode;
        final String mBody;

        Reply(int code, String body) {
            mCode = code;
            mBody = body;
        }

        static Reply ok(Object body) {
            return new Reply(200, body instanceof JsonElement ? GSON.toJson((JsonElement) body) : GSON.toJson(body));
        }

        /**
         * 200 with the object, or 404 when there is none.
         */
        static Reply found(JsonElement body) {
            return body == null ? error(404, "Introuvable") : ok(body);
        }

        /**
         * The error body the app reads: {"error": message}.
         */
        static Reply error(int code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            return new Reply(code, GSON.toJson(body));
        }
    }

    /**
     * A JSON object from key, value pairs; null values are left out.
     */
    static JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value != null) {
                object.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
            }
        }
        return object;
    }

    /**
     * The key's value as text, or null when it is missing or null.
     */
    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value instanceof JsonNull ? null : value.getAsString();
    }

    static JsonArray array(Iterable<? extends JsonElement> elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }
}
