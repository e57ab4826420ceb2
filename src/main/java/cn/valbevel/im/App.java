package cn.valbevel.im;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import unnamed.HttpHelper;
import unnamed.MessageStore;
import unnamed.UserSettings;

/**
 * The app's start: initialises what the rest of the code reaches through static helpers.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        MessageStore.getInstance().init(this);
        HttpHelper.init(UserSettings.getInstance().getServerUrl());
    }
}
