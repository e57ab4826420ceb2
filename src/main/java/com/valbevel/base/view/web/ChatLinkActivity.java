/*
 * Opens a web link inside the app. The two static starters put the link data into the Intent, and
 * initView reads url and name back to fill the title, show the URL as text and load the page in
 * the WebView.
 */
package com.valbevel.base.view.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleDetailBinding;

/** A link of the chat's link bar or of a message: its name (else its URL), its URL and the page. */
public class ChatLinkActivity extends BaseActivity<ActivitySimpleDetailBinding> {
    public static void startForLink(Context context, int type, String tagUrl, String tagName, String tagIcon, String tagId) {
        context.startActivity(new Intent(context, ChatLinkActivity.class).putExtra("type", type).putExtra("url", tagUrl)
                .putExtra("name", tagName).putExtra("icon", tagIcon).putExtra("tagId", tagId));
    }

    /** A link in the message fp. */
    public static void startForUrl(Activity activity, int type, String url, String fp) {
        activity.startActivity(new Intent(activity, ChatLinkActivity.class).putExtra("type", type).putExtra("url", url)
                .putExtra("fp", fp));
    }

    @Override
    public void initView() {
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        // startForUrl passes no name, so those screens are titled with the URL itself.
        setTitle(name != null ? name : url);
        mBinding.ivAvatar.setVisibility(View.GONE);
        mBinding.tvInfo.setText(url);
        mBinding.webView.setVisibility(View.VISIBLE);
        // A default WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mBinding.webView.setWebViewClient(new WebViewClient());
        mBinding.webView.loadUrl(url);
    }

    @Override
    public void onEvent() {
    }
}
