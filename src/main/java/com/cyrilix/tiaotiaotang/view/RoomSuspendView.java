/*
 * Draggable floating overlay showing a head image and one of two room badges, kept as a single
 * static instance added to and removed from the WindowManager. show builds the view and adds it
 * with layout params created once and kept across hides, so the window reappears where it was last
 * dragged; a failed add leaves no instance. updateInfo stores the image URL and mode in static
 * fields, applied at once if the overlay is showing and otherwise when the next instance is built.
 * A drag moves the window, while a release at the exact press point counts as a tap that launches
 * another app.
 */
package com.cyrilix.tiaotiaotang.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrilix.device.ScreenUtil;
import com.cyrilix.device.AppLauncher;
import com.cyrilix.libsuspend.R;

public class RoomSuspendView extends LinearLayout {
  /**
   * 0 hides both badges, 1 shows the in-room badge, any other value shows the one-on-one badge.
   */
  public static  int    mode     = 0;
  public static  String imageUrl = null;
  /**
   * Shared by every instance and kept after hide, which preserves the last position; only width
   * and height are reset per instance.
   */
  private static WindowManager.LayoutParams layoutParams = null;
  private static RoomSuspendView            instance     = null;

  public static void show(Context context) {
    if (instance != null) {
      return;
    }
    try {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      instance = new RoomSuspendView(context, wm);
      wm.addView(instance, layoutParams);
    } catch (Exception e) {
      e.printStackTrace();
      // Resetting instance after a failed add lets a later show try again instead of returning
      // early.
      instance = null;
    }
  }

  public static void hide() {
    if (instance != null) {
      // Uses the window manager captured at creation, so hide needs no context.
      instance.windowManager.removeView(instance);
      instance = null;
    }
  }

  public static boolean isShowing() {
    return instance != null;
  }

  public static void updateInfo(String url, int modeIndex) {
    mode = modeIndex;
    imageUrl = url;
    if (instance != null) {
      instance.refreshViews();
    }
  }

  private final WindowManager       windowManager;
  private final SimpleDraweeView    headView;
  private final ImageView           inRoomView;
  private final ImageView           oneOnOneView;
  private       float touchX, touchY, rawX, rawY, downRawX, downRawY; // touchX、touchY 为相对于本视图的坐标

  private RoomSuspendView(Context context, WindowManager wm) {
    super(context);
    windowManager = wm;
    LayoutInflater.from(context).inflate(R.layout.layout_room_suspend, this);
    View view      = findViewById(R.id.ll_room_suspend_root);
    // The root's declared width and height become the overlay window's size.
    int  viewWidth = view.getLayoutParams().width;
    int  viewHeight = view.getLayoutParams().height;
    if (layoutParams == null) {
      int screenWidth  = windowManager.getDefaultDisplay().getWidth();
      int screenHeight = windowManager.getDefaultDisplay().getHeight();
      layoutParams = new WindowManager.LayoutParams();
      layoutParams.type =
          (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
      layoutParams.format = PixelFormat.RGBA_8888;
      layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
      // x starts at the screen width, placing the window's left edge at the right edge, and y at
      // the vertical middle; on a 1080x1920 screen the first position is (1080, 960).
      layoutParams.x = screenWidth;
      layoutParams.y = screenHeight / 2;
    }
    layoutParams.width = viewWidth;
    layoutParams.height = viewHeight;
    headView = findViewById(R.id.sdv_head);

    inRoomView = findViewById(R.id.iv_in_room);
    oneOnOneView = findViewById(R.id.iv_1v1_room);
    refreshViews();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchX = event.getX();
        touchY = event.getY();
        downRawX = event.getRawX();
        // The status bar height is subtracted from raw y here and on every move, so drag positions
        // are measured in the same space as layoutParams.y.
        downRawY = event.getRawY() - ScreenUtil.statusBarHeight;
        rawX = event.getRawX();
        rawY = event.getRawY() - ScreenUtil.statusBarHeight;
        break;
      case MotionEvent.ACTION_MOVE:
        rawX = event.getRawX();
        rawY = event.getRawY() - ScreenUtil.statusBarHeight;
        // Window position is finger position minus the grab offset inside the view, so the touched
        // point stays under the finger; grabbing at (20, 30) with raw (500, 800) puts the window
        // at (480, 770).
        layoutParams.x = (int) (rawX - touchX);
        layoutParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, layoutParams);
        break;
      case MotionEvent.ACTION_UP:
        // Positions are compared exactly, so any move that ends away from the press point makes
        // this a drag rather than a tap.
        if (downRawX == rawX && downRawY == rawY) {
          // 没有移动，为单击事件
          AppLauncher.launchApp("com.cyrilix.haiwan2");
        }
        break;
      default:
        break;
    }
    // Every event is consumed so the rest of the gesture keeps arriving here.
    return true;
  }

  private void refreshViews() {
    // A null or empty URL leaves the current image in place.
    if (!TextUtils.isEmpty(imageUrl)) {
      headView.setImageURI(imageUrl);
    }
    switch (mode) {
      case 0:
        // 隐藏房间标识
        oneOnOneView.setVisibility(View.INVISIBLE);
        inRoomView.setVisibility(View.INVISIBLE);
        break;
      case 1:
        // 在房间里面
        oneOnOneView.setVisibility(View.INVISIBLE);
        inRoomView.setVisibility(View.VISIBLE);
        break;
      default:
        // 在1v1聊天中
        oneOnOneView.setVisibility(View.VISIBLE);
        inRoomView.setVisibility(View.INVISIBLE);
        break;
    }
  }
}
