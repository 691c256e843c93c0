// Stand-in for React Native's RCTEventEmitter: a view's event to JS (see ReactContext for where events go).
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nullable;

public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, @Nullable WritableMap event);
}
