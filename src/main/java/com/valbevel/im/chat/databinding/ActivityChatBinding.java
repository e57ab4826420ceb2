/*
 * Holds direct references to the views of the activity_chat layout. Each view is looked up once by
 * id in the constructor, so callers use fields instead of repeated findViewById calls. inflate
 * builds the layout without a parent and hands the root to bind, which wraps it. Fields typed as
 * the refresh layout, lists, call panel, bottom bar and text views give callers those types'
 * methods without casts.
 */
package com.valbevel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.view.CallPanelView;
import com.valbevel.im.chat.view.ChatBottomBar;

/** Binding of layout activity_chat. */
public final class ActivityChatBinding implements ViewBinding {
    /**
     * The inflated or given root that every field below was found under.
     */
    private final View rootView;
    public final View areaLink;
    public final RecyclerView rvLink;
    public final View holderLink;
    public final View btLinkAdd;
    public final View btLinkNetCheck;
    public final View btLinkSetting;
    public final View areaGroupNotice;
    public final TextView tvGroupNotice;
    public final View btGroupNoticeClose;
    public final CallPanelView areaCallPanel;
    public final View rlChatContentListRoot;
    public final SmartRefreshLayout chatRefresh;
    public final RecyclerView chatRv;
    public final View loadingView;
    public final View scrollBottomIv;
    public final View flMultiple;
    public final View vLine;
    public final View tvMultiple;
    public final ChatBottomBar chatBottomBar;
    public final View bottomMultiLl;
    public final TextView mergeForwardTv;
    public final TextView singleForwardTv;
    public final TextView deleteTv;

    /**
     * Private, so instances come only from inflate or bind.
     */
    private ActivityChatBinding(View rootView) {
        this.rootView = rootView;
        // Each lookup returns null if the id is absent from this layout, and nothing checks for
        // that, so a missing view fails only when its field is used.
        areaLink = rootView.findViewById(R.id.areaLink);
        rvLink = rootView.findViewById(R.id.rvLink);
        holderLink = rootView.findViewById(R.id.holderLink);
        btLinkAdd = rootView.findViewById(R.id.btLinkAdd);
        btLinkNetCheck = rootView.findViewById(R.id.btLinkNetCheck);
        btLinkSetting = rootView.findViewById(R.id.btLinkSetting);
        areaGroupNotice = rootView.findViewById(R.id.areaGroupNotice);
        tvGroupNotice = rootView.findViewById(R.id.tvGroupNotice);
        btGroupNoticeClose = rootView.findViewById(R.id.btGroupNoticeClose);
        // findViewById is generic, so the result is assigned to CallPanelView without a cast; a
        // different view type under this id would throw ClassCastException here.
        areaCallPanel = rootView.findViewById(R.id.areaCallPanel);
        rlChatContentListRoot = rootView.findViewById(R.id.rlChatContentListRoot);
        chatRefresh = rootView.findViewById(R.id.chatRefresh);
        chatRv = rootView.findViewById(R.id.chatRv);
        loadingView = rootView.findViewById(R.id.loadingView);
        scrollBottomIv = rootView.findViewById(R.id.scrollBottomIv);
        flMultiple = rootView.findViewById(R.id.flMultiple);
        vLine = rootView.findViewById(R.id.vLine);
        tvMultiple = rootView.findViewById(R.id.tvMultiple);
        // Typed as ChatBottomBar for the same reason, giving callers its own methods.
        chatBottomBar = rootView.findViewById(R.id.chatBottomBar);
        bottomMultiLl = rootView.findViewById(R.id.bottomMultiLl);
        mergeForwardTv = rootView.findViewById(R.id.mergeForwardTv);
        singleForwardTv = rootView.findViewById(R.id.singleForwardTv);
        deleteTv = rootView.findViewById(R.id.deleteTv);
    }

    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the root's XML layout params are not resolved against any
        // parent.
        return bind(inflater.inflate(R.layout.activity_chat, null, false));
    }

    /**
     * Wraps an already inflated view; it must come from activity_chat, or the lookups find
     * nothing.
     */
    public static ActivityChatBinding bind(@NonNull View rootView) {
        return new ActivityChatBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        // The same view that was passed to bind, returned unchanged.
        return rootView;
    }
}
