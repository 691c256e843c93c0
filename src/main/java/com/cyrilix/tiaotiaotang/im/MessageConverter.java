/*
 * Turns IM SDK messages into React Native maps for JavaScript. The output has flat message fields
 * from the message and its conversation, plus an "elems" array. Each element of a handled type
 * becomes a map with an enum-ordinal "type" and a "content" whose shape depends on the type.
 * Custom elements whose ext reads "type:text" are shown as text. convertMessagesSince applies this
 * conversion to a list, filtered by timestamp.
 */
package com.cyrilix.tiaotiaotang.im;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;

import java.util.List;

public final class MessageConverter {

    /**
     * 转换TIMMessage
     */
    public static WritableMap convertMessage(TIMMessage message) {
        WritableMap data = Arguments.createMap();

        // id is the conversation peer, which differs from sender; isGroup is derived from the same
        // conversation type that msgType carries as an ordinal.
        data.putString("id", message.getConversation().getPeer());
        data.putInt("msgType", message.getConversation().getType().ordinal());
        data.putBoolean("isGroup", message.getConversation().getType() == TIMConversationType.Group);
        data.putBoolean("isRead", message.isRead());
        data.putInt("status", message.status().ordinal());
        data.putBoolean("isSelf", message.isSelf());
        data.putString("sender", message.getSender());
        // Long values such as time, uniqueId, seq and rand go out as doubles because WritableMap
        // has no long setter, so values above 2^53 are rounded.
        data.putDouble("time", message.timestamp());
        data.putString("msgId", message.getMsgId());
        data.putDouble("uniqueId", message.getMsgUniqueId());
        data.putInt("priority", message.getPriority().ordinal());
        data.putInt("recvFlag", message.getRecvFlag().ordinal());
        data.putDouble("seq", message.getSeq());
        data.putDouble("rand", message.getRand());

        WritableArray elemList = Arguments.createArray();
        // Element types without a branch below are skipped, so "elems" can be shorter than the
        // message's element count.
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            TIMElemType type = elem.getType();
            if (type == TIMElemType.Text) {
                TIMTextElem tmpElem = (TIMTextElem) elem;
                WritableMap text = Arguments.createMap();
                text.putInt("type", type.ordinal());
                text.putString("content", tmpElem.getText());
                elemList.pushMap(text);
            } else if (type == TIMElemType.Face) {
                TIMFaceElem tmpElem = (TIMFaceElem) elem;
                WritableMap face = Arguments.createMap();
                face.putInt("type", type.ordinal());
                // Face content is the integer face index, unlike the string, array or map content
                // of the other types.
                face.putInt("content", tmpElem.getIndex());
                elemList.pushMap(face);
            } else if (type == TIMElemType.Image) {
                TIMImageElem tmpElem = (TIMImageElem) elem;
                WritableMap image = Arguments.createMap();
                image.putInt("type", type.ordinal());
                WritableArray imageList = Arguments.createArray();
                // Image content is an array with one entry per image variant the element returns,
                // each with its own type ordinal, size, dimensions, url and uuid.
                for (TIMImage timimage : tmpElem.getImageList()) {
                    WritableMap imageMap = Arguments.createMap();
                    imageMap.putInt("type", timimage.getType().ordinal());
                    imageMap.putDouble("size", timimage.getSize());
                    imageMap.putDouble("height", timimage.getHeight());
                    imageMap.putDouble("width", timimage.getWidth());
                    imageMap.putString("url", timimage.getUrl());
                    imageMap.putString("uuid", timimage.getUuid());
                    imageList.pushMap(imageMap);
                }
                image.putArray("content", imageList);
                elemList.pushMap(image);
            } else if (type == TIMElemType.Sound) {
                TIMSoundElem tmpElem = (TIMSoundElem) elem;
                WritableMap sound = Arguments.createMap();
                sound.putInt("type", type.ordinal());
                WritableMap soundData = Arguments.createMap();
                soundData.putString("uuid", tmpElem.getUuid());
                // The sound's "url" key holds the element's path.
                soundData.putString("url", tmpElem.getPath());
                soundData.putDouble("size", tmpElem.getDataSize());
                soundData.putDouble("duration", tmpElem.getDuration());
                sound.putMap("content", soundData);
                elemList.pushMap(sound);
            } else if (type == TIMElemType.GroupSystem) {
                TIMGroupSystemElem tmpElem = (TIMGroupSystemElem) elem;
                WritableMap sysElem = Arguments.createMap();
                sysElem.putInt("type", type.ordinal());
                WritableMap sysElemData = Arguments.createMap();
                sysElemData.putString("groupId", tmpElem.getGroupId());
                sysElemData.putString("opUserId", tmpElem.getOpUser());
                sysElemData.putString("reason", tmpElem.getOpReason());
                sysElemData.putInt("subType", tmpElem.getSubtype().ordinal());
                if (tmpElem.getUserData() != null) {
                    // The byte array is decoded with the platform default charset; the key is left
                    // out entirely when there is no user data.
                    sysElemData.putString("userData", new String(tmpElem.getUserData()));
                }
                sysElem.putMap("content", sysElemData);
                elemList.pushMap(sysElem);
            } else if (type == TIMElemType.Custom) {
                TIMCustomElem tmpElem = (TIMCustomElem) elem;
                WritableMap custom = Arguments.createMap();
                // ext is kept so the generic branch below can still include it when it is not the
                // text marker.
                String ext = null;
                if (tmpElem.getExt() != null) {
                    ext = new String(tmpElem.getExt());
                    // The match ignores case, so "TYPE:TEXT" also counts. Such an element is sent
                    // with the Text ordinal, its desc as content and its data under "custom", and
                    // continue skips the generic custom output.
                    if (ext.equalsIgnoreCase("type:text")) {
                        custom.putInt("type", TIMElemType.Text.ordinal());
                        custom.putString("content", tmpElem.getDesc());
                        if (tmpElem.getData() != null) {
                            custom.putString("custom", new String(tmpElem.getData()));
                        }
                        elemList.pushMap(custom);
                        continue;
                    }
                }
                // Generic custom elements carry desc always, with data and ext only when present.
                custom.putInt("type", type.ordinal());
                WritableMap customData = Arguments.createMap();
                customData.putString("desc", tmpElem.getDesc());
                if (tmpElem.getData() != null) {
                    customData.putString("data", new String(tmpElem.getData()));
                }
                if (ext != null) {
                    customData.putString("ext", ext);
                }
                custom.putMap("content", customData);
                elemList.pushMap(custom);
            }
        }
        data.putArray("elems", elemList);
        return data;
    }

    /**
     * 过滤指定时间后消息
     */
    public static WritableArray convertMessagesSince(List<TIMMessage> messages, long timestamp) {
        // messages must be non-null, and timestamp must use the same unit as message.timestamp();
        // for timestamps 100, 200 and 300 with a cutoff of 200, the last two are converted.
        WritableArray msgList = Arguments.createArray();
        for (TIMMessage message : messages) {
            // Inclusive: a message whose timestamp equals the given one is kept. Order follows the input
            // list.
            if (message.timestamp() >= timestamp) {
                msgList.pushMap(convertMessage(message));
            }
        }
        return msgList;
    }
}
