/*
 * Keeps one process-wide description of an Agora voice or live room in static fields: seat, mic,
 * speaker, camera, pause and background-music state. It applies that description to the RtcEngine
 * that AgoraEngine returns. Public calls only change those fields and then queue doUpdateEngine on
 * the RxJava io scheduler. doUpdateEngine rereads every flag under a lock on the singleton, so
 * each run applies the state current at that moment. Starting music is two-step: currentMusicPath
 * marks a start still owed, and restartPendingMusic issues it once any client-role change has been
 * reported through onClientRoleChanged. SDK callbacks on the same object forward volume levels and
 * effect completion to React Native through AgoraModule.
 */
package com.cyrilix.tiaotiaotang.agora;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.cyrilix.device.AppLauncher;
import com.cyrilix.tiaotiaotang.modules.AgoraModule;
import com.cyrilix.device.AppPreferences;
import com.cyrilix.device.Logger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

/**
 * The singleton is both the state holder and the event handler passed to AgoraEngine.enterRoom, so
 * SDK callbacks land on the same object whose flags drive the engine.
 */
public class VoiceRoomEngine extends IRtcEngineEventHandler
{
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     * It is also the monitor that join, reset and update synchronize on.
     */
    private static volatile VoiceRoomEngine instance;

    /**
     * Set by pauseRtcEngine and cleared by resumeRtcEngine. resetState does not clear it, so a
     * pause survives leaving and rejoining a room.
     */
    private static boolean rtcPaused;
    private AudioManager audioManager;
    
    /**
     * Stored at join so onAudioVolumeIndication can replace the SDK's local uid 0 with the real
     * id.
     */
    private static int currentUid;
    private static boolean videoEnabled;
    private static boolean isOnSeat;
    private static boolean speakerEnabled = true;
    private static boolean micEnabled = true;
    /**
     * Public and mutable, but nothing shown here reads it.
     */
    public static int audioVolume = 100;
    /**
     * When true, applyMixingVolume halves the stored mixing volume.
     */
    private static boolean halfMixingVolume;
    // 0 = stopped, 1 = paused, 2 = playing
    private static int musicState;
    /**
     * Non-empty means a music start is still owed; restartPendingMusic clears it just before it
     * calls startAudioMixing.
     */
    private static String currentMusicPath;
    /**
     * The path of the track that should play. It stays set while music is paused or playing, and
     * offSeat and resetState clear it.
     */
    private static String waitStartMusicPath;
    private static boolean openCamera;
    private static String mixingTag;
    private static boolean cameraPending;
    private static boolean reservedFlagA;
    private static boolean reservedFlagB;
    private static String pendingPath;
    private static int pendingState;

    private VoiceRoomEngine()
    {
    }

    /**
     * The local copy avoids a second volatile read on the fast path. The recheck inside the lock
     * stops two threads from each creating an instance.
     */
    public static VoiceRoomEngine getInstance()
    {
        VoiceRoomEngine voiceRoomEngine = instance;
        if(voiceRoomEngine == null)
        {
            synchronized(VoiceRoomEngine.class)
            {
                voiceRoomEngine = instance;
                if(voiceRoomEngine == null)
                {
                    voiceRoomEngine = new VoiceRoomEngine();
                    instance = voiceRoomEngine;
                }
            }
        }
        return voiceRoomEngine;
    }

    /**
     * Voice rooms join with video off and no push stream URL.
     */
    public final void enterVoiceRoom(String token, String appId, String channelName, int uid)
    {
        joinRoom(token, appId, channelName, uid, false, null);
    }

    public final void enterLiveRoom(String token, String appId, String channelName, int uid, String pushStreamUrl)
    {
        joinRoom(token, appId, channelName, uid,true, pushStreamUrl);
    }

