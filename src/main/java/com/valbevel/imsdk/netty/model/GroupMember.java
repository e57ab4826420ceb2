/*
 * A member's data, read through getters. Only uid, nickname and avatar have setters, so the other
 * fields keep the values the member was built with. GroupEntity keeps a list of these, and MsgBean
 * carries the same role names, head wear URL and scores on each message.
 */
package com.valbevel.imsdk.netty.model;

/**
 * A member of a group: who they are, their role (0 member, 1 admin, 2 owner), the title role
 * they hold (roleId, 0 = none; its names) and their activity scores.
 */
public class GroupMember {
    private String userUid;
    private String userNickname;
    private String userAvatar;
    private String nicknameInGroup;
    private String realSendName;
    private int role;
    private int roleId;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    /**
     * Both scores are longs, matching MsgBean's setActivityScore and setDailyScore.
     */
    private long activityScore;
    private long dailyScore;

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    public String getRealSendName() {
        return realSendName;
    }

    public int getRole() {
        return role;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public long getActivityScore() {
        return activityScore;
    }

    public long getDailyScore() {
        return dailyScore;
    }
}
