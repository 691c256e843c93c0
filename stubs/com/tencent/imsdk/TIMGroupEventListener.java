// Stand-in for the Tencent IM SDK (client of a server, with native libraries; cannot run here).
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
