// Stand-in for React Native's NativeModule (the RN runtime needs native libraries and the JS bundle): a module JS calls by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void onCatalystInstanceDestroy();
}
