/*
 * Copies org.json values into React Native bridge maps and arrays. putValue and pushValue apply
 * the same type order to a keyed map and to an array, and toMap and toArray recurse through them.
 * A nested JSON tree therefore becomes an equally nested bridge structure in one pass.
 */
package com.cyrilix.device;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final public class ReactMapHelper {

    /**
     * Puts a value read from org.json under key. Longs and other non-int numbers go in as doubles
     * (JS has one number type); nested arrays and objects are converted whole.
     */
    public static void putValue(WritableMap map, String key, Object value) {
        // JSON null arrives as the JSONObject.NULL sentinel rather than Java null, so both map to
        // a JS null.
        if (value == null || value == JSONObject.NULL) {
            map.putNull(key);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            map.putInt(key, (Integer) value);
        } else if (value instanceof Number) {
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof JSONObject) {
            map.putMap(key, toMap((JSONObject) value));
        } else if (value instanceof JSONArray) {
            map.putArray(key, toArray((JSONArray) value));
        } else {
            // Anything else, strings included, goes in as its toString.
            map.putString(key, value.toString());
        }
    }

    private static void pushValue(WritableArray array, Object value) {
        if (value == null || value == JSONObject.NULL) {
            array.pushNull();
        } else if (value instanceof Boolean) {
            array.pushBoolean((Boolean) value);
        } else if (value instanceof Integer) {
            array.pushInt((Integer) value);
        } else if (value instanceof Number) {
            array.pushDouble(((Number) value).doubleValue());
        } else if (value instanceof JSONObject) {
            array.pushMap(toMap((JSONObject) value));
        } else if (value instanceof JSONArray) {
            array.pushArray(toArray((JSONArray) value));
        } else {
            array.pushString(value.toString());
        }
    }

    private static WritableMap toMap(JSONObject object) {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the stored value without throwing, including JSONObject.NULL for an
            // explicit null.
            putValue(map, key, object.opt(key));
        }
        return map;
    }

    private static WritableArray toArray(JSONArray jsonArray) {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            pushValue(array, jsonArray.opt(i));
        }
        return array;
    }
}
