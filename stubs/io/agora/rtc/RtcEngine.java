// Stand-in for the Agora RTC SDK (device + server with native libraries, cannot run here): keeps the state it is told
// and answers an accepted role change to its handler, synchronously; refuses an empty app id.
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RtcEngine {

    public static final int MIXING_STOPPED = 0;
    public static final int MIXING_PLAYING = 1;
    public static final int MIXING_PAUSED = 2;

    public final Context context;
    public final String appId;
    public final IRtcEngineEventHandler handler;
    public final IAudioEffectManager audioEffectManager = new IAudioEffectManager();

    public volatile String logFile;
    public volatile String parameters;
    public volatile int channelProfile;
    public volatile int audioProfile;
    public volatile int audioScenario;
    public volatile int clientRole = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE;

    public volatile String token;
    public volatile String channel;
    public volatile int uid;
    public volatile boolean joined;

    public volatile boolean audioEnabled;
    public volatile boolean localAudioEnabled = true;
    public volatile boolean localAudioMuted;
    public volatile boolean remoteAudioMuted;
    public volatile int volumeIndicationInterval;
    public volatile int volumeIndicationSmooth;
    public volatile boolean volumeIndicationVad;
    public volatile boolean speakerphoneDefault;
    public volatile boolean webSdkInteroperability;
    public volatile int recordingSignalVolume = 100;
    public volatile boolean inEarMonitoring;

    public volatile boolean videoEnabled;
    public volatile boolean localVideoEnabled = true;
    public volatile boolean localVideoMuted;
    public volatile boolean remoteVideoMuted;
    public volatile boolean dualStreamMode;
    public volatile VideoEncoderConfiguration videoEncoderConfiguration;
    public volatile VideoCanvas localVideoCanvas;
    public volatile boolean beautyEnabled;
    public volatile BeautyOptions beautyOptions;

    public volatile String audioMixingFile;
    public volatile int audioMixingState = MIXING_STOPPED;
    public volatile boolean audioMixingLoopback;
    public volatile boolean audioMixingReplace;
    public volatile int audioMixingCycle;
    /** Position and length of the mixed track in ms; the stand-in plays nothing, so both are only what it is told. */
    public volatile int audioMixingPosition;
    public volatile int audioMixingDuration;
    public volatile int audioMixingVolume = 100;
    public volatile int audioMixingPlayoutVolume = 100;

    public volatile LiveTranscoding liveTranscoding;
    public final Set<String> publishStreamUrls = ConcurrentHashMap.newKeySet();

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    /** Like the engine, refuses an empty app id. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id");
        }
        return new RtcEngine(context, appId, handler);
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public int setParameters(String params) {
        parameters = params;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int setClientRole(int role) {
        if (role != IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER
                && role != IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE) {
            return -2;
        }
        int old = clientRole;
        clientRole = role;
        if (old != role && handler != null) {
            handler.onClientRoleChanged(old, role);
        }
        return 0;
    }

    /**
     * Only records the arguments: optionalInfo is ignored, a uid of 0 stays 0 where the SDK
     * assigns one, and onJoinChannelSuccess, which the SDK calls once the join completes, is never
     * called.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        this.token = token;
        channel = channelName;
        uid = optionalUid;
        joined = true;
        return 0;
    }

    /**
     * Never calls onLeaveChannel, which the SDK calls once the channel is left.
     */
    public int leaveChannel() {
        joined = false;
        channel = null;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    /**
     * Stores the settings only; onAudioVolumeIndication is never called, where the SDK reports
     * speaker volumes at this interval.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        volumeIndicationSmooth = smooth;
        volumeIndicationVad = reportVad;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphoneDefault = defaultToSpeaker;
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        webSdkInteroperability = enabled;
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingSignalVolume = volume;
        return 0;
    }

    public int enableInEarMonitoring(boolean enabled) {
        inEarMonitoring = enabled;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        remoteVideoMuted = muted;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStreamMode = enabled;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoEncoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localVideoCanvas = canvas;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyEnabled = enabled;
        beautyOptions = options;
        return 0;
    }

    /**
     * Starts no playback and calls no onAudioMixingStateChanged; the position stays where it was
     * last set, and the duration is whatever was last written to audioMixingDuration, 0 by
     * default, where the SDK reads it from the file.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        audioMixingFile = filePath;
        audioMixingLoopback = loopback;
        audioMixingReplace = replace;
        audioMixingCycle = cycle;
        audioMixingPosition = 0;
        audioMixingState = MIXING_PLAYING;
        return 0;
    }

    public int pauseAudioMixing() {
        if (audioMixingState == MIXING_PLAYING) {
            audioMixingState = MIXING_PAUSED;
        }
        return 0;
    }

    public int stopAudioMixing() {
        audioMixingState = MIXING_STOPPED;
        audioMixingPosition = 0;
        return 0;
    }

    public int setAudioMixingPosition(int pos) {
        audioMixingPosition = pos;
        return 0;
    }

    public int getAudioMixingCurrentPosition() {
        return audioMixingPosition;
    }

    public int getAudioMixingDuration() {
        return audioMixingDuration;
    }

    public int adjustAudioMixingVolume(int volume) {
        audioMixingVolume = volume;
        return 0;
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        audioMixingPlayoutVolume = volume;
        return 0;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        liveTranscoding = transcoding;
        return 0;
    }

    /**
     * transcodingEnabled is ignored; in the SDK it chooses whether the stream follows the layout
     * given to setLiveTranscoding.
     */
    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        publishStreamUrls.add(url);
        return 0;
    }

    public int removePublishStreamUrl(String url) {
        publishStreamUrls.remove(url);
        return 0;
    }
}
