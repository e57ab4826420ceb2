/*
 * Holds the signed-in user's uid, nickname and avatar in UserInfo, fixed at construction.
 */
package com.valbevel.base.http.api;

/** The signed-in user's profile; only its bean is used, kept by {@link unnamed.UserSettings}. */
public final class UserInfoApi {
    /**
     * All fields are final and set only by the constructor, so a UserInfo never changes once
     * built; a changed profile needs a new instance.
     */
    public static class UserInfo {
        private final String userUid;
        private final String nickname;
        private final String avatar;

        public UserInfo(String userUid, String nickname, String avatar) {
            this.userUid = userUid;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public String getUserUid() {
            return userUid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
