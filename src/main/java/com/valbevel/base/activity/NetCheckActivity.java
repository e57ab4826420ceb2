/*
 * Shows the configured server URL, then the elapsed time or the error once a background request
 * ends. The request runs on a plain thread because network calls may not run on the main thread,
 * and the text is posted back with runOnUiThread.
 */
package com.valbevel.base.activity;

import android.os.SystemClock;

import com.valbevel.base.R;
import com.valbevel.base.databinding.ActivitySimpleDetailBinding;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.UserSettings;

/** Checks that the server (the "server_url" setting) answers, and how fast. */
public class NetCheckActivity extends BaseActivity<ActivitySimpleDetailBinding> {
    @Override
    public void initView() {
        setTitle(getString(R.string.net_check_title));
        String url = UserSettings.getInstance().getServerUrl();
        mBinding.tvName.setText(url);
        new Thread(() -> {
            String result = check(url);
            runOnUiThread(() -> mBinding.tvInfo.setText(result));
        }).start();
    }

    /** Any HTTP answer counts as connected. */
    private String check(String url) {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the reported
        // milliseconds, which cover both connecting and the first response.
        long start = SystemClock.elapsedRealtime();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // Any status, even 404 or 500, returns normally and counts as success. Connection
            // failures, timeouts and malformed URLs (MalformedURLException is an IOException) go
            // to the catch.
            connection.getResponseCode();
            connection.disconnect();
            return getString(R.string.net_check_ok, SystemClock.elapsedRealtime() - start);
        } catch (IOException e) {
            return getString(R.string.net_check_fail, e.getMessage());
        }
    }

    @Override
    public void onEvent() {
    }
}
