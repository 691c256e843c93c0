/*
 * Puts its service into the foreground as soon as it is constructed, showing an ongoing
 * notification that opens the main activity when tapped, and takes it back out of the foreground
 * on detach. On Android O and later the notification needs a channel, so one is created at minimum
 * importance, with no lights, no badge and hidden on the lock screen. Construction and detach are
 * meant to be paired around the service's life.
 */
package com.cyrilix.tiaotiaotang.service.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyrilix.tiaotiaotang.MainActivity;
import com.cyrilix.tiaotiaotang.R;

public final class ServiceHolder {
  public final Service service;

  public ServiceHolder(Service service) {
    this.service = service;
    // 创建通知栏和前台运行
    Notification onGoingShowNotification;
    {

      Intent          openIntent = new Intent(service, MainActivity.class);
      Notification.Builder builder = new Notification.Builder(service.getApplicationContext())
          .setContentIntent(
              PendingIntent.getActivity(service, 0, openIntent, 0))
          .setSmallIcon(R.mipmap.ic_launcher)
          .setContentTitle(service.getResources()
              .getString(R.string.app_name));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The same string serves as channel id and visible channel name; creating a channel whose
        // id already exists does not add a second one.
        String        channelId  = "100";
        NotificationChannel channel = new NotificationChannel(channelId, channelId,
            NotificationManager.IMPORTANCE_MIN);
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager notificationManager =
            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        builder.setChannelId(channelId);
      }
      onGoingShowNotification = builder.build();
      onGoingShowNotification.defaults = Notification.DEFAULT_SOUND;
    }
    // This notification id is the one whose notification stopForeground(true) removes in detach.
    service.startForeground(100, onGoingShowNotification);
  }

  public void detach() {
    // Passing true removes the notification as well as the foreground state.
    service.stopForeground(true);
  }
}
