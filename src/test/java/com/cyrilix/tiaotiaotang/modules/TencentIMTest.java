/*
 * Drives the Tencent IM bridge from the SDK side and checks what reaches JS. Messages are built
 * with the helpers below and handed to every TIMMessageListener that TIMManager holds. Each test
 * reads the events its JsSide collected by name, either at once with named or by waiting with
 * await. Message and element maps are checked field by field, with enum values arriving as their
 * ordinals and numbers as doubles. MessageConverter.convertMessagesSince is tested directly with
 * no event, while group tips and user status go through the listeners on TIMManager's user config;
 * every test builds its JsSide before it drives the SDK.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.cyrilix.tiaotiaotang.JsSide;
import com.cyrilix.tiaotiaotang.im.MessageConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.imsdk.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TencentIMTest {

    /**
     * Builds a received message in a conversation of the given type and peer. The sender is
     * "sender-" plus the peer, so a test can tell the sender mapping apart from the id, and
     * elements keep the order given.
     */
    private static TIMMessage message(TIMConversationType type, String peer, long time, TIMElem... elems) {
        TIMMessage m = new TIMMessage();
        m.setConversation(new TIMConversation(type, peer));
        m.setSender("sender-" + peer);
        m.setTimestamp(time);
        for (TIMElem e : elems) {
            m.addElement(e);
        }
        return m;
    }

    /**
     * A null data or ext stays null instead of becoming empty bytes; the last element in
     * elementShapesPerType relies on this to check that those keys are left out.
     */
    private static TIMCustomElem custom(String desc, String data, String ext) {
        TIMCustomElem c = new TIMCustomElem();
        c.setDesc(desc);
        c.setData(data == null ? null : data.getBytes());
        c.setExt(ext == null ? null : ext.getBytes());
        return c;
    }

    /** The SDK hands received messages to the listeners TIMManager holds. */
    private static void receive(TIMMessage... msgs) {
        // Every registered listener gets the same list, which is why the first test expects one
        // event for three messages. With no listener registered nothing happens, and the later
        // event lookups find nothing.
        for (TIMMessageListener l : TIMManager.getInstance().getMessageListeners()) {
            l.onNewMessages(Arrays.asList(msgs));
        }
    }

    /**
     * The elems array of the i-th message map in an event body.
     */
    private static ReadableArray elems(ReadableArray msgs, int i) {
        return msgs.getMap(i).getArray("elems");
    }

    @Test
    public void newMessagesReachJsAsOneArray() {
        JsSide js = new JsSide();
        TIMTextElem text = new TIMTextElem();
        text.setText("hello");
        TIMImageElem image = new TIMImageElem();
        image.addImage(new TIMImage(TIMImageType.Thumb, "u1", "http://img/t", 10, 20, 30));
        image.addImage(new TIMImage(TIMImageType.Large, "u2", "http://img/l", 11, 21, 31));
        TIMMessage first = message(TIMConversationType.C2C, "alice", 1000, text);
        receive(first,
                message(TIMConversationType.Group, "g1", 1001, custom("typed", "{\"a\":1}", "TYPE:TEXT")),
                message(TIMConversationType.C2C, "bob", 1002, image));

        // Three messages in one delivery give one TX_IM_NEW_MSG event whose body holds them in
        // delivery order: alice at 0, g1 at 1, bob at 2.
        assertEquals(1, js.named("TX_IM_NEW_MSG").size());
        ReadableArray msgs = (ReadableArray) js.named("TX_IM_NEW_MSG").get(0).body;
        assertEquals(3, msgs.size());
        ReadableMap m = msgs.getMap(0);
        assertEquals("alice", m.getString("id"));
        // For a C2C message, id is the peer, msgType is the conversation type's ordinal and
        // isGroup is false; the group message at index 1 gets true.
        assertEquals(TIMConversationType.C2C.ordinal(), m.getInt("msgType"));
        assertFalse(m.getBoolean("isGroup"));
        assertEquals("sender-alice", m.getString("sender"));
        assertEquals(1000, m.getDouble("time"), 0);
        // msgId, seq and rand are whatever the SDK message itself reports, so they are compared
        // with the built message rather than with fixed values.
        assertEquals(first.getMsgId(), m.getString("msgId"));
        assertEquals(first.getSeq(), m.getDouble("seq"), 0);
        assertEquals(first.getRand(), m.getDouble("rand"), 0);
        // No status is set on the built message, yet SendSucc's ordinal is expected.
        assertEquals(TIMMessageStatus.SendSucc.ordinal(), m.getInt("status"));
        ReadableMap e = elems(msgs, 0).getMap(0);
        assertEquals(TIMElemType.Text.ordinal(), e.getInt("type"));
        assertEquals("hello", e.getString("content"));

        assertTrue(msgs.getMap(1).getBoolean("isGroup"));
        // The custom element whose ext is TYPE:TEXT comes out as a Text element: its desc becomes
        // content and its data string goes under custom.
        e = elems(msgs, 1).getMap(0);
        assertEquals(TIMElemType.Text.ordinal(), e.getInt("type"));
        assertEquals("typed", e.getString("content"));
        assertEquals("{\"a\":1}", e.getString("custom"));

        e = elems(msgs, 2).getMap(0);
        assertEquals(TIMElemType.Image.ordinal(), e.getInt("type"));
        // An image element's content is an array of its images in the order added. Index 1 is the
        // Large one, built with size 11, width 21 and height 31, and it arrives with those three
        // numbers.
        ReadableArray images = e.getArray("content");
        assertEquals(2, images.size());
        ReadableMap img = images.getMap(1);
        assertEquals(TIMImageType.Large.ordinal(), img.getInt("type"));
        assertEquals("http://img/l", img.getString("url"));
        assertEquals("u2", img.getString("uuid"));
        assertEquals(11, img.getDouble("size"), 0);
        assertEquals(21, img.getDouble("width"), 0);
        assertEquals(31, img.getDouble("height"), 0);
    }

    @Test
    public void elementShapesPerType() {
        JsSide js = new JsSide();
        TIMFaceElem face = new TIMFaceElem();
        face.setIndex(7);
        TIMSoundElem sound = new TIMSoundElem();
        sound.setUuid("s1");
        sound.setPath("http://snd");
        sound.setDataSize(300);
        sound.setDuration(4);
        TIMGroupSystemElem sys = new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE,
                "g2", "op", "why", "ud".getBytes());
        TIMGroupTipsElem tips = new TIMGroupTipsElem(TIMGroupTipsType.Join, "g2", "n", "op",
                Collections.emptyList(), null, null, 1);
        // Six elements go in and the tips element is dropped, so five come out and the two custom
        // elements sit at indices 3 and 4.
        receive(message(TIMConversationType.Group, "g2", 5, face, sound, sys, tips,
                custom("d", "payload", "other"), custom("d2", null, null)));

        ReadableArray el = elems((ReadableArray) js.await("TX_IM_NEW_MSG").body, 0);
        assertEquals(5, el.size());
        assertEquals(TIMElemType.Face.ordinal(), el.getMap(0).getInt("type"));
        // A face element's content is its index alone, here 7.
        assertEquals(7, el.getMap(0).getInt("content"));
        ReadableMap c = el.getMap(1).getMap("content");
        assertEquals(TIMElemType.Sound.ordinal(), el.getMap(1).getInt("type"));
        // A sound element's path is reported as url and its data size as size.
        assertEquals("s1", c.getString("uuid"));
        assertEquals("http://snd", c.getString("url"));
        assertEquals(300, c.getDouble("size"), 0);
        assertEquals(4, c.getDouble("duration"), 0);
        c = el.getMap(2).getMap("content");
        assertEquals(TIMElemType.GroupSystem.ordinal(), el.getMap(2).getInt("type"));
        assertEquals("g2", c.getString("groupId"));
        assertEquals("op", c.getString("opUserId"));
        assertEquals("why", c.getString("reason"));
        assertEquals(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE.ordinal(), c.getInt("subType"));
        // The user data bytes come back as the string they were made from.
        assertEquals("ud", c.getString("userData"));
        // The group tips element is left out; custom elements keep their own shape.
        c = el.getMap(3).getMap("content");
        assertEquals(TIMElemType.Custom.ordinal(), el.getMap(3).getInt("type"));
        assertEquals("d", c.getString("desc"));
        assertEquals("payload", c.getString("data"));
        // Unlike TYPE:TEXT in the first test, an ext of other leaves the element typed as Custom.
        assertEquals("other", c.getString("ext"));
        c = el.getMap(4).getMap("content");
        assertEquals("d2", c.getString("desc"));
        // Null data and ext mean those keys are missing, not present as empty strings.
        assertFalse(c.hasKey("data") || c.hasKey("ext"));
    }

    @Test
    public void convertMessagesSinceKeepsTheBound() {
        // Timestamps 99, 100 and 101 with bound 100 keep b and c, so a message exactly at the
        // bound is included and only earlier ones are dropped.
        List<TIMMessage> list = Arrays.asList(message(TIMConversationType.C2C, "a", 99),
                message(TIMConversationType.C2C, "b", 100), message(TIMConversationType.C2C, "c", 101));
        ReadableArray since = MessageConverter.convertMessagesSince(list, 100);
        assertEquals(2, since.size());
        assertEquals("b", since.getMap(0).getString("id"));
        assertEquals("c", since.getMap(1).getString("id"));
    }

    @Test
    public void groupTipsAndUserStatusReachJs() {
        JsSide js = new JsSide();
        TIMUserConfig config = TIMManager.getInstance().getUserConfig();
        // The tips element is built from type, group id, group name, operator, a user list of u1
        // and u2, null, two member infos (u1 with 600, u2 with 0) and the member count 42.
        config.getGroupEventListener().onGroupTipsEvent(new TIMGroupTipsElem(TIMGroupTipsType.ModifyMemberInfo, "g3", "Room",
                "boss", Arrays.asList("u1", "u2"), null,
                Arrays.asList(new TIMGroupTipsElemMemberInfo("u1", 600), new TIMGroupTipsElemMemberInfo("u2", 0)), 42));
        // Group tips arrive as TX_IM_GROUP_TIPS, with the GroupTips ordinal as type and the tip's
        // fields under data.
        ReadableMap tip = (ReadableMap) js.await("TX_IM_GROUP_TIPS").body;
        assertEquals(TIMElemType.GroupTips.ordinal(), tip.getInt("type"));
        ReadableMap d = tip.getMap("data");
        assertEquals("g3", d.getString("groupId"));
        assertEquals("Room", d.getString("groupName"));
        assertEquals("boss", d.getString("opUserId"));
        assertEquals(TIMGroupTipsType.ModifyMemberInfo.ordinal(), d.getInt("subType"));
        assertEquals(42, d.getDouble("memberNum"), 0);
        // Plain user ids become maps with an id key; member infos also carry shutUp, which is 600
        // for u1.
        assertEquals("u2", d.getArray("userList").getMap(1).getString("id"));
        ReadableArray members = d.getArray("memberList");
        assertEquals(2, members.size());
        assertEquals("u1", members.getMap(0).getString("id"));
        assertEquals(600, members.getMap(0).getDouble("shutUp"), 0);
        assertFalse(d.hasKey("groupList"));

        config.getUserStatusListener().onForceOffline();
        config.getUserStatusListener().onUserSigExpired();
        // Each status callback raises exactly one event of its own name.
        assertEquals(1, js.named("TX_IM_FORCE_OFFLINE").size());
        assertEquals(1, js.named("TX_IM_USER_SIG_EXPIRED").size());
    }
}
