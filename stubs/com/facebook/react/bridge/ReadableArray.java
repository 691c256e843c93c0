// Stand-in for React Native's ReadableArray (a JS array handed to Java); backed by JavaOnlyArray.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    int getInt(int index);

    double getDouble(int index);

    ReadableMap getMap(int index);

    /** Nested maps and arrays become HashMap and ArrayList. */
    ArrayList<Object> toArrayList();
}
