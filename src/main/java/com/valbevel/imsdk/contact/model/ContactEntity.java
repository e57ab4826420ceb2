/*
 * A plain holder with getters only, plus three derived reads: the display name preferring the
 * remark, the display name preferring the nickname, and the disabled flag.
 */
package com.valbevel.imsdk.contact.model;

/**
 * A user as the signed-in user knows them (a friend, or the user themself): names, avatar, the
 * title role they hold, whether their account is disabled (1), and from when messages with them
 * are shown (canMsgTime, 0 = always).
 */
public class ContactEntity {
    private String userUid;
    private String nickname;
    private String userName;
    private String remark;
    private String avatar;
    private String headWearUrl;
    private String roleName;
    private String roleNameEn;
    private int disableStatus;
    private long canMsgTime;

    public String getUserUid() {
        return userUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickNameOrRemark() {
        // An empty remark counts as none: remark "" with nickname "Ann" gives "Ann".
        return remark == null || remark.isEmpty() ? nickname : remark;
    }

    public String getNickNameOrUserName() {
        // The same rule, with the nickname preferred and the user name as the fallback.
        return nickname == null || nickname.isEmpty() ? userName : nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public int getDisableStatus() {
        return disableStatus;
    }

    public boolean isStatusDisabled() {
        // Only 1 means disabled; 0 or any other value reads as enabled.
        return disableStatus == 1;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }
}
