/*
 * Holds a card-message row. The constructor looks up the shared base views, the status icon and
 * the card image and title, and registers a CardViewCallback for its view type once. bindView
 * wires the base clicks, then makes one area handle both long presses and content taps.
 * loadCardImage and setCardTitle fill the card, and each skips its work when the layout lacks that
 * view.
 */
package com.valbevel.im.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbevel.im.chat.R;

import unnamed.CardViewCallback;
import unnamed.ImageLoader;
import unnamed.ViewHolderRegistry;

public class MessageCardHolder extends BaseMessageHolder {

    public ImageView cardImageView;
    public TextView cardTitleView;
    public View longClickArea;

    public MessageCardHolder(@NonNull View itemView, boolean groupConfigSupported, int viewType) {
        super(itemView, groupConfigSupported);
        dateView = itemView.findViewById(R.id.item_message_text_time_tv);
        timeView = itemView.findViewById(R.id.tv_time);
        nicknameView = itemView.findViewById(R.id.item_message_text_nickname_tv);
        roleView = itemView.findViewById(R.id.item_message_text_role);
        roleNameView = itemView.findViewById(R.id.tv_role_name);
        // Finding the status icon lets the inherited bindSendStatus show sending, failed and read
        // states on card rows.
        statusIcon = itemView.findViewById(R.id.item_message_text_status_iv);
        longClickArea = itemView.findViewById(R.id.area_long_click);
        avatarView = itemView.findViewById(R.id.item_message_text_avatar);
        cardTitleView = itemView.findViewById(R.id.tv_card);
        cardImageView = itemView.findViewById(R.id.iv_card);

        // Because of this check, only the first holder for a view type adds its callback to the
        // static registry.
        if (!ViewHolderRegistry.isRegistered(viewType)) {
            ViewHolderRegistry.register(viewType, new CardViewCallback(viewType));
        }
    }

    @Override
    public void bindView(int position) {
        super.bindView(position);
        // The same area takes both the long press and the content tap.
        bindItemLongClick(longClickArea, position);
        // The bind position is passed on, so content taps report it as the viewId with action
        // type 0.
        bindContentClick(longClickArea, position);
    }

    public void loadCardImage(String url) {
        if (cardImageView != null) {
            // Clearing the bitmap first keeps a recycled row from showing the previous card while
            // the new image loads.
            cardImageView.setImageBitmap(null);
            ImageLoader.getInstance().load(url, false)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .circleCrop(true)
                    .into(cardImageView);
        }
    }

    public void setCardTitle(String title) {
        if (cardTitleView != null) {
            // Skipped when the layout has no title view.
            cardTitleView.setText(title);
        }
    }
}
