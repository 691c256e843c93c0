/*
 * Android service that, on each start command, lazily creates a foreground-notification holder and
 * a task watcher, then asks the watcher to begin polling. Repeated starts reuse both helpers,
 * since creation is guarded by null checks and the watcher's attach ignores a second call. On
 * destroy the watcher is stopped, the overlay hidden, then foreground state released.
 */
package com.cyrilix.tiaotiaotang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.cyrilix.tiaotiaotang.service.monitor.ServiceHolder;
import com.cyrilix.tiaotiaotang.service.monitor.TaskWatcher;
import com.cyrilix.tiaotiaotang.view.RoomSuspendView;

public class MainLogicService extends Service {
  private ServiceHolder holder;
  private TaskWatcher watcher;

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service cannot be bound; it only runs through start commands.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (holder == null) {
      holder = new ServiceHolder(this);
    }
    if (watcher == null) {
      watcher = new TaskWatcher(this);
    }
    if (watcher != null) {
      watcher.attach();
    }
    // The restart policy after the process is killed is left to the default Service behaviour.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // Fields are nulled so a later start creates fresh helpers. The floating window goes with the
    // watcher.
    if (watcher != null) {
      watcher.detach();
      watcher = null;
    }
    RoomSuspendView.hide();
    if (holder != null) {
      holder.detach();
      holder = null;
    }
    super.onDestroy();
  }
}
