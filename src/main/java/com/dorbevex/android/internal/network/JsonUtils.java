/*
 * Converts sessions with their logs, user attributes and inbox messages into org.json objects, and
 * turns a stored message JSON back into a FollowMessage. Each writer catches JSONException and
 * logs it. The session, log and attribute writers then keep the object filled so far, while the
 * message writer returns null. Dates go through DateUtils.convertDateTimeToString, and log details
 * through Details.toJson.
 */
package com.dorbevex.android.internal.network;

import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.inbox.FollowMessage;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.utils.DateUtils;
import com.dorbevex.android.internal.utils.Ln;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON forms of the SDK's objects, as sent to the server and as the inbox stores its messages.
 */
public final class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    private JsonUtils() {
    }

    public static JSONArray sessionsToJSON(List<Session> sessions) {
        JSONArray array = new JSONArray();
        for (Session session : sessions) {
            array.put(sessionToJSON(session));
        }
        return array;
    }

    public static JSONObject sessionToJSON(Session session) {
        JSONObject json = new JSONObject();
        DateUtils dateUtils = new DateUtils();
        try {
            json.put("sessionId", session.getSessionId());
            json.put("startDate", dateUtils.convertDateTimeToString(session.getStartDate()));
            // Sessions are sent by their server id; the local id is not written.
            json.put("closed", session.isClosed());
            JSONArray logs = new JSONArray();
            for (Log log : session.getLogs()) {
                logs.put(logToJSON(log));
            }
            json.put("logs", logs);
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot write session " + session, e);
        }
        return json;
    }

    public static JSONObject logToJSON(Log log) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", log.getLogType());
            json.put("name", log.getName());
            json.put("date", new DateUtils().convertDateTimeToString(log.getDate()));
            // In org.json, put with a null value removes the key, so a log with no details or no
            // user id has no such field rather than a JSON null.
            json.put("details", log.getDetails() == null ? null : log.getDetails().toJson());
            json.put("userId", log.getUserId());
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot write log " + log.getName(), e);
        }
        return json;
    }

    public static JSONArray toJson(List<FAAttribute> attributes) {
        JSONArray array = new JSONArray();
        for (FAAttribute attribute : attributes) {
            JSONObject json = new JSONObject();
            try {
                json.put("customer_id", attribute.getCustomerId());
                json.put("customer_id_type", attribute.getCustomerIdType());
                json.put("key", attribute.getAttributeKey());
                json.put("value", attribute.getAttributeValue());
                // The enum constant's name in lower case.
                json.put("type", attribute.getAttributeType().name().toLowerCase());
                json.put("action", attribute.getActionType());
                json.put("added_time", attribute.getAddedTime());
            } catch (JSONException e) {
                Ln.e(TAG, "Cannot write attribute " + attribute, e);
            }
            // Added even after a failed put, so the array has one entry per attribute, in list
            // order.
            array.put(json);
        }
        return array;
    }

    public static JSONObject toJson(FollowMessage message) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", message.getTitle());
            json.put("body", message.getBody());
            json.put("url", message.getUrl());
            json.put("push", message.isPush());
            json.put("inApp", message.isInApp());
            // new JSONObject(Map) copies the raw data; the id, read flag and received date are not
            // written.
            json.put("data", new JSONObject(message.getRawData()));
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot write message " + message.getId(), e);
            // Null rather than a partial object, unlike the other writers here.
            return null;
        }
        return json;
    }

    /**
     * The inverse of {@link #toJson(FollowMessage)}.
     */
    public static FollowMessage create(JSONObject json) throws JSONException {
        FollowMessage message = new FollowMessage();
        // isNull is true for a missing key and for JSON null, so both give null rather than the
        // text null.
        message.setTitle(json.isNull("title") ? null : json.getString("title"));
        message.setBody(json.isNull("body") ? null : json.getString("body"));
        message.setUrl(json.isNull("url") ? null : json.getString("url"));
        // optBoolean gives false when the key is missing or not a boolean.
        message.setIsPush(json.optBoolean("push"));
        message.setIsInApp(json.optBoolean("inApp"));
        Map<String, String> data = new HashMap<>();
        JSONObject rawData = json.optJSONObject("data");
        if (rawData != null) {
            for (Iterator<String> keys = rawData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString gives a non-string value as its text, e.g. the number 5 becomes "5".
                data.put(key, rawData.getString(key));
            }
        }
        // An absent data value, or one that is not an object, leaves an empty map.
        message.setRawData(data);
        return message;
    }
}
