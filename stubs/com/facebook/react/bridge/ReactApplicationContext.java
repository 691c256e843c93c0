// Stand-in for React Native's ReactApplicationContext: the ReactContext of the running application, shared by all modules.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
