/*
 * Exposes voice and live room audio controls to JavaScript under the name Agora. Each call goes to
 * VoiceRoomEngine, or, for mixing volume, to stored preferences and AgoraEngine. A static
 * reference to the latest constructed module lets other native code push device events to
 * JavaScript through dispatchEvent. Queries resolve their promises with the engine's current
 * state, and tearing down the React instance leaves the room.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cyrilix.device.AppPreferences;
import com.cyrilix.device.Logger;
import com.cyrilix.tiaotiaotang.agora.VoiceRoomEngine;
import com.cyrilix.tiaotiaotang.agora.AgoraEngine;

import io.agora.rtc.RtcEngine;

import javax.annotation.Nonnull;

@ReactModule(name = AgoraModule.NAME)
public class AgoraModule extends ReactContextBaseJavaModule {

    static final String NAME = "Agora";

    /**
     * The last constructed module; the constructor writes it, and only that same instance clears
     * it on teardown.
     */
    private static AgoraModule sm_instance;

    // ================= 静态方法 =======================
    public static void dispatchEvent(String eventName, Object body) {

        // With no live module the event is silently dropped, for example before the bridge builds
        // this module or after teardown.
        if (sm_instance == null)
            return;

        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = sm_instance.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

        emitter.emit(eventName, body);
    }

    AgoraModule(@Nonnull ReactApplicationContext reactContext) {

        super(reactContext);

        // A newer module replaces the static reference, so dispatchEvent emits through the most
        // recent React context.
        sm_instance = this;
    }

    @Nonnull
    @Override
    public String getName() {

        return NAME;
    }

    @Override
    public void onCatalystInstanceDestroy() {

        // The room is left whenever the React instance is destroyed, even if JavaScript never
        // called leave.
        VoiceRoomEngine.leave();
        super.onCatalystInstanceDestroy();

        // The identity check stops an older module's teardown from clearing a newer module's
        // reference.
        if (this == sm_instance)
            sm_instance = null;
    }

    @ReactMethod
    public void enterVoiceRoom(String token, String appId, String channelName, int uid) {

        VoiceRoomEngine.getInstance().enterVoiceRoom(token, appId, channelName, uid);
    }

    @ReactMethod
    public void enterLiveRoom(String token, String appId, String channelName, int uid, String pushStreamUrl) {

        // Like enterVoiceRoom, but also passes the push stream URL.
        VoiceRoomEngine.getInstance().enterLiveRoom(token, appId, channelName, uid, pushStreamUrl);
    }

    @ReactMethod
    public void leave() {

        VoiceRoomEngine.leave();
    }

    @ReactMethod
    public void onSeat(boolean isBroadcast) {

        VoiceRoomEngine.getInstance().onSeat(isBroadcast);
    }

    @ReactMethod
    public void offSeat() {

        VoiceRoomEngine.getInstance().offSeat();
    }

    @ReactMethod
    public void enableMic(boolean enabled) {

        VoiceRoomEngine.enableMic(enabled);
    }

    @ReactMethod
    public void isOpenMic(Promise promise) {

        // Resolves with whatever VoiceRoomEngine.isMicEnabled returns; the promise is never
        // rejected.
        promise.resolve(VoiceRoomEngine.isMicEnabled());
    }

    @ReactMethod
    public void enableSpeaker(boolean enabled) {

        VoiceRoomEngine.enableSpeaker(enabled);
    }

    @ReactMethod
    public void isEnableSpeaker(Promise promise) {

        promise.resolve(VoiceRoomEngine.isSpeakerEnabled());
    }

    @ReactMethod
    public void pauseRtcEngine() {

        VoiceRoomEngine.pauseRtcEngine();
    }

    @ReactMethod
    public void resumeRtcEngine() {

        VoiceRoomEngine.resumeRtcEngine();
    }

    @ReactMethod
    public void startAudioMixing(String filePath) {

        VoiceRoomEngine.getInstance();
        VoiceRoomEngine.startAudioMixing(filePath);
    }

    @ReactMethod
    public void pauseAudioMixing() {

        VoiceRoomEngine.getInstance().pauseAudioMixing();
    }

    @ReactMethod
    public void resumeAudioMixing() {

        VoiceRoomEngine.getInstance().resumeAudioMixing();
    }

    @ReactMethod
    public void adjustAudioMixingVolume(int volume) {

        VoiceRoomEngine.getInstance();
        // The volume is saved under AudioMixingVolume before the engine check. It is stored even
        // when AgoraEngine has no RtcEngine yet, and in that case nothing else happens.
        Logger.e("------------------adjustAudioMixingVolume--->".concat(String.valueOf(volume)));
        AppPreferences.setInteger("AudioMixingVolume", volume);
        RtcEngine rtcEngine = AgoraEngine.getRtcEngine();
        if (rtcEngine == null)
            return;

        VoiceRoomEngine.applyMixingVolume(rtcEngine);
    }

    @ReactMethod
    public void getProgress(Promise promise) {

        VoiceRoomEngine.getInstance();
        promise.resolve(VoiceRoomEngine.getProgress());
    }

    @ReactMethod
    public void playEffect(int id, String filePath, double pitch) {

        VoiceRoomEngine.getInstance();
        VoiceRoomEngine.playEffect(id, filePath, pitch);
    }

    @ReactMethod
    public void stopAllEffects() {

        VoiceRoomEngine.getInstance();
        VoiceRoomEngine.stopAllEffects();
    }

    @ReactMethod
    public void enableInEarMonitoring(boolean enabled) {

        VoiceRoomEngine.getInstance();
        VoiceRoomEngine.enableInEarMonitoring(enabled);
    }

    // 设置上麦下麦操作监听
    @ReactMethod
    public void onSeatOnOff(ReadableArray roomCarList, String channelName) {

        // Passes the JavaScript array of seat entries and the channel name through unchanged.
        VoiceRoomEngine.onSeatOnOff(roomCarList, channelName);
    }
}
