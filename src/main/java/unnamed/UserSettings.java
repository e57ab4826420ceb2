package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valbevel.base.http.model.LoginModel;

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
        return gson.fromJson(prefs().getString("login_model", null), LoginModel.class);
    }

    public void setLoginModel(LoginModel loginModel) {
        prefs().edit().putString("login_model", gson.toJson(loginModel)).apply();
    }

    /** The signed-in user's uid, or null when nobody is signed in. */
    public String getUid() {
        LoginModel loginModel = getLoginModel();
        return loginModel == null ? null : loginModel.getUserUID();
    }

    public String getPhone() {
        LoginModel loginModel = getLoginModel();
        return loginModel == null ? "" : loginModel.getPhone();
    }
}
