/*
 * Robolectric tests of the running app through its public surface. They cover start-up wiring, the
 * main activity's splash and service lifetime, the background service's notification and floating
 * view, and the floating view's badges, dragging and tapping. They also reach several React
 * modules through JsSide. Tests share one application object and static state such as
 * RoomSuspendView, so each test that shows the view hides it in a finally block. Controllers drive
 * services and activities, and the main looper is idled by hand wherever posted work must run
 * before an assertion.
 */
package com.cyrilix.tiaotiaotang;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyrilix.device.AppLauncher;
import com.cyrilix.device.Logger;
import com.cyrilix.device.ScreenUtil;
import com.cyrilix.tiaotiaotang.service.MainLogicService;
import com.cyrilix.tiaotiaotang.view.RoomSuspendView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ViewManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The same application instance Robolectric created for this test, cast to the app's own
     * class.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void appStartSetsUpLauncherLoggingCrashReportAndPackages() {
        assertSame(app, AppLauncher.application);
        assertTrue(AppLauncher.isMainProcess);
        assertTrue(Logger.enabled);
        // There must be exactly one file, because start-up writes a single log file into that
        // folder.
        String[] logs = new File(Environment.getExternalStorageDirectory(), "com.sample.app.logs").list();
        assertEquals(1, logs.length);
        CrashReport.UserStrategy strategy = CrashReport.getUserStrategy();
        assertEquals("official", strategy.getAppChannel());
        assertEquals("com.cyrilix.haiwan2", strategy.getAppPackageName());
        // The version is versionName and versionCode joined by a dash, matching the 1.0.0 and 100
        // checked in packageInfoConstantsAndMobileInfos.
        assertEquals("1.0.0-100", strategy.getAppVersion());

        JsSide js = new JsSide();
        List<String> names = new ArrayList<>();
        for (NativeModule module : js.instance.getNativeModules()) {
            names.add(module.getName());
            // Each module's runtime name must equal its @ReactModule name, so the two cannot drift
            // apart.
            assertEquals(module.getName(), module.getClass().getAnnotation(ReactModule.class).name());
        }
        // Order matters, because assertEquals on lists compares position by position, so a change
        // in registration order fails this.
        assertEquals(Arrays.asList("PackageInfo", "HttpUtil", "WeChat", "XLog", "Agora", "TencentIM", "Bugly",
                "ScreenUtil", "Suspend", "FlashDownloader", "ZFHelper"), names);
        List<ViewManager> managers = js.instance.getViewManagers();
        assertEquals(1, managers.size());
        assertEquals("RCTFlashView", managers.get(0).getName());
    }

    @Test
    public void mainActivityShowsSplashAndRunsServiceWhileAlive() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View splash = content.getChildAt(0);
        // The first child of the content frame is the splash, and this checks its exact opaque
        // ARGB background color.
        assertEquals(0xFF3F51B5, ((ColorDrawable) splash.getBackground()).getColor());
        assertEquals(MainLogicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Nothing is stopped while the activity lives; destroy below is what stops the service.
        assertNull(shadowOf(app).getNextStoppedService());
        controller.destroy();
        assertEquals(MainLogicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceNotifiesAndShowsSuspendViewWhileHomeIsOnTop() throws Exception {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        // This is registered with a MAIN, HOME and DEFAULT filter so that a query for the home
        // screen resolves to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        ServiceController<MainLogicService> controller =
                Robolectric.buildService(MainLogicService.class).create().startCommand(0, 1);
        try {
            Thread.sleep(100); // the first checks find no task at all; the watcher goes on
            setTopActivity(home);
            Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
            assertEquals("100", notification.getChannelId());
            assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
            // waitFor keeps idling the main looper, so posted work runs until the view shows or
            // ten seconds pass.
            JsSide.waitFor(RoomSuspendView::isShowing);
            // Bringing the app's own activity back on top must hide the view again.
            setTopActivity(new ComponentName(app, MainActivity.class));
            JsSide.waitFor(() -> !RoomSuspendView.isShowing());
        } finally {
            controller.destroy();
            // This is called in finally so a failure above cannot leave the static view shown for
            // later tests.
            RoomSuspendView.hide();
        }
        // This is checked after destroy, because stopping the service must also end the foreground
        // state.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void suspendViewBadgesDragAndTap() {
        JsSide js = new JsSide();
        // Mode 2 is sent before the view exists, and numbers travel as doubles, as from JS. The
        // asserts after show confirm the view still reflects this mode.
        js.instance.invoke("Suspend", "updateInfo", null, 2.0);
        idle();
        RoomSuspendView.show(app);
        // Showing twice must still add only one window view, which the size assertion below
        // checks.
        RoomSuspendView.show(app);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        try {
            List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
            assertEquals(1, views.size());
            View view = views.get(0);
            View inRoom = view.findViewById(com.cyrilix.libsuspend.R.id.iv_in_room);
            View oneOnOne = view.findViewById(com.cyrilix.libsuspend.R.id.iv_1v1_room);
            assertEquals(View.INVISIBLE, inRoom.getVisibility());
            assertEquals(View.VISIBLE, oneOnOne.getVisibility());
            // Modes 0 and 1 both hide the one-on-one badge; only mode 1 shows the in-room badge.
            for (int mode = 0; mode < 2; mode++) {
                js.instance.invoke("Suspend", "updateInfo", null, (double) mode);
                idle();
                assertEquals(mode == 1 ? View.VISIBLE : View.INVISIBLE, inRoom.getVisibility());
                assertEquals(View.INVISIBLE, oneOnOne.getVisibility());
            }

            ScreenUtil.statusBarHeight = 24; // as getScreenParams leaves it
            touch(view, MotionEvent.ACTION_DOWN, 300, 400);
            touch(view, MotionEvent.ACTION_MOVE, 350, 500);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // The expected numbers work out as raw position minus the in-view offset, with y also
            // reduced by the status bar: 350 - 20 = 330 and 500 - 20 - 24 = 456.
            assertEquals(330, params.x);
            assertEquals(456, params.y);
            touch(view, MotionEvent.ACTION_UP, 350, 500);
            // A drag ends without launching anything.
            assertNull(shadowOf(app).getNextStartedActivity());

            touch(view, MotionEvent.ACTION_DOWN, 300, 400);
            // Down and up at the same point count as a tap, which launches MainActivity as a
            // launcher intent in a new task.
            touch(view, MotionEvent.ACTION_UP, 300, 400);
            Intent launch = shadowOf(app).getNextStartedActivity();
            assertEquals(new ComponentName(app, MainActivity.class), launch.getComponent());
            assertEquals(Intent.ACTION_MAIN, launch.getAction());
            assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
            assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            RoomSuspendView.hide();
            // Hiding twice must be harmless, and afterwards no window view remains.
            RoomSuspendView.hide();
        }
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }

    @Test
    public void packageInfoConstantsAndMobileInfos() {
        // These identity values are set before JsSide is created so that getMobileInfos can be
        // checked against them.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Granted so that reading the phone's device id is permitted.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234");
        JsSide js = new JsSide();
        Map<String, Object> constants = ((ReactContextBaseJavaModule) js.instance.getNativeModule("PackageInfo")).getConstants();
        assertEquals("com.cyrilix.haiwan2", constants.get("applicationId"));
        assertEquals("1.0.0", constants.get("versionName"));
        assertEquals(100, constants.get("versionCode"));
        JsSide.Answer answer = js.call("PackageInfo", "getMobileInfos");
        assertTrue(answer.await());
        ReadableMap infos = (ReadableMap) answer.value;
        assertEquals("official", infos.getString("channel"));
        assertEquals("a1b2c3", infos.getString("deviceId"));
        // The model is prefixed with "android " rather than passed through unchanged.
        assertEquals("android " + Build.MODEL, infos.getString("model"));
        assertEquals(Build.VERSION.RELEASE, infos.getString("release"));
        assertEquals("861234", infos.getString("imei"));
        // Only the shape is checked: six hex pairs joined by colons, in either letter case.
        assertTrue(infos.getString("mac").matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}"));
        // For isEmu, only the key's presence is checked.
        assertTrue(infos.hasKey("isEmu"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void screenUtilParamsInDp() {
        JsSide js = new JsSide();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Resources res = activity.getResources();
        float density = res.getDisplayMetrics().density;
        int status = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        JsSide.Answer answer = js.call("ScreenUtil", "getScreenParams");
        assertTrue(answer.await());
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) answer.value;
        // Heights come back in dp, rounded: the pixel height divided by density.
        assertEquals(Math.round(res.getDisplayMetrics().heightPixels / density), params.get("screenHeight"));
        assertEquals(Math.round(status / density), params.get("statusBarHeight"));
        // 48 and true are the fixed expectations for this configuration.
        assertEquals(48, params.get("navBarHeight"));
        assertEquals(true, params.get("isNavBarShow"));
        // getConstants must return the same map that the promise gave.
        assertEquals(params, ((ReactContextBaseJavaModule) js.instance.getNativeModule("ScreenUtil")).getConstants());
    }

    @Test
    public void zfHelperOpensUrlFromCurrentActivity() {
        JsSide js = new JsSide();
        // With no activity running, the module starts nothing.
        js.instance.invoke("ZFHelper", "openUrl", "https://pay.example.com/a?b=1");
        assertNull(shadowOf(app).getNextStartedActivity());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js.instance.invoke("ZFHelper", "openUrl", "https://pay.example.com/a?b=1");
        // The intent is started from the activity itself rather than from the application.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://pay.example.com/a?b=1", intent.getDataString());
    }

    private void setTopActivity(ComponentName top) {
        // A single task whose top activity is the given component, replacing any earlier task
        // list.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        // This moves the event's view-relative position by (-280, -380), so a raw point of (300,
        // 400) reads as (20, 20) within the view.
        event.offsetLocation(-280, -380);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        // Runs every task queued on the main looper now, so posted UI updates land before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
