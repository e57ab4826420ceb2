/*
 * Binds the simple detail layout: an avatar, name and info texts, an action button and a web view,
 * each found by id once in the constructor. inflate builds the layout with no parent and does not
 * attach it, so the caller places getRoot(); bind wraps an existing view. Screens such as the
 * network check fill only the views they need.
 */
package com.valbevel.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.valbevel.base.R;

/** Binding of layout activity_simple_detail. */
public final class ActivitySimpleDetailBinding implements ViewBinding {
    private final View rootView;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvInfo;
    public final Button btAction;
    /**
     * The WebView gets no settings or content from the binding; the screen that uses it configures
     * it.
     */
    public final WebView webView;

    private ActivitySimpleDetailBinding(View rootView) {
        this.rootView = rootView;
        ivAvatar = rootView.findViewById(R.id.ivAvatar);
        tvName = rootView.findViewById(R.id.tvName);
        tvInfo = rootView.findViewById(R.id.tvInfo);
        btAction = rootView.findViewById(R.id.btAction);
        webView = rootView.findViewById(R.id.webView);
    }

    public static ActivitySimpleDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_simple_detail, null, false));
    }

    public static ActivitySimpleDetailBinding bind(@NonNull View rootView) {
        return new ActivitySimpleDetailBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
