/*
 * Reads and writes the signed-in user and the app settings in the private SharedPreferences file
 * "user_settings", reopened through MessageStore's context on every access. The login model and
 * boot info are stored as Gson JSON strings, and switches and limits are plain strings that
 * callers parse. Every write uses apply, so it returns at once: reads in this process see the new
 * value immediately, while the disk write happens later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valbevel.base.http.api.UserInfoApi;
import com.valbevel.base.http.model.LoginModel;
import com.valbevel.base.racing.models.BootInfo;

/**
 * The stored signed-in user and the app's settings (SharedPreferences "user_settings").
 */
public class UserSettings {
    private static final UserSettings INSTANCE = new UserSettings();
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";

    private final Gson gson = new Gson();

    public static UserSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MessageStore.getInstance().getContext().getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    /** The server address: the setting "server_url", else this machine. */
    public String getServerUrl() {
        return prefs().getString("server_url", DEFAULT_SERVER_URL);
    }

    public void setServerUrl(String url) {
        prefs().edit().putString("server_url", url).apply();
    }

    public LoginModel getLoginModel() {
        // Gson returns null for the missing key's null string, and the getters below rely on that
        // to detect that nobody is signed in.
        return gson.fromJson(prefs().getString("login_model", null), LoginModel.class);
    }

    public void setLoginModel(LoginModel loginModel) {
        // A null loginModel is stored as the JSON text "null", which reads back as null, so it
        // signs the user out.
        prefs().edit().putString("login_model", gson.toJson(loginModel)).apply();
    }

    /** The signed-in user's uid, or null when nobody is signed in. */
    public String getUid() {
        LoginModel loginModel = getLoginModel();
        return loginModel == null ? null : loginModel.getUserUID();
    }

    public String getPhone() {
        LoginModel loginModel = getLoginModel();
        // Returns an empty string rather than null when signed out, unlike getUid.
        return loginModel == null ? "" : loginModel.getPhone();
    }

    /** The signed-in user's profile, or null when nobody is signed in. */
    public UserInfoApi.UserInfo getUserInfo() {
        LoginModel loginModel = getLoginModel();
        return loginModel == null ? null : new UserInfoApi.UserInfo(loginModel.getUserUID(), loginModel.getNickname(), loginModel.getAvatar());
    }

    /** The start configuration stored as "boot_info", else its defaults. */
    public BootInfo getBootInfo() {
        BootInfo bootInfo = gson.fromJson(prefs().getString("boot_info", null), BootInfo.class);
        // A missing entry gives a default-constructed BootInfo, so callers never receive null.
        return bootInfo == null ? new BootInfo() : bootInfo;
    }

    public void setBootInfo(BootInfo bootInfo) {
        prefs().edit().putString("boot_info", gson.toJson(bootInfo)).apply();
    }

    /** A switch or limit the server sets for this user ("true"/"false", or a number as text). */
    public String getSetting(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void setSetting(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** In MB; null lets the caller fall back. */
    public String getMediaMaxSize() {
        return getSetting("media_max_size", null);
    }

    public String getMsgDeleteSwitch() {
        return getSetting("msg_delete_switch", "true");
    }

    public String getMsgDeleteBothSwitch() {
        return getSetting("msg_delete_both_switch", "true");
    }

    public String getFileSwitch() {
        return getSetting("file_switch", "true");
    }

    public String getImageSwitch() {
        return getSetting("image_switch", "true");
    }

    public String getUpFileSetting() {
        return getSetting("up_file_setting", "true");
    }

    public String getShowGroupMemberCount() {
        return getSetting("show_group_member_count", "true");
    }

    public String getAllowViewMemberInfo() {
        return getSetting("allow_view_member_info", "true");
    }

    /** Ordinary group members may send once per "send_interval_ms" (default 1 s) in a chat. */
    public boolean canSendNow(String chatId) {
        // A stored interval that is not a number throws NumberFormatException here. For example,
        // with an interval of 1000 and a last send at 50000, sending is allowed from 51000 on. A
        // chat never sent in has last time 0 and always passes.
        long interval = Long.parseLong(getSetting("send_interval_ms", "1000"));
        // Compared with ServerTime.now(), so a time stored from the device clock is off by the
        // clock offset.
        return ServerTime.now() - prefs().getLong("last_send_" + chatId, 0L) >= interval;
    }

    public void setLastSendTime(String chatId, long time) {
        // Keyed by "last_send_" + chatId, so each chat is throttled on its own.
        prefs().edit().putLong("last_send_" + chatId, time).apply();
    }

    /** The chat's message-deletion time last applied (0: none). */
    public long getCanMsgTime(String chatId) {
        // Keyed by "can_msg_time_" + chatId, one entry per chat.
        return prefs().getLong("can_msg_time_" + chatId, 0L);
    }

    public void setCanMsgTime(String chatId, long time) {
        prefs().edit().putLong("can_msg_time_" + chatId, time).apply();
    }
}
