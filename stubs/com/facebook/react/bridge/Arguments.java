// Stand-in for React Native's Arguments: makes the Java-backed maps and arrays handed to JS.
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        // React Native returns a native-backed WritableNativeMap here, where this stub gives a
        // JavaOnlyMap.
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
