// Stand-in for React Native's SimpleViewManager: a ViewManager whose view has no children from JS.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
