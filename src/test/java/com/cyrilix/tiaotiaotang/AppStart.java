/*
 * Boots the app under Robolectric as a person opening it would, then prints the pieces that came
 * up. It marks MainActivity's task as on top, sets up the activity, takes the service intent that
 * start-up sent and runs MainLogicService from it. It then lists the React instance's native
 * modules and view managers and the service's foreground notification title, and destroys the
 * service.
 */
package com.cyrilix.tiaotiaotang;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.cyrilix.tiaotiaotang.service.MainLogicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app in its host here (Robolectric) and prints what started.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The app's own task is on top, as when a person opens it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // This is set before anything starts, so every running-task query made during start-up
        // already sees this task.
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reusing the intent that start-up sent lets the service run with what the activity passed
        // it.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        ServiceController<MainLogicService> controller =
                Robolectric.buildService(MainLogicService.class, serviceIntent).create().startCommand(0, 1);
        MainLogicService service = controller.get();

        ReactInstance instance = app.getReactNativeHost().getReactInstance();
        System.out.println("Application: " + app.getClass().getName() + ", activity: " + activity.getClass().getName());
        for (NativeModule module : instance.getNativeModules()) {
            System.out.println("Module: " + module.getName());
        }
        for (ViewManager manager : instance.getViewManagers()) {
            System.out.println("View manager: " + manager.getName());
        }
        // This is null, and the next line throws, if the service never went to the foreground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("Service: " + service.getClass().getSimpleName() + ", notification: "
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        controller.destroy();
    }
}
