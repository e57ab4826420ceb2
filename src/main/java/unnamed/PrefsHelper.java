/*
 * Opens the private SharedPreferences file "app_prefs" through the application context on every
 * call. It is a separate file from UserSettings' "user_settings".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The app's own stored values (SharedPreferences "app_prefs"), such as each user's default
 * translation config under "TranslateDefaultConfig_" + uid.
 */
public class PrefsHelper {
    public static SharedPreferences getPrefs() {
        return Utils.getApp().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }
}
