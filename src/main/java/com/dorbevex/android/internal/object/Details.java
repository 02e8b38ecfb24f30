/*
 * Holds log details as either one text or a string map, with the other field null. It moves them
 * between that form, a stored JSON text and the value sent to the server. forStorage writes a
 * quoted JSON string or a JSON object, and buildFromFAJSON reads either back, keeping the raw text
 * when it is not valid JSON.
 */
package com.dorbevex.android.internal.object;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A log's details: a text or a map of texts. Stored as JSON: a JSON string or a JSON object.
 */
public class Details {

    private final String text;
    private final Map<String, String> map;

    public Details(String text) {
        this.text = text;
        this.map = null;
    }

    public Details(Map<String, String> map) {
        this.text = null;
        this.map = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The map is copied, so later changes to the caller's map do not reach it;
            // String.valueOf turns a null key into the text null.
            this.map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    /**
     * The inverse of {@link #forStorage()}; null gives null.
     */
    public static Details buildFromFAJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // nextValue reads the first JSON value: "\"hi\"" gives the text hi, and {"a":1} gives
            // a map from a to "1".
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, object.isNull(key) ? null : object.getString(key));
                }
                return new Details(map);
            }
            // Numbers, booleans and JSON null become their text, e.g. 12 gives "12".
            return new Details(String.valueOf(value));
        } catch (JSONException e) {
            // Text that is not valid JSON is kept unchanged as the text.
            return new Details(json);
        }
    }

    public String forStorage() {
        return map == null ? JSONObject.quote(text) : new JSONObject(map).toString();
    }

    /**
     * The JSON value sent to the server.
     */
    public Object toJson() {
        return map == null ? text : new JSONObject(map);
    }

    @Override
    public String toString() {
        return map == null ? String.valueOf(text) : map.toString();
    }
}
