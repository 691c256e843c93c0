/*
 * Registers the flash downloader module and the flash view manager through the lazy package API,
 * so the downloader is built only when the bridge first asks for it, while every call to
 * createViewManagers builds a new view manager.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.cyrilix.tiaotiaotang.flash.component.FlashViewManager;

import java.util.Arrays;
import java.util.List;

public final class FlashReactPackage extends LazyReactPackage {

    @Override
    public final List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
        // The spec holds a supplier, not an instance; the lambda captures the context and runs
        // createDownloaderModule only when the module is first requested.
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(FlashDownloader.class, () -> createDownloaderModule(reactContext))
        );
    }

    private static NativeModule createDownloaderModule(final ReactApplicationContext reactContext){
        return new FlashDownloader(reactContext);
    }

    @Override
    public final List<ViewManager> createViewManagers(final ReactApplicationContext reactContext) {
        return Arrays.asList(new FlashViewManager());
    }

    @Override
    public final ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Module metadata comes from the reflection-based lookup LazyReactPackage offers, not from
        // a hand-written provider.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }

}
