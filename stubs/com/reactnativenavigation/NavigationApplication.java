// Stand-in for react-native-navigation's NavigationApplication (the navigation runtime runs on React Native, which needs
// native libraries and the JS bundle): an Application whose ReactNativeHost the app gives.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class NavigationApplication extends Application {
    public abstract ReactNativeHost getReactNativeHost();
}
