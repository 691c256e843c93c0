/*
 * Keeps a single Agora RTC engine in static state and wraps it for a live-broadcast room with
 * optional video and an optional CDN push. enterRoom creates the engine on first use, applies the
 * audio and optional video settings, stores the push URL, requests the audience role and joins.
 * leaveRoom clears local and remote video views and leaves, but it keeps the engine. Role changes
 * are tracked as a requested targetRole and a confirmed currentRole. updateTranscodingUsers lays
 * out up to three users side by side in a mixed stream pushed to the stored URL. Most SDK results
 * go through checkRtcReturn, which logs nonzero codes with a stack trace.
 */
package com.cyrilix.tiaotiaotang.agora;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.cyrilix.device.AppLauncher;
import com.cyrilix.device.Logger;
import com.cyrilix.device.TextUtil;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AgoraEngine {

  /**
   * Created once by enterRoom and kept after leaveRoom; most methods return early while it is
   * null.
   */
  private static RtcEngine mRtcEngine;
  /**
   * The push target for the mixed stream. When it is null or empty, updateTranscodingUsers and
   * stopPublish do nothing.
   */
  private static String publishUrl;
  private static boolean localVideoEnabled;
  private static boolean beautyEnabled = true;

  /**
   * The role the SDK has confirmed, set only through onClientRoleChanged.
   */
  private static int currentRole = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE;
  /**
   * The role from the last setClientRole call the SDK accepted; isRoleChanged stays true while it
   * differs from currentRole.
   */
  private static int targetRole = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE;

  /**
   * The lint warning about a static View holder is suppressed; closeLocalVideo detaches the view
   * and clears this reference.
   */
  @SuppressLint("StaticFieldLeak")
  private static VideoCanvas localCanvas;
  /**
   * Remote views keyed by uid, created on the first video room and never set back to null; a
   * ConcurrentHashMap lets puts and removes run concurrently without locking.
   */
  private static Map<Integer, VideoCanvas> remoteCanvases;

  public static void enterRoom(String token,
      String appId,
      IRtcEngineEventHandler eventHandler,
      String channelName, int agoraUId, boolean bVideo, String pushStreamUrl) {
    Logger.e("CyriLixAgora", "enterAgoraRoom appId:%s, channelName:%s, uid:%d, bVideo:%b, pushStreamUrl:%s", appId, channelName, agoraUId, bVideo, pushStreamUrl);
    if (mRtcEngine == null) {
      // If create throws, mRtcEngine stays null and the method returns. If only setLogFile throws,
      // the new engine is kept and setup continues.
      try {
        mRtcEngine = RtcEngine.create(AppLauncher.application.getApplicationContext(), appId, eventHandler);
        checkRtcReturn(mRtcEngine.setLogFile(new File(Environment.getExternalStorageDirectory(), "agora-sdk.log").getAbsolutePath()));
      } catch (Exception e) {
        Logger.logException(e);
        // An engine the SDK refused is not used; the next entry tries to create it again.
        if (mRtcEngine == null) {
          return;
        }
      }
    }
    checkRtcReturn(mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING));

    checkRtcReturn(mRtcEngine.enableAudio());
    // Volume reports arrive every 500 ms with a smoothing factor of 3.
    checkRtcReturn(mRtcEngine.enableAudioVolumeIndication(500, 3, true));
    checkRtcReturn(mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true));
    checkRtcReturn(mRtcEngine.enableWebSdkInteroperability(true));

    // Raises microphone gain to 200 on the SDK's 0 to 400 scale, where 100 leaves the level
    // unchanged.
    checkRtcReturn(mRtcEngine.adjustRecordingSignalVolume(200));

    // 音乐编码双声道, 游戏直播场景
    checkRtcReturn(mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_STANDARD_STEREO, Constants.AUDIO_SCENARIO_GAME_STREAMING));

    // Stored even when empty, and an empty URL later makes updateTranscodingUsers a no-op.
    publishUrl = pushStreamUrl;

    if (!bVideo) {
      checkRtcReturn(mRtcEngine.disableVideo());
    } else {
      checkRtcReturn(mRtcEngine.enableVideo());
      checkRtcReturn(mRtcEngine.enableDualStreamMode(true));
      // A 320x240 capture at 24 fps matches the tile size used by addTranscodingUser, and a
      // bitrate of 0 lets the SDK choose its standard rate.
      checkRtcReturn(mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_320x240,
          VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE)));
      checkRtcReturn(mRtcEngine.setParameters("{\"che.video.enableRemoteViewMirror\":true}"));

      // Local capture starts off in each video room and must be turned on with
      // enableLocalVideo(true); these flags are reset only when bVideo is true.
      localVideoEnabled = false;
      beautyEnabled = true;
      if (remoteCanvases == null) {
        remoteCanvases = new ConcurrentHashMap<>();
      }
    }

    // Each join starts as audience, but the SDK call is skipped if audience was already the last
    // requested role.
    setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
    // The uid is passed through, and a uid of 0 asks the SDK to assign one.
    checkRtcReturn(mRtcEngine.joinChannel(token, channelName, "", agoraUId));
  }

  public static void leaveRoom() {
    if (mRtcEngine == null) {
      return;
    }

    Logger.w("CyriLixAgora", "leaveChannel");
    // Removes the local view, and when a local view exists this also stops the CDN push.
    closeLocalVideo();

    Logger.w("CyriLixAgora", "closeAllRemoteVideos");
    if (remoteCanvases != null) {
      // Only forgets the remote canvases; unlike removeRemoteVideo, it does not detach their views
      // from their parents.
      remoteCanvases.clear();
    }

    checkRtcReturn(mRtcEngine.muteAllRemoteAudioStreams(true));
    checkRtcReturn(mRtcEngine.leaveChannel());
  }

  public static RtcEngine getRtcEngine() {
    return mRtcEngine;
  }

  public static void setClientRole(int role) {
    Logger.w("CyriLixAgora", "changeClientRole next:%d, now:%d, role:%d", targetRole, currentRole, role);
    if (mRtcEngine == null) {
      return;
    }
    // Compares against the last requested role, not the confirmed one, so a repeated request is
    // not sent again while a change is pending.
    if (targetRole == role) {
      return;
    }
    int ret = checkRtcReturn(mRtcEngine.setClientRole(role));
    // targetRole moves only when the SDK accepts the request with 0, so after a failure a later
    // call with the same role retries.
    if (ret == 0) {
      targetRole = role;
    }
  }

  public static void onClientRoleChanged(int role) {
    Logger.w("CyriLixAgora", "onClientRoleChanged next:%d, now:%d, role:%d", targetRole, currentRole, role);
    currentRole = role;
  }

  public static boolean isRoleChanged() {
    return targetRole != currentRole;
  }

  /**
   * Returns its input unchanged so that SDK calls can be wrapped inline; 0 means success.
   */
  public static int checkRtcReturn(int ret) {
    if (ret != 0) {
      Logger.e("CyriLixAgora", "checkRtcEngineReturn ret:%d, stack:\n%s", ret, TextUtil.join(Thread.currentThread().getStackTrace(), "\n"));
    }
    return ret;
  }

  public static float getAudioMixingProgress() {
    if (mRtcEngine == null) {
      return 0.0f;
    }
    // Position divided by duration, for example 30000 / 120000 = 0.25. A duration of 0 gives NaN
    // or Infinity instead of throwing, because this is float division.
    return (float) mRtcEngine.getAudioMixingCurrentPosition() / mRtcEngine.getAudioMixingDuration();
  }

  public static void enableInEarMonitoring(boolean isOpenEarMonitor) {
    Logger.w("CyriLixAgora", "enableInEarMonitoring isOpenEarMonitor:%b", isOpenEarMonitor);
    if (mRtcEngine == null) {
      return;
    }
    checkRtcReturn(mRtcEngine.enableInEarMonitoring(isOpenEarMonitor));
  }

  public static void closeLocalVideo() {
    Logger.w("CyriLixAgora", "closeLocalVideo");
    if (mRtcEngine == null) {
      return;
    }
    if (localCanvas == null) {
      return;
    }

    stopPublish();

    // Whatever parent the view has is cast to FrameLayout before the view is removed.
    if (localCanvas.view.getParent() != null) {
      FrameLayout frame = (FrameLayout) localCanvas.view.getParent();
      frame.removeView(localCanvas.view);
    }
    localCanvas = null;

    // Unbinds the view from the engine, then turns capture off, which also reapplies the beauty
    // settings.
    checkRtcReturn(mRtcEngine.setupLocalVideo(null));
    enableLocalVideo(false);
  }

  public static void removeRemoteVideo(int uid) {
    Logger.w("CyriLixAgora", "removeRemoteVideo uid:%d", uid);
    if (remoteCanvases == null) {
      return;
    }
    // Removing the entry first means a second call for the same uid finds nothing and returns.
    VideoCanvas canvas = remoteCanvases.remove(uid);
    if (canvas == null) {
      return;
    }

    if (canvas.view.getParent() != null) {
      FrameLayout frame = (FrameLayout) canvas.view.getParent();
      frame.removeView(canvas.view);
    }
  }

  public static void enableLocalVideo(boolean bEnable) {
    Logger.w("CyriLixAgora", "enableLocalVideo m_enableLocalVideo:%b, b:%b", localVideoEnabled, bEnable);
    if (mRtcEngine == null) {
      return;
    }
    // A call that repeats the current state is ignored, so beauty options are reapplied only on a
    // real change.
    if (localVideoEnabled == bEnable) {
      return;
    }

    localVideoEnabled = bEnable;
    checkRtcReturn(mRtcEngine.enableLocalVideo(localVideoEnabled));

    updateBeautyEffect();
  }

  /**
   * 混流:3个UID
   */
  public static void updateTranscodingUsers(String uid1, String uid2, String uid3) {
    if (mRtcEngine == null) {
      return;
    }
    if (TextUtils.isEmpty(publishUrl)) {
      return;
    }
    // When all three uids are empty, any existing push is stopped instead of sending an empty
    // layout.
    if (TextUtils.isEmpty(uid1) && TextUtils.isEmpty(uid2) && TextUtils.isEmpty(uid3)) {
      stopPublish();
      return;
    }

    final LiveTranscoding transcoding = new LiveTranscoding();
    transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
    transcoding.audioChannels = 2;
    // 48 Kbps stereo audio at 44.1 kHz.
    transcoding.audioBitrate = 48;
    // The canvas is three 320x240 tiles wide: 320 * 3 = 960 by 240.
    transcoding.width = 320 * 3;
    transcoding.height = 240;
    transcoding.videoFramerate = 24;
    transcoding.videoCodecProfile = LiveTranscoding.VideoCodecProfileType.HIGH;
    // Slot i sits at x = i * 320, so uid2 stays at 320 even when uid1 is empty, which leaves the
    // first tile blank.
    addTranscodingUser(transcoding, 0, uid1);
    addTranscodingUser(transcoding, 1, uid2);
    addTranscodingUser(transcoding, 2, uid3);
    checkRtcReturn(mRtcEngine.setLiveTranscoding(transcoding));
    // Passing true enables transcoding for this push URL, so the layout set above is what gets
    // pushed.
    checkRtcReturn(mRtcEngine.addPublishStreamUrl(publishUrl, true));
  }

  private static void addTranscodingUser(LiveTranscoding transcoding, int index, String uid) {
    if (TextUtils.isEmpty(uid)) {
      return;
    }
    LiveTranscoding.TranscodingUser transcodingUser = new LiveTranscoding.TranscodingUser();
    transcodingUser.uid = TextUtil.toInt(uid);
    transcoding.addUser(transcodingUser);

    transcodingUser.width = 320;
    transcodingUser.height = 240;
    // For example, index 2 gives x = 640, the last third of the 960-wide canvas.
    transcodingUser.x = index * transcodingUser.width;
    transcodingUser.y = 0;
    transcodingUser.audioChannel = 0;
  }

  /**
   * Uses mRtcEngine without a null check; both callers return early while it is null.
   */
  private static void stopPublish() {
    if (!TextUtils.isEmpty(publishUrl)) {
      checkRtcReturn(mRtcEngine.removePublishStreamUrl(publishUrl));
      checkRtcReturn(mRtcEngine.setLiveTranscoding(null));
    }
  }

  private static void updateBeautyEffect() {
    if (mRtcEngine == null) {
      return;
    }
    if (!beautyEnabled) {
      checkRtcReturn(mRtcEngine.setBeautyEffectOptions(false, null));
      return;
    }

    // Contrast level 2 with full smoothness of 1.0. These options are reapplied only when
    // enableLocalVideo actually changes state.
    checkRtcReturn(mRtcEngine.setBeautyEffectOptions(true, new BeautyOptions(2,
        0.82f, // 美白度【0.-1.0】
        1.0f,
        0.2f)));// 红润度【0.-1.0】
  }
}
