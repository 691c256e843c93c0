// Stand-in for the Agora RTC SDK (device + server with native libraries, cannot run here): the constants the app passes.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int AUDIO_PROFILE_MUSIC_STANDARD_STEREO = 3;
    public static final int AUDIO_SCENARIO_GAME_STREAMING = 3;
}
