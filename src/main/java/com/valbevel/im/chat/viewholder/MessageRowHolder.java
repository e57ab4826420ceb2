/*
 * Looks up the row views once, when the holder is created, filling both the shared fields from
 * BaseMessageHolder and its own. On bind it wires the long-press and tap handlers to the bubble
 * area. Layouts differ by message type, so any view a layout lacks stays null.
 */
package com.valbevel.im.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbevel.im.chat.R;

/**
 * The row of every other message type: text-like bodies (text, geo, voice, file, red packet,
 * forward, custom, game sticker), images (image, video, sticker) and tips (withdraw, system),
 * each with the views its layout has.
 */
public class MessageRowHolder extends BaseMessageHolder {
    public View longClickArea;
    public TextView contentView;
    public TextView translateView;
    public ImageView imageView;

    public MessageRowHolder(@NonNull View itemView, boolean groupConfigSupported) {
        super(itemView, groupConfigSupported);
        // These are inherited fields; a layout without one of these ids leaves that field null.
        dateView = itemView.findViewById(R.id.item_message_text_time_tv);
        timeView = itemView.findViewById(R.id.tv_time);
        nicknameView = itemView.findViewById(R.id.item_message_text_nickname_tv);
        roleView = itemView.findViewById(R.id.item_message_text_role);
        roleNameView = itemView.findViewById(R.id.tv_role_name);
        statusIcon = itemView.findViewById(R.id.item_message_text_status_iv);
        avatarView = itemView.findViewById(R.id.item_message_text_avatar);
        // Null for layouts with no bubble area, which is why bindView checks it.
        longClickArea = itemView.findViewById(R.id.area_long_click);
        contentView = itemView.findViewById(R.id.item_message_text_content_tv);
        translateView = itemView.findViewById(R.id.tv_translate);
        imageView = itemView.findViewById(R.id.iv_image);
    }

    /** The bubble reports long presses and taps with the view type (tips have no bubble). */
    @Override
    public void bindView(int viewType) {
        // Base binding comes first. Both handlers then go on the same area, so a long press and a
        // tap share one touch target.
        super.bindView(viewType);
        if (longClickArea != null) {
            bindItemLongClick(longClickArea, viewType);
            bindContentClick(longClickArea, viewType);
        }
    }
}
