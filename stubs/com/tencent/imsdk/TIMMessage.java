// Stand-in for the Tencent IM SDK (client of a server, with native libraries; cannot run here): a received message as the server side builds it.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong lastSeq = new AtomicLong();
    private static final Random random = new Random();
    private final List<TIMElem> elements = new ArrayList<>();
    private final long seq = lastSeq.incrementAndGet();
    private final long rand = random.nextInt() & 0xffffffffL;
    private TIMConversation conversation;
    private String sender;
    private long timestamp = System.currentTimeMillis() / 1000;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public String getSender() {
        return sender;
    }

    public boolean setSender(String sender) {
        this.sender = sender;
        return true;
    }

    public long timestamp() {
        return timestamp;
    }

    public boolean setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return true;
    }

    /**
     * isRead, isSelf, status, getPriority and getRecvFlag return fixed values in this stub, while
     * the IM SDK gives each message's own values.
     */
    public boolean isRead() {
        return false;
    }

    public boolean isSelf() {
        return false;
    }

    public TIMMessageStatus status() {
        return TIMMessageStatus.SendSucc;
    }

    public String getMsgId() {
        return seq + "-" + rand;
    }

    public long getMsgUniqueId() {
        return seq << 32 | rand;
    }

    public TIMMessagePriority getPriority() {
        return TIMMessagePriority.Normal;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public long getSeq() {
        return seq;
    }

    public long getRand() {
        return rand;
    }
}
