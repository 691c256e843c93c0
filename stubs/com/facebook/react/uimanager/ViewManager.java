// Stand-in for React Native's ViewManager (the RN UI runtime needs native libraries and the JS bundle): makes a native
// view for JS and, as the host's part, creates it (createView), applies props through @ReactProp setters
// (updateProperties) and passes commands (receiveCommand).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Makes the view; its id is the react tag, which its events carry. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /**
     * Calls the @ReactProp setter of each prop (a null value gives the setter's default), then
     * onAfterUpdateTransaction. Props with no setter are ignored.
     */
    public void updateProperties(T view, ReadableMap props) {
        Map<String, Object> values = props.toHashMap();
        for (Method m : getClass().getMethods()) {
            ReactProp prop = m.getAnnotation(ReactProp.class);
            if (prop == null || !values.containsKey(prop.name())) {
                continue;
            }
            String key = prop.name();
            boolean isNull = values.get(key) == null;
            Class<?> type = m.getParameterTypes()[1];
            Object value;
            if (type == int.class) {
                value = isNull ? prop.defaultInt() : props.getInt(key);
            } else if (type == String.class) {
                value = isNull ? null : props.getString(key);
            } else if (type == ReadableArray.class) {
                value = isNull ? null : props.getArray(key);
            } else if (type == ReadableMap.class) {
                value = isNull ? null : props.getMap(key);
            } else {
                // Only int, String, ReadableArray and ReadableMap setters are handled, so a
                // boolean, float, double or Integer prop throws in this stub, while React Native
                // maps those types too.
                throw new IllegalArgumentException("Prop " + key + " of type " + type);
            }
            m.setAccessible(true);
            try {
                m.invoke(this, view, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
        onAfterUpdateTransaction(view);
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T root, int commandId, @Nullable ReadableArray args) {
    }

    @Nullable
    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    @Nullable
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