    /**
     * The audio manager is requested first but is created asynchronously on the UI thread. The
     * join itself runs on an io thread without waiting for it.
     */
    private void joinRoom(String token, String appId, String channelName,int uid, boolean video, String pushStreamUrl) {
        ensureAudioManager();
        Completable.create(emitter ->
            VoiceRoomEngine.this.doJoinRoom(token, appId, channelName, uid, video, pushStreamUrl, emitter)
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    private void doJoinRoom(String token, String appId, String channelName, int uid, boolean video, String pushStreamUrl, CompletableEmitter emitter) {
        // currentUid and videoEnabled are written under the same lock doUpdateEngine holds, so an
        // update never sees the new uid with the old video mode.
        synchronized (instance) {
            currentUid = uid;
            videoEnabled = video;
            AgoraEngine.enterRoom(token, appId, VoiceRoomEngine.this, channelName, uid, videoEnabled, pushStreamUrl);
        }
        emitter.onComplete();
    }

    /**
     * The early return skips the UI-thread post once the manager exists.
     */
    private void ensureAudioManager() {
        if (audioManager != null) {
            return;
        }
        // Several calls can queue a post before the first one runs, which is why initAudioManager
        // checks for null again.
        UiThreadUtil.runOnUiThread(() -> VoiceRoomEngine.this.initAudioManager());
    }

    private void initAudioManager() {
        if (audioManager == null) {
            // Uses the application context, so the manager is not tied to any activity.
            audioManager = (AudioManager)AppLauncher.application.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
    }


    public static void leave()
    {
        // If no instance was ever created, no room was joined, and the lock in resetState has
        // nothing to synchronize on.
        if(VoiceRoomEngine.instance == null)
        {
            return;
        }
        Completable.create(emitter -> resetState(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * Resets the room flags to their defaults; speaker and mic go back to enabled. In-ear
     * monitoring is turned off before leaving the channel. currentUid and rtcPaused are left
     * unchanged.
     */
    private static void resetState(CompletableEmitter emitter) {
        synchronized (instance) {
            videoEnabled = false;
            isOnSeat = false;
            speakerEnabled = true;
            micEnabled = true;
            musicState = 0;
            currentMusicPath = null;
            waitStartMusicPath = null;
            openCamera = false;
            cameraPending = false;
            pendingPath = null;
            pendingState = 0;
            mixingTag = "";
            AgoraEngine.enableInEarMonitoring(false);
            AgoraEngine.leaveRoom();
        }
        emitter.onComplete();
    }

    /**
     * The mic argument decides whether the update that follows takes the broadcaster path with
     * local audio on, or drops to audience when the camera is also off.
     */
    public final void onSeat(boolean mic)
    {
        isOnSeat = true;
        micEnabled = mic;
        scheduleUpdate();
    }

    public final void offSeat()
    {
        Logger.e("offSeat---下座位----------------------- -----sm_uid-->" + currentUid);

        // Calls made while already off the seat do nothing, so music and camera state are not
        // cleared twice.
        if(!isOnSeat)
        {
            return;
        }
        isOnSeat = false;
        openCamera = false;
        musicState = 0;
        currentMusicPath = null;
        waitStartMusicPath = null;
        // Closing local video here, before the update, matters because the not-on-seat branch of
        // doUpdateEngine only disables local video and also stops mixing.
        AgoraEngine.closeLocalVideo();
        scheduleUpdate();
    }

    public static void enableMic(boolean flag)
    {
        // The flag is stored even with no instance, so the next update after a join picks it up.
        micEnabled = flag;
        if(VoiceRoomEngine.instance == null)
        {
            return;
        }
        getInstance().scheduleUpdate();
    }

    public static boolean isMicEnabled()
    {
        return micEnabled;
    }

    public static void enableSpeaker(boolean flag)
    {
        speakerEnabled = flag;
        if(VoiceRoomEngine.instance == null)
        {
            return;
        }
        getInstance().scheduleUpdate();
    }

    public static boolean isSpeakerEnabled()
    {
        return speakerEnabled;
    }

    public static void pauseRtcEngine()
    {
        // Repeated pauses are ignored, and only the first one queues an update.
        if(rtcPaused)
        {
            return;
        }
        rtcPaused = true;
        if(VoiceRoomEngine.instance == null)
        {
            return;
        }
        getInstance().scheduleUpdate();
    }

    public static void resumeRtcEngine()
    {
        // Resuming while not paused does nothing, so the direct engine calls below run once per
        // pause.
        if(!rtcPaused)
        {
            return;
        }
        rtcPaused = false;
        if(VoiceRoomEngine.instance == null)
        {
            return;
        }
        // Audio, the local audio stream and, in video rooms, video and its streams are turned back
        // on here because the paused branch of doUpdateEngine turns them off and no other branch
        // turns them on again.
        RtcEngine rtcEngine = AgoraEngine.getRtcEngine();
        if(rtcEngine != null)
        {
            AgoraEngine.checkRtcReturn(rtcEngine.enableAudio());
            AgoraEngine.checkRtcReturn(rtcEngine.muteLocalAudioStream(false));
            if(videoEnabled)
            {
                AgoraEngine.checkRtcReturn(rtcEngine.enableVideo());
                AgoraEngine.checkRtcReturn(rtcEngine.muteLocalVideoStream(false));
                AgoraEngine.checkRtcReturn(rtcEngine.muteAllRemoteVideoStreams(false));
            }
        }
        getInstance().scheduleUpdate();
    }

    public final void pauseAudioMixing()
    {
        // The next update's music branch sees state 1 and calls pauseAudioMixing. The path is kept
        // so resumeAudioMixing can continue the same track.
        musicState = 1;
        scheduleUpdate();
    }

    public final void resumeAudioMixing()
    {
        // If currentMusicPath is already empty, meaning the track was started earlier, the update
        // restarts waitStartMusicPath. It then seeks back to the position read just before, so
        // playback continues where it paused.
        musicState = 2;
        scheduleUpdate();
    }

    /**
     * Static, so it works without getInstance. An empty or null path makes the call behave like an
     * ordinary state update.
     */
    public static void startAudioMixing(String filePath)
    {
        Completable.create(emitter -> {
            doUpdateEngine(filePath);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    public static float getProgress()
    {
        // A stopped track reports 0. Paused and playing tracks report AgoraEngine's live mixing
        // progress.
        if(musicState == 0)
            return 0.0F;
        else
        return AgoraEngine.getAudioMixingProgress();
    }

    public static void playEffect(int effectId, String filePath, double volume) {
        RtcEngine engine = AgoraEngine.getRtcEngine();
        if(engine != null) {
            // Loop count 0 plays the file once, and the final true publishes the effect to the
            // channel.
            AgoraEngine.checkRtcReturn(
                engine.getAudioEffectManager().playEffect(effectId, filePath, 0,1.0, volume, 80.0,true));
        }
    }

    public static void stopAllEffects() {
        RtcEngine engine = AgoraEngine.getRtcEngine();
        if(engine != null) {
            AgoraEngine.checkRtcReturn(
                    engine.getAudioEffectManager().stopAllEffects());
        }
    }

    /**
     * Every state change only queues a full reapply, so calls made close together may run in any
     * order. Each run still reads the newest flags.
     */
    private void scheduleUpdate() {
        Completable.create(emitter ->
                VoiceRoomEngine.this.updateOnWorker(emitter)
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    private void updateOnWorker(CompletableEmitter emitter) {
        doUpdateEngine(null);
        emitter.onComplete();
    }

    /**
     * Branches are tried in priority order: paused, then a new track, then existing music, then
     * off seat, then seat with mic or camera. Each branch that returns skips the later ones. A
     * null engine means no room is joined, so nothing is applied.
     */
    public static void doUpdateEngine(String nextMusicPath) {
        RtcEngine engine = AgoraEngine.getRtcEngine();
        if(engine == null) {
            return;
        }
        Logger.w("CyriLixAgora", "doUpdateEngine sm_stopRoomVoiceByDynamicVoice:%b, sm_bVideo:%b, sm_isOnSeat:%b, sm_bOpenCamera:%b,sm_enableSpeaker:%b, sm_enableMic:%b, sm_musicState:%d, sm_currentMusicPath:%s, sm_waitStartMusicPath:%s",
                rtcPaused, videoEnabled, isOnSeat, openCamera, speakerEnabled, micEnabled, musicState, waitStartMusicPath, currentMusicPath);
        synchronized(instance)
        {
            // While paused, all audio and, in video rooms, all video are shut off whatever the
            // seat or music state is. resumeRtcEngine undoes this.
            if(rtcPaused)
            {
                AgoraEngine.checkRtcReturn(engine.disableAudio());
                AgoraEngine.checkRtcReturn(engine.muteLocalAudioStream(true));
                AgoraEngine.checkRtcReturn(engine.muteAllRemoteAudioStreams(true));
                AgoraEngine.checkRtcReturn(engine.enableLocalAudio(false));
                AgoraEngine.checkRtcReturn(engine.pauseAudioMixing());
                if(videoEnabled)
                {
                    AgoraEngine.checkRtcReturn(engine.disableVideo());
                    AgoraEngine.checkRtcReturn(engine.muteLocalVideoStream(true));
                    AgoraEngine.checkRtcReturn(engine.muteAllRemoteVideoStreams(true));
                    AgoraEngine.enableLocalVideo(false);
                }
                return;
            }
            // A new track forces the broadcaster role even when the mic is off. The start is
            // deferred to restartPendingMusic, which waits if the role switch has not been
            // confirmed yet.
            if(!TextUtils.isEmpty(nextMusicPath))
            {
                AgoraEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
                AgoraEngine.checkRtcReturn(engine.muteAllRemoteAudioStreams(!speakerEnabled));
                AgoraEngine.checkRtcReturn(engine.enableLocalAudio(true));
                applyMixingVolume(engine);
                if(videoEnabled && openCamera)
                {
                    AgoraEngine.enableLocalVideo(true);
                    AgoraEngine.checkRtcReturn(engine.muteLocalVideoStream(false));
                }
                waitStartMusicPath = nextMusicPath;
                currentMusicPath = nextMusicPath;
                musicState = 2;
                restartPendingMusic();
                return;
            }
            if(!TextUtils.isEmpty(waitStartMusicPath))
            {
                // Example: a track started earlier (currentMusicPath empty) and the mic is then
                // turned off. The position is read, mixing restarts with replace set to true, and
                // it seeks back to that position. Remote listeners then hear only the music.
                if(2 == musicState)
                {
                    AgoraEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
                    AgoraEngine.checkRtcReturn(engine.muteAllRemoteAudioStreams(!speakerEnabled));
                    AgoraEngine.checkRtcReturn(engine.enableLocalAudio(true));
                    applyMixingVolume(engine);
                    if(videoEnabled && openCamera)
                    {
                        AgoraEngine.enableLocalVideo(true);
                        AgoraEngine.checkRtcReturn(engine.muteLocalVideoStream(false));
                    }
                    // A non-empty currentMusicPath means the first start is still pending, so the
                    // track is left for restartPendingMusic to start.
                    if(TextUtils.isEmpty(currentMusicPath))
                    {
                        int mixingPosition = engine.getAudioMixingCurrentPosition();
                        AgoraEngine.checkRtcReturn(
                            engine.startAudioMixing(waitStartMusicPath, false, !micEnabled, 1));
                        AgoraEngine.checkRtcReturn(engine.setAudioMixingPosition(mixingPosition));
                    }
                    return;
                }
                // Stopped or paused music does not return here. It falls through so the seat
                // branches below still set role and audio.
                if(musicState == 0)
                    AgoraEngine.checkRtcReturn(engine.stopAudioMixing());
                else if(1 == musicState)
                    AgoraEngine.checkRtcReturn(engine.pauseAudioMixing());
            }
            if(!isOnSeat)
            {
                // An off-seat user always becomes audience with local audio off, and any mixing is
                // stopped.
                AgoraEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
                AgoraEngine.checkRtcReturn(engine.muteAllRemoteAudioStreams(!speakerEnabled));
                AgoraEngine.checkRtcReturn(engine.enableLocalAudio(false));
                AgoraEngine.checkRtcReturn(engine.stopAudioMixing());
                if(videoEnabled)
                    AgoraEngine.enableLocalVideo(false);
                return;
            }
            // On a seat with both mic and camera off, the user listens as audience. The mixing
            // volume is still applied.
            if(!micEnabled && !openCamera)
            {
                AgoraEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
                AgoraEngine.checkRtcReturn(engine.muteAllRemoteAudioStreams(!speakerEnabled));
                applyMixingVolume(engine);
                if(videoEnabled)
                    AgoraEngine.enableLocalVideo(false);
            } else
            {
                AgoraEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
                AgoraEngine.checkRtcReturn(engine.muteAllRemoteAudioStreams(!speakerEnabled));
                // Local audio follows micEnabled, so a user with only the camera on broadcasts
                // video with a silent mic.
                AgoraEngine.checkRtcReturn(engine.enableLocalAudio(micEnabled));
                applyMixingVolume(engine);
                if(videoEnabled && openCamera)
                {
                    AgoraEngine.enableLocalVideo(true);
                    AgoraEngine.checkRtcReturn(engine.muteLocalVideoStream(false));
                }
            }
        }
    }

    private static void restartPendingMusic()
    {
        // While paused the start stays pending. The update after resume retries it through its
        // music branch.
        if(rtcPaused)
        {
            return;
        }
        if(2 == musicState && !TextUtils.isEmpty(currentMusicPath))
        {
            // AgoraEngine reports a role change still in flight. The path stays set so
            // onClientRoleChanged can start the track once the SDK confirms the new role.
            if(AgoraEngine.isRoleChanged())
            {
                return;
            }
            // A newer track replaced this one before it started, so the stale start is dropped.
            if(!currentMusicPath.equals(waitStartMusicPath))
            {
                currentMusicPath = null;
                return;
            }
            RtcEngine rtcEngine = AgoraEngine.getRtcEngine();
            if(rtcEngine == null)
            {
                return;
            }
            currentMusicPath = null;
            int result = AgoraEngine.checkRtcReturn(
                rtcEngine.startAudioMixing(waitStartMusicPath, false, !micEnabled || !isOnSeat, 1));
            if(result == 0)
                applyMixingVolume(rtcEngine);
        }
    }

    public static void applyMixingVolume(RtcEngine rtcEngine)
    {
        // Example: a stored value of 80 gives 80, or 40 when halved. The publish volume always
        // uses it, while local playout drops to 0 with the speaker off, so remote users still hear
        // the music.
        int sysMixVol = AppPreferences.getInt("AudioMixingVolume");
        int mixingVolume = halfMixingVolume ? sysMixVol / 2 : sysMixVol;
        AgoraEngine.checkRtcReturn(rtcEngine.adjustAudioMixingVolume(mixingVolume));
        AgoraEngine.checkRtcReturn(rtcEngine.adjustAudioMixingPlayoutVolume(!speakerEnabled ? 0 : mixingVolume));
    }

    public static void enableInEarMonitoring(boolean flag)
    {
        AgoraEngine.enableInEarMonitoring(flag);
    }

    public static void onSeatOnOff(ReadableArray roomCarList, String channelName)
    {
        // Transcoding users are only updated in a video room with the camera open. In every other
        // case the call is ignored.
        if(instance == null)
            return;
        if(!videoEnabled)
            return;
        if(!openCamera)
            return;
        AgoraEngine.updateTranscodingUsers(
            channelName,
            getOpenVideoUserId(0, roomCarList),
            getOpenVideoUserId(1, roomCarList));
    }

    /**
     * Returns the userId of the entry at index only if it exists and has isOpenVideo true. A null
     * list, an index past the end or a null entry gives null.
     */
    private static String getOpenVideoUserId(int index, ReadableArray roomCarList)
    {
        if(roomCarList == null) {
            return null;
        }
        if(index >= roomCarList.size()) {
            return null;
        }
        ReadableMap readablemap = roomCarList.getMap(index);
        if(readablemap == null)
            return null;
        if(!readablemap.getBoolean("isOpenVideo"))
            return null;
        return readablemap.getString("userId");
    }

    @Override
    public void onWarning(int code)
    {
        Logger.w("CyriLixAgora", "onWarning code:%d", code);
    }

    @Override
    public void onError(int code)
    {
        Logger.e("CyriLixAgora", "onError code:%d", code);
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole)
    {
        // AgoraEngine is told the confirmed role first, so the isRoleChanged check inside
        // restartPendingMusic sees the new role.
        AgoraEngine.onClientRoleChanged(newRole);
        restartPendingMusic();
    }

    @Override
    public void onUserOffline(int uid, int reason)
    {
        // The SDK callback only posts the work, so the remote video is removed on the UI thread.
        UiThreadUtil.runOnUiThread(() -> handleUserOffline(uid));
    }

    private static void handleUserOffline(int uid) {
        AgoraEngine.removeRemoteVideo(uid);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfo, int speakers)
    {
        int selfUid = currentUid;
        WritableMap payload = null;

        // A null or empty array sends no event at all. Null entries are skipped, and a repeated
        // uid keeps only its last reading.
        if (audioVolumeInfo != null && audioVolumeInfo.length != 0) {
            payload = Arguments.createMap();
            for (IRtcEngineEventHandler.AudioVolumeInfo info : audioVolumeInfo) {
                if (info == null)
                    continue;
                WritableMap item = Arguments.createMap();
                item.putInt("volume", info.volume);
                item.putInt("vad", info.vad);
                // The SDK reports the local speaker as uid 0, so it is keyed by the joined uid
                // that doUpdateEngine's caller stored at join.
                String key = info.uid == 0
                        ? String.valueOf(selfUid)
                        : String.valueOf(info.uid);
                payload.putMap(key, item);
            }
        }

        if (payload == null)
            return;

        AgoraModule.dispatchEvent("AGORA_ON_AUDIO_VOLUMN_INDICATION", payload);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed)
    {
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats rtcstats)
    {
    }

    @Override
    public void onNetworkQuality(int uid, int tx, int rx)
    {
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed)
    {
    }

    @Override
    public void onUserJoined(int uid, int elapsed)
    {
    }

    @Override
    public void onAudioEffectFinished(int soundId) {
        // The finished soundId is not forwarded, so listeners cannot tell which effect ended.
        AgoraModule.dispatchEvent("AGORA_AUDIO_EFFECT_FINISHED", null);
    }

    @Override
    public void onAudioMixingStateChanged(int state, int reason) {

    }

    /**
     * Reacts only to AUDIOFOCUS_GAIN, posting a one-second delayed task on a Handler bound to the
     * calling thread's looper. Every other focus change is ignored.
     */
    final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public final void onAudioFocusChange(int type) {
            if(type == AudioManager.AUDIOFOCUS_GAIN) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                    }
                }, 1000L);
            }
        }
    }

  private final AudioFocusListener focusListener = new AudioFocusListener();
}
