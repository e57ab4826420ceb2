/*
 * Holds the notice list screen's two views, a SmartRefreshLayout and a RecyclerView, both found by
 * id at bind time.
 */
package com.valbevel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valbevel.im.chat.R;

/** Binding of layout activity_group_notice_list. */
public final class ActivityGroupNoticeListBinding implements ViewBinding {
    private final View rootView;
    /**
     * Named srl after its SmartRefreshLayout type; it is null if the layout lacks the id.
     */
    public final SmartRefreshLayout srl;
    public final RecyclerView rv;

    private ActivityGroupNoticeListBinding(View rootView) {
        this.rootView = rootView;
        srl = rootView.findViewById(R.id.srl);
        // Typed as RecyclerView, so callers set its adapter and layout manager directly.
        rv = rootView.findViewById(R.id.rv);
    }

    public static ActivityGroupNoticeListBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the returned root is unattached until the caller places it.
        return bind(inflater.inflate(R.layout.activity_group_notice_list, null, false));
    }

    public static ActivityGroupNoticeListBinding bind(@NonNull View rootView) {
        return new ActivityGroupNoticeListBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
