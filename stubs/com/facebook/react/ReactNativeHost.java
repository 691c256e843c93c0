// Stand-in for React Native's ReactNativeHost (the RN runtime needs native libraries and the JS bundle): gives the app's
// packages and, as the host's part, holds the one ReactInstance built from them (getReactInstance, clear).
package com.facebook.react;

import android.app.Application;

import java.util.List;

import javax.annotation.Nullable;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstance instance;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected final Application getApplication() {
        return application;
    }

    /**
     * Never read by this stub; React Native's host reads it, along with getJSMainModuleName and
     * getBundleAssetName, when it builds its ReactInstanceManager.
     */
    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    @Nullable
    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    /** Builds the instance on first call (modules and view managers of getPackages()), then returns the same one. */
    public synchronized ReactInstance getReactInstance() {
        if (instance == null) {
            instance = new ReactInstance(application, getPackages());
        }
        return instance;
    }

    /** Destroys the instance (every module's onCatalystInstanceDestroy); the next getReactInstance builds a new one. */
    public synchronized void clear() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }
}
