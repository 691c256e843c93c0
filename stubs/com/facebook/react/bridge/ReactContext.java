// Stand-in for React Native's ReactContext (the RN runtime needs native libraries and the JS bundle): a Context wrapper
// that keeps the host activity's lifecycle listeners and hands JS events to the JS side.
// The JS side is whoever drives the app (the start, a test): it sets a JSEventListener with setJSEventListener; every
// RCTDeviceEventEmitter.emit(name, body) reaches it as onEvent(null, name, body), every
// RCTEventEmitter.receiveEvent(viewId, name, body) as onEvent(viewId, name, body), on the emitting thread.
// With no listener set, events are dropped (as when no JS code subscribes).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;

public class ReactContext extends ContextWrapper {

    public interface JSEventListener {
        /** viewId is null for device events (RCTDeviceEventEmitter). */
        void onEvent(@Nullable Integer viewId, String name, @Nullable Object body);
    }

    private final Set<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArraySet<>();
    private volatile JSEventListener jsEventListener;
    private volatile Activity currentActivity;
    private volatile boolean resumed;

    public ReactContext(Context base) {
        super(base);
    }

    public void setJSEventListener(@Nullable JSEventListener listener) {
        jsEventListener = listener;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        Object module;
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            module = (DeviceEventManagerModule.RCTDeviceEventEmitter) (name, body) -> toJS(null, name, body);
        } else if (jsInterface == RCTEventEmitter.class) {
            module = (RCTEventEmitter) (viewId, name, body) -> toJS(viewId, name, body);
        } else {
            // Any other interface throws here, whereas React Native hands back a proxy for every
            // JavaScriptModule interface.
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(module);
    }

    private void toJS(@Nullable Integer viewId, String name, @Nullable Object body) {
        JSEventListener listener = jsEventListener;
        if (listener != null) {
            listener.onEvent(viewId, name, body);
        }
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** A listener added while the host is resumed is told so at once. */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
        // This stub calls onHostResume at once on the adding thread, whereas React Native posts it
        // to its UI queue thread.
        if (resumed) {
            listener.onHostResume();
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * This stub does no UI-thread check, unlike React Native, which asserts the UI thread in
     * onHostResume, onHostPause and onHostDestroy.
     */
    public void onHostResume(@Nullable Activity activity) {
        currentActivity = activity;
        resumed = true;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        resumed = false;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        resumed = false;
        currentActivity = null;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostDestroy();
        }
    }
}
