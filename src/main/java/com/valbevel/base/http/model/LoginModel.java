/*
 * Bundles the signed-in user's uid, nickname, avatar and phone, set once through the constructor
 * and read through getters.
 */
package com.valbevel.base.http.model;

/**
 * The signed-in user, as stored by {@link unnamed.UserSettings}.
 */
public class LoginModel {
    /**
     * Not final, yet no setter writes them, so after construction they change only reflectively.
     */
    private String userUID;
    private String nickname;
    private String avatar;
    private String phone;

    public LoginModel(String userUID, String nickname, String avatar, String phone) {
        this.userUID = userUID;
        this.nickname = nickname;
        this.avatar = avatar;
        this.phone = phone;
    }

    public String getUserUID() {
        return userUID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }
}
