/*
 * Locates cached keyword tables and parses them. A table is JSON with a "keys" array of column
 * names and a "values" array of rows. cacheFile maps a url to a file under static_table in the
 * app's files directory. parseTableArray turns the rows into React Native maps. parseTable turns
 * them into LevelInfo entries keyed by their key column.
 */
package com.cyrilix.tiaotiaotang.modules.staticfile;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.cyrilix.device.Hex;
import com.cyrilix.device.Logger;
import com.cyrilix.device.ReactMapHelper;
import com.cyrilix.tiaotiaotang.modules.level.LevelInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StaticTableStore {

    /**
     * Yields the same name cacheFile uses for this url.
     */
    public static String encodeKey(String url) {
        byte[] bytes = Hex.toBytes(url);
        char[] chars = Hex.encodeHex(bytes);
        return new String(chars);
    }

    public static File cacheFile(Context context, String url) {
        byte[] bytes = Hex.toBytes(url);
        char[] chars = Hex.encodeHex(bytes);
        String fileName = new String(chars);

        // Each url maps to one file; this method does not create the static_table directory.
        return new File(context.getFilesDir(), "static_table/" + fileName);
    }

    public static WritableArray parseTableArray(String content) {
        // Empty content or a missing "keys" gives an empty array. A JSON error, including a
        // missing "values", is logged and gives null.
        if (TextUtils.isEmpty(content)) {
            return Arguments.createArray();
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (!jsonObject.has("keys")) {
                return Arguments.createArray();
            }
            JSONArray keys = jsonObject.getJSONArray("keys");
            JSONArray values = jsonObject.getJSONArray("values");
            if (keys == null || values == null || keys.length() == 0 || values.length() == 0) {
                return Arguments.createArray();
            }
            WritableArray list = Arguments.createArray();
            int keysCount = keys.length();
            int rowsCount = values.length();
            for (int i = 0; i < rowsCount; i++) {
                JSONArray row = values.getJSONArray(i);
                // Rows whose length differs from the column count are skipped; the values of a
                // kept row are matched to columns by position.
                if (keysCount != row.length()) {
                    continue;
                }
                WritableMap map = Arguments.createMap();
                for (int j = 0; j < keysCount; j++) {
                    Object value = row.get(j);
                    // Each column name becomes a map key holding the row value at that position.
                    ReactMapHelper.putValue(map, keys.getString(j), value);
                }
                list.pushMap(map);
            }

            return list;
        } catch (JSONException e) {
            Logger.logException("ReactNative", e);
        }

        return null;
    }

    /**
     * Empty and error cases return what parseTableArray returns, except that an empty map replaces
     * the empty array.
     */
    public static Map<String, LevelInfo> parseTable(String content) {
        if (TextUtils.isEmpty(content)) {
            return new HashMap<>();
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (!jsonObject.has("keys")) {
                return new HashMap<>();
            }
            JSONArray keys = jsonObject.getJSONArray("keys");
            JSONArray values = jsonObject.getJSONArray("values");
            if (keys == null || values == null || keys.length() == 0 || values.length() == 0) {
                return new HashMap<>();
            }
            Map<String, LevelInfo> table = new HashMap<>();
            int keysCount = keys.length();
            int rowsCount = values.length();
            for (int i = 0; i < rowsCount; i++) {
                JSONArray row = values.getJSONArray(i);
                if (keysCount != row.length()) {
                    continue;
                }

                int level = 0;
                String key = null;
                String label = null;
                // Only the columns level, key and replace are read; level defaults to 0 and label
                // to null when a column is absent. With keys ["key","level","replace"] and row
                // ["ab",2,"**"], the entry is "ab" -> LevelInfo(2, "ab", "**").
                for (int j = 0; j < keysCount; j++) {
                    String name = keys.getString(j);
                    if ("level".equals(name)) {
                        // getInt also accepts a numeric string; any other value throws, and the
                        // whole parse returns null.
                        level = row.getInt(j);
                    } else if ("key".equals(name)) {
                        key = row.getString(j);
                    } else if ("replace".equals(name)) {
                        label =  row.getString(j);
                    }
                }
                // Rows with a missing or empty key are dropped, and when a key repeats, the last
                // row wins.
                if (!TextUtils.isEmpty(key)) {
                    table.put(key, new LevelInfo(level, key, label));
                }
            }

            return table;
        } catch (JSONException e) {
            Logger.logException("ReactNative", e);
        }

        return null;
    }
}
