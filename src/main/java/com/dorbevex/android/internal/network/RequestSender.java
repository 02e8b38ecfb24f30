/*
 * Set up through setters, then run. sendRequest repeats handleRequest until one try yields a JSON
 * object or the try count runs out. requestInAppContent downloads raw bytes and gives them to
 * InAppTemplateManager.save. Both open the connection through open, which applies the method, the
 * 15-second timeouts, the headers and the body, and both read the body only on HTTP 200. Errors
 * are logged and end in null or nothing, and the connection is disconnected in every case.
 */
package com.dorbevex.android.internal.network;

import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.utils.Ln;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request to the analytics server, answered with JSON.
 */
class RequestSender {

    private static final String TAG = RequestSender.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;

    private final boolean debug;
    /**
     * Headers are set in the order they were added; adding the same header again replaces its
     * value.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();
    private int requestTryCount = 1;
    private URL url;
    private String content;
    private String requestMethod = "POST";

    RequestSender(boolean debug) {
        this.debug = debug;
    }

    void setRequestTryCount(int requestTryCount) {
        this.requestTryCount = requestTryCount;
    }

    void setUrl(URL url) {
        this.url = url;
    }

    void setContent(String content) {
        this.content = content;
    }

    void addProperty(String header, String value) {
        properties.put(header, value);
    }

    void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * Tries the request up to the try count; null when no try got a JSON answer.
     */
    JSONObject sendRequest() {
        JSONObject response = null;
        // Math.max makes a count of 0 or less still try once. With a count of 3, two failed tries
        // and a good third, the third answer is returned.
        for (int i = 0; response == null && i < Math.max(1, requestTryCount); i++) {
            response = handleRequest();
        }
        return response;
    }

    JSONObject handleRequest() {
        HttpURLConnection connection = null;
        try {
            connection = open();
            // Any other status, even a 2xx such as 204, counts as a failed try.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Ln.w(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            String body = new String(read(connection.getInputStream()), "UTF-8");
            if (debug) {
                Ln.d(TAG, url + " -> " + body);
            }
            // A body that is not a JSON object throws JSONException, and the try counts as failed.
            return new JSONObject(body);
        } catch (IOException | JSONException e) {
            Ln.w(TAG, "Request to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads the campaign's template archive and hands it to InAppTemplateManager.
     */
    void requestInAppContent(InAppCampaign campaign) {
        HttpURLConnection connection = null;
        try {
            connection = open();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InAppTemplateManager.save(campaign.getIdentifier(), read(connection.getInputStream()));
            } else {
                Ln.w(TAG, url + " answered " + connection.getResponseCode());
            }
        } catch (IOException e) {
            Ln.w(TAG, "Template download from " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open() throws IOException {
        if (url == null) {
            // Thrown as IOException, so a missing URL takes the same failure path as a network
            // error.
            throw new IOException("no URL");
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(requestMethod);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        for (Map.Entry<String, String> property : properties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
        // A GET sends no body even when content is set. getOutputStream starts the request, which
        // is why it comes after every header has been set.
        if (content != null && !"GET".equals(requestMethod)) {
            if (debug) {
                Ln.d(TAG, url + " <- " + content);
            }
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The stream is closed here once it has been read to its end.
        in.close();
        return out.toByteArray();
    }
}
