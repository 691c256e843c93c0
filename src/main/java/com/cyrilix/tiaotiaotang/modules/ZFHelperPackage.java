/*
 * Registers ZFHelperModule with React Native through a lazy package. The provider constructs the
 * module only when the bridge first asks for it, using the context passed to getNativeModules.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

public final class ZFHelperPackage extends LazyReactPackage {
  @Override
  public final List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
    return Arrays.asList(
        ModuleSpec.nativeModuleSpec(
            ZFHelperModule.class,
            new Provider<NativeModule>() {
              @Override
              public final NativeModule get() {
                return new ZFHelperModule(context);
              }
            }));

  }

  @Override
  public final ReactModuleInfoProvider getReactModuleInfoProvider() {
    // Module metadata is resolved by reflection on this package rather than listed here.
    return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
  }
}
