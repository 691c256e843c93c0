// Stand-in for React Native's ReadableMap (a JS object handed to Java); backed by JavaOnlyMap.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    /** Nested maps and arrays become HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
