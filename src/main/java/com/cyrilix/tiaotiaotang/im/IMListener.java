/*
 * Bridges IM SDK callbacks to JavaScript. A single instance registers itself for new messages,
 * user status, connection and group events. It converts SDK objects into React Native maps and
 * arrays and sends them through TencentIMModule.noifyJs as TX_IM_NEW_MSG or TX_IM_GROUP_TIPS.
 * Forced-offline and expired-signature events go to static TencentIMModule handlers, and
 * connection callbacks do nothing. All registration happens in the private constructor, so
 * listeners are wired only once getInstance is first called.
 */
package com.cyrilix.tiaotiaotang.im;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsElemGroupInfo;
import com.tencent.imsdk.TIMGroupTipsElemMemberInfo;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.cyrilix.tiaotiaotang.modules.TencentIMModule;

import java.util.List;

/**
 * 功能描述 ：腾讯云IM事件监听器
 */
public class IMListener implements TIMConnListener,
        TIMGroupEventListener,
        TIMMessageListener,
        TIMUserStatusListener {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile IMListener instance;

    /**
     * A new TIMUserConfig is built and installed here, so any user config set earlier on the
     * manager is replaced by this one.
     */
    private IMListener() {
        TIMManager.getInstance().addMessageListener(this);
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(this)
                .setConnectionListener(this)
                .setGroupEventListener(this);
        TIMManager.getInstance().setUserConfig(userConfig);
    }

    public static IMListener getInstance() {
        // The second null check inside the lock stops two threads that passed the first check from
        // both constructing and registering a listener.
        if (instance == null) {
            synchronized (IMListener.class) {
                if (instance == null) {
                    instance = new IMListener();
                }
            }
        }
        return instance;
    }

    /**
     * 接收到新消息，转换后通知到js
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // A null or empty batch sends no JS event.
        if (msgs == null || msgs.size() == 0) {
            return false;
        }
        // The whole batch goes out as one array in a single event, not one event per message.
        WritableArray msgList = Arguments.createArray();
        for (TIMMessage message : msgs) {
            msgList.pushMap(MessageConverter.convertMessage(message));
        }
        TencentIMModule.noifyJs("TX_IM_NEW_MSG", msgList);
        return false;
    }

    @Override
    public void onForceOffline() {
        TencentIMModule.onForceOffline();
    }

    @Override
    public void onUserSigExpired() {
        TencentIMModule.onUserSigExpired();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected(int code, String desc) {

    }

    @Override
    public void onWifiNeedAuth(String name) {

    }

    @Override
    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
        WritableMap result = Arguments.createMap();
        // type and subType are enum ordinals, so the JS side must match the SDK enum order.
        result.putInt("type", elem.getType().ordinal());
        WritableMap data = Arguments.createMap();
        data.putString("groupId", elem.getGroupId());
        // groupList appears only for group-info changes and memberList only for member-info
        // changes, while userList, opUserId, groupName and memberNum are always sent.
        if (elem.getTipsType() == TIMGroupTipsType.ModifyGroupInfo) {
            WritableArray groupList = Arguments.createArray();
            for (TIMGroupTipsElemGroupInfo groupInfo : elem.getGroupInfoList()) {
                WritableMap info = Arguments.createMap();
                info.putInt("type", groupInfo.getType().ordinal());
                info.putString("content", groupInfo.getContent());
                groupList.pushMap(info);
            }
            data.putArray("groupList", groupList);
        }

        if (elem.getTipsType() == TIMGroupTipsType.ModifyMemberInfo) {
            WritableArray memberList = Arguments.createArray();
            for (TIMGroupTipsElemMemberInfo memberInfo : elem.getMemberInfoList()) {
                WritableMap member = Arguments.createMap();
                member.putString("id", memberInfo.getIdentifier());
                // Shut-up time and member count go out as doubles because WritableMap has no long
                // setter.
                member.putDouble("shutUp", memberInfo.getShutupTime());
                memberList.pushMap(member);
            }
            data.putArray("memberList", memberList);
        }
        WritableArray userList = Arguments.createArray();
        for (String userId : elem.getUserList()) {
            WritableMap user = Arguments.createMap();
            user.putString("id", userId);
            userList.pushMap(user);
        }
        data.putArray("userList", userList);
        data.putString("opUserId", elem.getOpUser());
        data.putString("groupName", elem.getGroupName());
        data.putInt("subType", elem.getTipsType().ordinal());
        data.putDouble("memberNum", elem.getMemberNum());
        result.putMap("data", data);
        TencentIMModule.noifyJs("TX_IM_GROUP_TIPS", result);
    }
}
