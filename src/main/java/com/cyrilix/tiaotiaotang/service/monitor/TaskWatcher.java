/*
 * Polls every 500 ms on a timer thread to decide whether the topmost task belongs to a home-screen
 * app, and shows or hides the floating room view to match. Each check posts a show or hide only
 * when the wanted state differs from RoomSuspendView.isShowing(), and the window change itself
 * runs on the handler's thread rather than the timer thread. attach starts the timer once; detach
 * cancels it and drops any show or hide still queued.
 */
package com.cyrilix.tiaotiaotang.service.monitor;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.cyrilix.tiaotiaotang.view.RoomSuspendView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class TaskWatcher {
  final Service service;
  Handler handler;
  public Timer   timer;

  public TaskWatcher(Service service) {
    // new Handler() binds to the constructing thread's looper, so posted view changes run on
    // whichever thread built this watcher, here the service's main thread.
    this.handler = new Handler();
    this.service = service;
  }

  public void attach() {
    if (timer == null) {
      timer = new Timer();
      // The first check runs immediately, then every 500 ms; attach while a timer exists does
      // nothing.
      timer.scheduleAtFixedRate(new CheckTask(), 0, 500);
    }
  }

  public void detach() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    // Clearing the handler discards show or hide runnables queued by checks that ran before the
    // cancel.
    handler.removeCallbacksAndMessages(null);
  }

  public final class CheckTask extends TimerTask {
    @Override
    public final void run() {
      // 遍历用户任务，确定是否跳至后台
      List<ActivityManager.RunningTaskInfo> runningTasks =
          ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
      boolean isInBackground;
      {
        // Home apps are resolved again on every tick, so a launcher installed or switched while
        // running is picked up.
        List<String> launcherPackageNames = new ArrayList<>();
        PackageManager pm     = service.getPackageManager();
        Intent         intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos =
            pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
          launcherPackageNames.add(resolveInfo.activityInfo.packageName);
        }
        // The app counts as in the background when the single topmost task belongs to any
        // installed home-screen app. With no task listed, it does not.
        isInBackground = !runningTasks.isEmpty()
            && launcherPackageNames.contains(runningTasks.get(0).topActivity.getPackageName());
      }
      // 显示or隐藏悬浮框
      if (isInBackground && !RoomSuspendView.isShowing()) {
        // A show queued twice before the first one runs does no harm, because show returns early
        // once an instance exists.
        handler.post(new Runnable() {
          @Override
          public final void run() {
            RoomSuspendView.show(service.getApplicationContext());
          }
        });
      } else if (!isInBackground && RoomSuspendView.isShowing()) {
        handler.post(new Runnable() {
          @Override
          public final void run() {
            // hide is likewise a no-op when nothing is showing.
            RoomSuspendView.hide();
          }
        });
      }
    }
  }
}
