// Stand-in for the Agora RTC SDK (device + server with native libraries, cannot run here): the view a video is drawn in.
package io.agora.rtc.video;

import android.view.View;

/**
 * Only a view; the SDK's canvas also holds renderMode and uid.
 */
public class VideoCanvas {
    public View view;
}
