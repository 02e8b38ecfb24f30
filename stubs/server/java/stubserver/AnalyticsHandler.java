package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics SDK's server, under /analytics: it hands out session ids and a service domain,
 * stores the logs (of the sessions it knows), attributes, push tokens and test devices it receives, serves the
 * campaigns and template archives of stubserver/analytics.json, and gives back what it stored at GET /analytics/stored/KIND
 * (sessions, logs, attributes, tokens, devices).
 */
public class AnalyticsHandler implements HttpHandler {

    private final Map<String, List<JSONObject>> stored = new HashMap<>();
    private final JSONObject data;

    public AnalyticsHandler() {
        try {
            data = new JSONObject(StubServer.resource("analytics.json"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("analytics.json", e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/analytics".length());
        String body = new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/templates/")) {
                String id = path.substring("/templates/".length()).replace(".zip", "");
                if (!data.getJSONObject("templates").has(id)) {
                    StubServer.send(exchange, 404, new byte[0]);
                } else {
                    StubServer.send(exchange, 200, zip(data.getJSONObject("templates").getString(id)));
                }
                return;
            }
            JSONObject answer = answer(path, body, exchange);
            if (answer == null) {
                StubServer.send(exchange, 404, new byte[0]);
            } else {
                StubServer.send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String path, String body, HttpExchange exchange) throws JSONException {
        switch (path) {
            case "/subdomain": {
                String faid = URLDecoder.decode(body.replaceFirst("^FAID=", ""), StandardCharsets.UTF_8);
                return faid.isEmpty() ? failure() : success(new JSONObject().put("service_domain", "sor-" + faid));
            }
            case "/session": {
                JSONObject request = new JSONObject(body);
                String sessionId = UUID.randomUUID().toString();
                store("sessions", new JSONObject().put("sessionId", sessionId).put("FAID", request.getString("FAID"))
                    .put("sessionData", request.getJSONObject("sessionData")));
                return success(new JSONObject().put("sessionId", sessionId));
            }
            case "/logs": {
                JSONArray sessions = new JSONObject(body).getJSONArray("sessions");
                for (int i = 0; i < sessions.length(); i++) {
                    if (!knownSession(sessions.getJSONObject(i).optString("sessionId"))) {
                        return failure();
                    }
                }
                for (int i = 0; i < sessions.length(); i++) {
                    JSONArray logs = sessions.getJSONObject(i).getJSONArray("logs");
                    for (int j = 0; j < logs.length(); j++) {
                        store("logs", logs.getJSONObject(j).put("sessionId", sessions.getJSONObject(i).getString("sessionId")));
                    }
                }
                return success(null);
            }
            case "/attributes": {
                JSONArray attributes = new JSONObject(body).getJSONArray("customer_attribute_values");
                for (int i = 0; i < attributes.length(); i++) {
                    store("attributes", attributes.getJSONObject(i));
                }
                return success(null);
            }
            case "/token":
                store("tokens", new JSONObject(body));
                return success(null);
            case "/device":
                store("devices", new JSONObject(body).getJSONObject("user_test_device"));
                return success(null);
            case "/campaigns": {
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                JSONArray campaigns = new JSONArray(data.getJSONArray("campaigns").toString());
                for (int i = 0; i < campaigns.length(); i++) {
                    JSONObject campaign = campaigns.getJSONObject(i);
                    if (campaign.has("zip_url")) {
                        campaign.put("zip_url", host + campaign.getString("zip_url"));
                    }
                }
                return success(new JSONObject().put("campaigns", campaigns));
            }
            default:
                if (path.startsWith("/stored/")) {
                    List<JSONObject> items = stored.get(path.substring("/stored/".length()));
                    return new JSONObject().put("items", new JSONArray(items == null ? new ArrayList<>() : items));
                }
                return null;
        }
    }

    private boolean knownSession(String sessionId) throws JSONException {
        for (JSONObject session : stored.getOrDefault("sessions", new ArrayList<>())) {
            if (session.getString("sessionId").equals(sessionId)) {
                return true;
            }
        }
        return false;
    }

    private void store(String kind, JSONObject item) {
        stored.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
    }

    private static JSONObject success(JSONObject result) throws JSONException {
        return new JSONObject().put("success", true).put("result", result);
    }

    private static JSONObject failure() throws JSONException {
        return new JSONObject().put("success", false);
    }

    private static byte[] zip(String indexHtml) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(indexHtml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
