// Stand-in for the flash animation library's plain View renderer (com.flashanimation.view, served by no registry):
// a View holding its FlashDataParser.
package com.flashanimation.view;

import android.content.Context;
import android.view.View;

public class FlashView extends View {

    protected final FlashDataParser mDataParser;

    public FlashView(Context context) {
        super(context);
        mDataParser = new FlashDataParser(context);
    }

    /** View teardown: drops the event callback. */
    protected void destroy() {
        mDataParser.callback = null;
    }
}
