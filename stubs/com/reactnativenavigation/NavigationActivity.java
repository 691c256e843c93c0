// Stand-in for react-native-navigation's NavigationActivity (the navigation runtime runs on React Native, which needs
// native libraries and the JS bundle): shows the splash layout on create and has the host build the app's ReactInstance,
// as the real host does when the activity starts, then tells its context of the activity's resume, pause and destroy.
package com.reactnativenavigation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;

import javax.annotation.Nullable;

public class NavigationActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addDefaultSplashLayout();
        reactContext();
    }

    public void addDefaultSplashLayout() {
        View view = new View(this);
        view.setBackgroundColor(Color.WHITE);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReactContext context = reactContext();
        if (context != null) {
            context.onHostResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReactContext context = reactContext();
        if (context != null) {
            context.onHostPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReactContext context = reactContext();
        if (context != null) {
            context.onHostDestroy();
        }
    }

    @Nullable
    private ReactContext reactContext() {
        if (!(getApplication() instanceof NavigationApplication)) {
            return null;
        }
        ReactNativeHost host = ((NavigationApplication) getApplication()).getReactNativeHost();
        return host.getReactInstance().getReactApplicationContext();
    }
}
