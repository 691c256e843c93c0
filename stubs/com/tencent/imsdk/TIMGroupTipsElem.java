// Stand-in for the Tencent IM SDK (client of a server, with native libraries; cannot run here): a group event built by the server side.
package com.tencent.imsdk;

import java.util.List;

/**
 * Holds one group event as fixed values given to the constructor, which in this stub the service
 * side builds; the getters return the passed lists themselves, not copies.
 */
public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String groupId;
    private final String groupName;
    private final String opUser;
    private final List<String> userList;
    private final List<TIMGroupTipsElemGroupInfo> groupInfoList;
    private final List<TIMGroupTipsElemMemberInfo> memberInfoList;
    private final long memberNum;

    public TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupId, String groupName, String opUser, List<String> userList,
                            List<TIMGroupTipsElemGroupInfo> groupInfoList, List<TIMGroupTipsElemMemberInfo> memberInfoList, long memberNum) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
        this.groupId = groupId;
        this.groupName = groupName;
        this.opUser = opUser;
        this.userList = userList;
        this.groupInfoList = groupInfoList;
        this.memberInfoList = memberInfoList;
        this.memberNum = memberNum;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    public List<TIMGroupTipsElemMemberInfo> getMemberInfoList() {
        return memberInfoList;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
