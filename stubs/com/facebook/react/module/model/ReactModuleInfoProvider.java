// Stand-in for React Native's ReactModuleInfoProvider: the modules a package offers, by JS name.
package com.facebook.react.module.model;

import com.facebook.react.bridge.NativeModule;

import java.util.Map;

public interface ReactModuleInfoProvider {
    /**
     * React Native maps each name to a ReactModuleInfo here, not to a module class.
     */
    Map<String, Class<? extends NativeModule>> getReactModuleInfos();
}
