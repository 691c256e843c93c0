// Stand-in for the flash animation library's SurfaceView renderer (com.flashanimation.view, served by no registry):
// only its constructor is used.
package com.flashanimation.view;

import android.content.Context;
import android.view.SurfaceView;

public class FlashSurfaceView extends SurfaceView {

    public FlashSurfaceView(Context context) {
        super(context);
    }
}
