// Stand-in for the Agora RTC SDK (device + server with native libraries, cannot run here): keeps the effects it is told to play.
package io.agora.rtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAudioEffectManager {

    public record Effect(String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
    }

    /** Effects playing now, by sound id. */
    public final Map<Integer, Effect> effects = new ConcurrentHashMap<>();

    /**
     * Plays nothing and returns 0; an entry stays until stopAllEffects, and no finish is ever
     * reported to the handler.
     */
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        effects.put(soundId, new Effect(filePath, loopCount, pitch, pan, gain, publish));
        return 0;
    }

    public int stopAllEffects() {
        effects.clear();
        return 0;
    }
}
