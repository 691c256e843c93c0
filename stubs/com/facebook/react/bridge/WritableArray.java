// Stand-in for React Native's WritableArray (a JS array built in Java); backed by JavaOnlyArray.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface WritableArray extends ReadableArray {
    void pushString(@Nullable String value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushBoolean(boolean value);

    void pushNull();

    void pushMap(@Nullable ReadableMap value);

    void pushArray(@Nullable ReadableArray value);
}
