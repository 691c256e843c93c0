// Stand-in for the flash animation library's plain View renderer (com.flashanimation.view, served by no registry):
// a View holding its FlashDataParser.
package com.flashanimation.view;

import android.content.Context;
import android.view.View;

public class FlashView extends View {

    protected final FlashDataParser O0O00O0OO0O0OO0O00O;

    public FlashView(Context context) {
        super(context);
        O0O00O0OO0O0OO0O00O = new FlashDataParser(context);
    }

    /** View teardown: drops the event callback. */
    protected void O00O00O00OO0OO0OOO0() {
        O0O00O0OO0O0OO0O00O.callback = null;
    }
}
