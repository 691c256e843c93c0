// Stand-in for the Agora RTC SDK (device + server with native libraries, cannot run here): beauty filter settings.
package io.agora.rtc.video;

/**
 * Unlike the SDK's class, there is no no-argument constructor and the fields are final.
 */
public class BeautyOptions {
    public final int lighteningContrastLevel;
    public final float lighteningLevel;
    public final float smoothnessLevel;
    public final float rednessLevel;

    public BeautyOptions(int lighteningContrastLevel, float lighteningLevel, float smoothnessLevel, float rednessLevel) {
        this.lighteningContrastLevel = lighteningContrastLevel;
        this.lighteningLevel = lighteningLevel;
        this.smoothnessLevel = smoothnessLevel;
        this.rednessLevel = rednessLevel;
    }
}
