// Host's part of the React Native stand-in (the RN runtime needs native libraries and the JS bundle): one
// ReactApplicationContext of the running application, the modules and view managers the app's packages build on it, and
// JS-side calls of @ReactMethod methods by module and method name. Made by ReactNativeHost.getReactInstance().
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public final class ReactInstance {
    private final ReactApplicationContext reactContext;
    private final List<NativeModule> modules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();

    ReactInstance(Context application, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
    }

    public ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    public List<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(modules);
    }

    public List<ViewManager> getViewManagers() {
        return Collections.unmodifiableList(viewManagers);
    }

    /** The first module whose getName() is name, or null. */
    @Nullable
    public NativeModule getNativeModule(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    @Nullable
    public ViewManager getViewManager(String name) {
        for (ViewManager viewManager : viewManagers) {
            if (viewManager.getName().equals(name)) {
                return viewManager;
            }
        }
        return null;
    }

    /**
     * A JS call: runs the @ReactMethod called method of the module named module on this thread. Numbers are
     * converted to the parameter's number type (JS has only doubles); a Promise argument is the caller's.
     */
    public void invoke(String module, String method, Object... args) {
        NativeModule target = getNativeModule(module);
        if (target == null) {
            throw new IllegalArgumentException("No module " + module);
        }
        // Matches by name and argument count; React Native keys @ReactMethods by name alone and
        // rejects duplicate names.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)
                    && m.getParameterCount() == args.length) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = toParameter(types[i], args[i]);
                }
                m.setAccessible(true);
                try {
                    // Runs synchronously on the caller's thread; React Native queues @ReactMethod
                    // calls on its native modules thread.
                    m.invoke(target, values);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                }
                return;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + module + "." + method + " taking " + args.length + " arguments");
    }

    private static Object toParameter(Class<?> type, Object value) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return type == double.class || type == Double.class ? number.doubleValue() : value;
    }

    void destroy() {
        for (NativeModule module : modules) {
            module.onCatalystInstanceDestroy();
        }
    }
}
