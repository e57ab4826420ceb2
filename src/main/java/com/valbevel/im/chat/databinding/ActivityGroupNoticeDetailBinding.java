/*
 * Gives the notice detail screen its views: the modify and delete buttons, the pin label, the
 * author's name and avatar, and the notice content and time. Each is looked up by id once in the
 * private constructor.
 */
package com.valbevel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.valbevel.im.chat.R;

/** Binding of layout activity_group_notice_detail. */
public final class ActivityGroupNoticeDetailBinding implements ViewBinding {
    private final View rootView;
    /**
     * The two buttons are TextViews, so their labels can be changed as well as their clicks
     * handled.
     */
    public final TextView btModify;
    public final TextView btDelete;
    public final TextView tvTop;
    public final TextView tvName;
    public final TextView tvContent;
    public final TextView tvTime;
    /**
     * The only ImageView here; every other view is text.
     */
    public final ImageView ivAvatar;

    private ActivityGroupNoticeDetailBinding(View rootView) {
        this.rootView = rootView;
        btModify = rootView.findViewById(R.id.bt_modify);
        btDelete = rootView.findViewById(R.id.bt_delete);
        tvTop = rootView.findViewById(R.id.tv_top);
        tvName = rootView.findViewById(R.id.tv_name);
        tvContent = rootView.findViewById(R.id.tv_content);
        tvTime = rootView.findViewById(R.id.tv_time);
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
    }

    public static ActivityGroupNoticeDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates activity_group_notice_detail without a parent and binds the result.
        return bind(inflater.inflate(R.layout.activity_group_notice_detail, null, false));
    }

    public static ActivityGroupNoticeDetailBinding bind(@NonNull View rootView) {
        return new ActivityGroupNoticeDetailBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        // The view given to bind, unchanged.
        return rootView;
    }
}
