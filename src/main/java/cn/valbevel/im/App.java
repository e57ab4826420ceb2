/*
 * Sets up the process-wide helpers once at app start, before any screen runs: the utility and
 * download libraries, the message store, and the HTTP client's base from the stored server URL.
 */
package cn.valbevel.im;

import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.blankj.utilcode.util.Utils;

import unnamed.HttpHelper;
import unnamed.ImConnectionManager;
import unnamed.MessageStore;
import unnamed.UserSettings;

/**
 * The app's start: initialises what the rest of the code reaches through static helpers, and
 * connects the IM client of the stored user.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        Aria.init(this);
        MessageStore.getInstance().init(this);
        HttpHelper.init(UserSettings.getInstance().getServerUrl());
        String uid = UserSettings.getInstance().getUid();
        // A null uid means no user is stored, so no IM connection is opened here.
        if (uid != null) {
            ImConnectionManager.getInstance().connect(UserSettings.getInstance().getServerUrl(), uid);
        }
    }
}
