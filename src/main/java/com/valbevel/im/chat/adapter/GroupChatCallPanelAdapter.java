/*
 * Shows each call member as a name and a circle-cropped avatar, using the default avatar while
 * loading and when the load fails.
 */
package com.valbevel.im.chat.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.call.CallMemberDTO;

import unnamed.ImageLoader;

/** Who is in a group's call: avatar and name each. */
public class GroupChatCallPanelAdapter extends BaseQuickAdapter<CallMemberDTO, BaseViewHolder> {
    public GroupChatCallPanelAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CallMemberDTO member) {
        holder.setText(R.id.tv_name, member.getName());
        // Because the placeholder is set, a recycled cell shows the default avatar rather than the
        // previous member's while the new one loads.
        ImageLoader.getInstance().load(member.getAvatar()).placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar).circleCrop(true).into(holder.getView(R.id.iv_avatar));
    }
}
