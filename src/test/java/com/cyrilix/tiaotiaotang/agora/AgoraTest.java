/*
 * Drives the Agora native module through its JS-facing methods, then checks the state left on the
 * RtcEngine that AgoraEngine hands out and the events sent back to JS. Plain calls go through
 * js(), which invokes the module by name. Methods that answer through a promise go through
 * JsSide.call and are awaited. setUp moves io work onto the calling thread, so each assertion can
 * follow its call directly. tearDown leaves the channel and resets the Rx hooks, so the next test
 * starts outside any room; the engine is static and shared, so a test that changes the role by
 * hand puts it back.
 */
package com.cyrilix.tiaotiaotang.agora;

import com.cyrilix.tiaotiaotang.JsSide;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import io.agora.rtc.RtcEngine;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static io.agora.rtc.IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE;
import static io.agora.rtc.IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AgoraTest {

    /**
     * Created fresh in setUp, so events recorded by one test are never seen by the next.
     */
    private JsSide js;

    @Before
    public void setUp() {
        // The app's io work runs in the calling thread, so what did not happen has surely not happened.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        js = new JsSide();
    }

    @After
    public void tearDown() {
        // Runs before the Rx reset, while io work still executes on the calling thread.
        js("leave");
        RxJavaPlugins.reset();
    }

    /**
     * Fire-and-forget call into the module; use progress() or js.call when the method answers
     * through a promise.
     */
    private void js(String method, Object... args) {
        js.instance.invoke("Agora", method, args);
    }

    /**
     * Fails the test if getProgress rejects, then unboxes the Float it resolved with.
     */
    private float progress() {
        JsSide.Answer answer = js.call("Agora", "getProgress");
        assertTrue(answer.await());
        return (Float) answer.value;
    }

    /**
     * Builds one speaker entry for onAudioVolumeIndication.
     */
    private static AudioVolumeInfo info(int uid, int volume, int vad) {
        AudioVolumeInfo info = new AudioVolumeInfo();
        info.uid = uid;
        info.volume = volume;
        info.vad = vad;
        return info;
    }

    @Test
    public void liveRoomJob() {
        // Entering a live room joins with the given token, channel and uid, with audio on and the
        // user starting as audience.
        js("enterLiveRoom", "tok1", "app1", "live-1", 4242, "rtmp://push/1");
        RtcEngine e = AgoraEngine.getRtcEngine();
        assertTrue(e.joined);
        assertEquals("live-1", e.channel);
        assertEquals(4242, e.uid);
        assertEquals("tok1", e.token);
        assertTrue(e.audioEnabled);
        assertEquals(CLIENT_ROLE_AUDIENCE, e.clientRole);
        AgoraEngine.enableLocalVideo(true);
        assertTrue(e.beautyEnabled);

        // Taking a seat switches to broadcaster and turns the local mic on.
        js("onSeat", true);
        assertEquals(CLIENT_ROLE_BROADCASTER, e.clientRole);
        assertTrue(e.localAudioEnabled);
        js("enableInEarMonitoring", true);
        assertTrue(e.inEarMonitoring);

        // The volume is set before mixing starts and must still apply to the new track; on a seat
        // the music is mixed with the mic rather than replacing it.
        js("adjustAudioMixingVolume", 37);
        js("startAudioMixing", "/sdcard/live-1.mp3");
        assertEquals("/sdcard/live-1.mp3", e.audioMixingFile);
        assertEquals(RtcEngine.MIXING_PLAYING, e.audioMixingState);
        assertEquals(37, e.audioMixingVolume);
        assertFalse(e.audioMixingReplace);

        // Progress is position over duration: 50_000 / 200_000 = 0.25.
        e.audioMixingDuration = 200_000;
        e.audioMixingPosition = 50_000;
        assertEquals(0.25f, progress(), 1e-6f);
        js("pauseAudioMixing");
        assertEquals(RtcEngine.MIXING_PAUSED, e.audioMixingState);
        // Resume keeps the position, so the track goes on from 50_000 rather than restarting.
        js("resumeAudioMixing");
        assertEquals(RtcEngine.MIXING_PLAYING, e.audioMixingState);
        assertEquals(50_000, e.audioMixingPosition);

        // Pausing the engine turns audio and video off, mutes both directions, turns the mic off
        // and pauses the music; resume has to undo each one.
        js("pauseRtcEngine");
        assertFalse(e.audioEnabled);
        assertTrue(e.localAudioMuted);
        assertTrue(e.remoteAudioMuted);
        assertFalse(e.localAudioEnabled);
        assertEquals(RtcEngine.MIXING_PAUSED, e.audioMixingState);
        assertFalse(e.videoEnabled);
        js("resumeRtcEngine");
        assertTrue(e.audioEnabled);
        assertFalse(e.localAudioMuted);
        assertTrue(e.videoEnabled);
        assertFalse(e.localVideoMuted || e.remoteVideoMuted);
        assertFalse(e.remoteAudioMuted);
        assertTrue(e.localAudioEnabled);
        assertEquals(RtcEngine.MIXING_PLAYING, e.audioMixingState);

        js("playEffect", 3, "/sdcard/fx3.mp3", 1.0);
        assertEquals("/sdcard/fx3.mp3", e.getAudioEffectManager().effects.get(3).filePath());
        // The engine callback is forwarded to JS as an event with no body.
        e.handler.onAudioEffectFinished(3);
        assertNull(js.await("AGORA_AUDIO_EFFECT_FINISHED").body);
        js("stopAllEffects");
        assertTrue(e.getAudioEffectManager().effects.isEmpty());

        // The local speaker comes as uid 0; the event keys it under the joined uid 4242 instead,
        // so no "0" key appears.
        e.handler.onAudioVolumeIndication(new AudioVolumeInfo[] {info(0, 120, 1), info(77, 30, 0)}, 150);
        ReadableMap volumes = (ReadableMap) js.await("AGORA_ON_AUDIO_VOLUMN_INDICATION").body;
        assertEquals(120, volumes.getMap("4242").getInt("volume"));
        assertEquals(1, volumes.getMap("4242").getInt("vad"));
        assertEquals(30, volumes.getMap("77").getInt("volume"));
        assertFalse(volumes.hasKey("0"));

        // Leaving the seat returns to audience, stops the music and turns the mic off.
        js("offSeat");
        assertEquals(CLIENT_ROLE_AUDIENCE, e.clientRole);
        assertEquals(RtcEngine.MIXING_STOPPED, e.audioMixingState);
        assertFalse(e.localAudioEnabled);
        // Stopped music answers 0 without asking the engine.
        e.audioMixingPosition = 50_000;
        assertEquals(0f, progress(), 0f);

        // Leaving clears the channel and also turns in-ear monitoring off.
        js("leave");
        assertFalse(e.joined);
        assertNull(e.channel);
        assertFalse(e.inEarMonitoring);
    }

    @Test
    public void pendingRoleChangeHoldsMusicUntilReported() {
        // A voice room is entered as audience with no role change pending.
        js("enterVoiceRoom", "tok2", "app1", "voice-2", 77);
        RtcEngine e = AgoraEngine.getRtcEngine();
        assertTrue(e.joined);
        assertEquals(CLIENT_ROLE_AUDIENCE, e.clientRole);
        assertFalse(AgoraEngine.isRoleChanged());

        // An engine that reports a role change later: it takes the role now and reports it below.
        e.clientRole = CLIENT_ROLE_BROADCASTER;
        // Music is not played yet: startAudioMixing marks a role change as pending and waits for
        // the engine's report.
        js("startAudioMixing", "/sdcard/voice-2.mp3");
        assertTrue(AgoraEngine.isRoleChanged());
        assertNotEquals("/sdcard/voice-2.mp3", e.audioMixingFile);

        // The report clears the pending flag and starts the held track.
        e.handler.onClientRoleChanged(CLIENT_ROLE_AUDIENCE, CLIENT_ROLE_BROADCASTER);
        assertFalse(AgoraEngine.isRoleChanged());
        assertEquals("/sdcard/voice-2.mp3", e.audioMixingFile);
        assertEquals(RtcEngine.MIXING_PLAYING, e.audioMixingState);
        // Off seat, the music replaces the mic.
        assertTrue(e.audioMixingReplace);

        // The role is asked for only when it differs from the target: an engine back at audience on
        // its own is not asked again by the next update (which mutes the speaker).
        e.clientRole = CLIENT_ROLE_AUDIENCE;
        // Turning the speaker off mutes remote audio and sets the mixing playout volume to 0,
        // leaving the role as it is.
        js("enableSpeaker", false);
        assertTrue(e.remoteAudioMuted);
        assertEquals(0, e.audioMixingPlayoutVolume);
        assertEquals(CLIENT_ROLE_AUDIENCE, e.clientRole);

        e.clientRole = CLIENT_ROLE_BROADCASTER; // the app's target again, for the tests after this one
    }

    @Test
    public void refusedEngineIsNotUsedAndIsCreatedOnTheNextEntry() throws Exception {
        // Clears the static engine by reflection, so this entry has to create one.
        Field engine = AgoraEngine.class.getDeclaredField("mRtcEngine");
        engine.setAccessible(true);
        engine.set(null, null); // as at the first entry of a run
        List<Throwable> errors = new ArrayList<>();
        // Collects errors Rx would otherwise pass to its default handler, to show that the refused
        // creation raises none.
        RxJavaPlugins.setErrorHandler(errors::add);
        // With an empty app id no engine is stored and no error escapes.
        js("enterVoiceRoom", "tok4", "", "voice-4", 79);
        assertNull(AgoraEngine.getRtcEngine());
        assertEquals(List.of(), errors);
        // The next entry with an app id creates the engine and joins.
        js("enterVoiceRoom", "tok4", "app1", "voice-4", 79);
        assertTrue(AgoraEngine.getRtcEngine().joined);
    }

    @Test
    public void micOffOnSeatIsAudience() {
        js("enterVoiceRoom", "tok3", "app1", "voice-3", 78);
        RtcEngine e = AgoraEngine.getRtcEngine();
        js("onSeat", true);
        assertEquals(CLIENT_ROLE_BROADCASTER, e.clientRole);
        // With the mic off the user stays seated but is moved to audience, and isOpenMic reports
        // the mic as closed.
        js("enableMic", false);
        assertEquals(CLIENT_ROLE_AUDIENCE, e.clientRole);
        JsSide.Answer mic = js.call("Agora", "isOpenMic");
        assertTrue(mic.await());
        assertEquals(false, mic.value);
        // Turning the mic back on while seated restores broadcaster and local audio.
        js("enableMic", true);
        assertEquals(CLIENT_ROLE_BROADCASTER, e.clientRole);
        assertTrue(e.localAudioEnabled);
    }
}
