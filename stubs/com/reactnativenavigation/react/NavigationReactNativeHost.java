// Stand-in for react-native-navigation's NavigationReactNativeHost: the app's ReactNativeHost under navigation.
package com.reactnativenavigation.react;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class NavigationReactNativeHost extends ReactNativeHost {
    public NavigationReactNativeHost(Application application) {
        super(application);
    }
}
