/*
 * Stand-in for the Gigya Socialize SDK (com.gigya.socialize), a sign-in service that is not
 * rebuilt here and that no registry serves. A JSON object of keys and values (strings, numbers, booleans,
 * nested GSObjects).
 */
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GSObject {

    final JSONObject mJson;

    public GSObject() {
        this(new JSONObject());
    }

    public GSObject(JSONObject json) {
        mJson = json;
    }

    public void put(String key, Object value) {
        try {
            mJson.put(key, value instanceof GSObject ? ((GSObject) value).mJson : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key) throws GSKeyNotFoundException {
        return String.valueOf(get(key));
    }

    public int getInt(String key) throws GSKeyNotFoundException {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    public String[] getKeys() {
        String[] keys = new String[mJson.length()];
        Iterator<String> it = mJson.keys();
        for (int i = 0; it.hasNext(); i++) {
            keys[i] = it.next();
        }
        return keys;
    }

    public String toJsonString() {
        return mJson.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    private Object get(String key) throws GSKeyNotFoundException {
        Object value = mJson.opt(key);
        if (value == null) {
            throw new GSKeyNotFoundException(key);
        }
        return value;
    }
}
