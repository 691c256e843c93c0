/*
 * Hosts the React Native Navigation screens and shows the activity_splash layout as the splash. It
 * also ties MainLogicService to this activity's lifetime, starting it on create and stopping it on
 * destroy.
 */
package com.cyrilix.tiaotiaotang;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.reactnativenavigation.NavigationActivity;
import com.cyrilix.tiaotiaotang.service.MainLogicService;

public class MainActivity extends NavigationActivity {

    @Override
    public final void addDefaultSplashLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainLogicService.class);
        // From Android 8 (API 26), a background app has to use startForegroundService, and the
        // service must then call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        Intent intent = new Intent(this, MainLogicService.class);
        stopService(intent);
        super.onDestroy();
    }
}
