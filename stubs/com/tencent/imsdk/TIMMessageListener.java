// Stand-in for the Tencent IM SDK (client of a server, with native libraries; cannot run here).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
