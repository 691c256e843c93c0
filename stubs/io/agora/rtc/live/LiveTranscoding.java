// Stand-in for the Agora RTC SDK (device + server with native libraries, cannot run here): a mixed-stream layout.
package io.agora.rtc.live;

import java.util.ArrayList;
import java.util.List;

public class LiveTranscoding {

    /**
     * Only the value the app uses; the SDK also has TYPE_32000 and TYPE_48000.
     */
    public enum AudioSampleRateType { TYPE_44100 }

    public enum VideoCodecProfileType { HIGH }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int audioChannel;
    }

    public AudioSampleRateType audioSampleRate;
    public int audioChannels;
    public int audioBitrate;
    public int width;
    public int height;
    public int videoFramerate;
    public VideoCodecProfileType videoCodecProfile;
    public final List<TranscodingUser> users = new ArrayList<>();

    public int addUser(TranscodingUser user) {
        users.add(user);
        return 0;
    }
}
