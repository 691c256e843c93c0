// Stand-in for React Native's LazyReactPackage: a package whose modules are given as ModuleSpecs (class + provider).
package com.facebook.react;

import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LazyReactPackage implements ReactPackage {

    public abstract List<ModuleSpec> getNativeModules(ReactApplicationContext reactContext);

    public abstract ReactModuleInfoProvider getReactModuleInfoProvider();

    /**
     * Lists the package's module classes by their @ReactModule name (class name without one). The specs are
     * asked for with no context; their providers are not run.
     */
    public static ReactModuleInfoProvider getReactModuleInfoProviderViaReflection(final LazyReactPackage lazyReactPackage) {
        return () -> {
            Map<String, Class<? extends NativeModule>> infos = new LinkedHashMap<>();
            for (ModuleSpec spec : lazyReactPackage.getNativeModules(null)) {
                ReactModule annotation = spec.getType().getAnnotation(ReactModule.class);
                infos.put(annotation != null ? annotation.name() : spec.getType().getSimpleName(), spec.getType());
            }
            return infos;
        };
    }

    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        for (ModuleSpec spec : getNativeModules(reactContext)) {
            modules.add(spec.getProvider().get());
        }
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Always empty; React Native's LazyReactPackage builds view managers from the specs its
        // getViewManagers returns.
        return Collections.emptyList();
    }
}
