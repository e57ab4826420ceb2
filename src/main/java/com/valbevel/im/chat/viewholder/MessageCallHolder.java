/*
 * Holds a call-message row. The constructor looks up the shared base views plus the call icon and
 * the single-line content text, and registers a CallViewCallback for its view type once.
 * setCallInfo chooses the icon by requiresAction and message direction, and sets the text.
 * bindView adds a long-press on the long-click area. Send status is never shown for these rows.
 */
package com.valbevel.im.chat.viewholder;

import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.MsgBean;

import unnamed.CallViewCallback;
import unnamed.EmojiRegistry;
import unnamed.ViewHolderRegistry;

public class MessageCallHolder extends BaseMessageHolder {
    public View longClickArea;
    public TextView contentView;
    public View callIcon;


    public MessageCallHolder(@NonNull View itemView, boolean groupConfigSupported, int viewType) {
        // groupConfigSupported becomes the base class's roleVisible flag.
        super(itemView, groupConfigSupported);
        dateView = itemView.findViewById(R.id.item_message_text_time_tv);
        timeView = itemView.findViewById(R.id.tv_time);
        nicknameView = itemView.findViewById(R.id.item_message_text_nickname_tv);
        roleView = itemView.findViewById(R.id.item_message_text_role);
        roleNameView = itemView.findViewById(R.id.tv_role_name);
        longClickArea = itemView.findViewById(R.id.area_long_click);
        contentView = itemView.findViewById(R.id.item_message_text_content_tv);
        avatarView = itemView.findViewById(R.id.item_message_text_avatar);
        callIcon = itemView.findViewById(R.id.iv_icon);
        // setFilters replaces any filters the layout defined with this single emoji filter.
        contentView.setFilters(new InputFilter[]{new EmojiRegistry(itemView.getContext(), 22)});
        contentView.setSingleLine(true);

        // The static registry is checked first, so only the first holder created for each view
        // type registers a callback.
        if (!ViewHolderRegistry.isRegistered(viewType)) {
            ViewHolderRegistry.register(viewType, new CallViewCallback(viewType));
        }
    }

    /**
     * requiresAction true selects the video icons and false selects the audio ones. The _to or
     * _from variant follows isOwnMsg.
     */
    public void setCallInfo(String text, boolean requiresAction, boolean isOwnMsg) {
        if (requiresAction) {
            callIcon.setBackgroundResource(isOwnMsg ? R.drawable.ic_message_call_video_to : R.drawable.ic_message_call_video_from);
        } else {
            callIcon.setBackgroundResource(isOwnMsg ? R.drawable.ic_message_call_audio_to : R.drawable.ic_message_call_audio_from);
        }
        contentView.setText(text);
    }

    @Override
    public void bindView(int position) {
        super.bindView(position);
        bindItemLongClick(longClickArea, position);
    }

    /**
     * Left empty, so call rows never show a send status. This holder also never looks up a status
     * icon.
     */
    @Override
    public void bindSendStatus(int position, MsgBean bean, boolean isOwn) {
    }
}
