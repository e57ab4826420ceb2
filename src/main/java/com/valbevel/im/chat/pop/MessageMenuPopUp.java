/*
 * A bubble popup that builds its entries in onCreate from the item list taken from
 * MessageMenuConfig when the popup is constructed. It makes one white, centred TextView per item
 * and places each through a ConstraintLayout Flow. Each tap dismisses the popup and reports the
 * stored holder with that item's action.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.viewholder.BaseMessageHolder;

import java.util.List;

import unnamed.MessageMenuConfig;

/**
 * A message's long-press menu, a bubble at the message: the items MessageMenuConfig was last
 * built with (for this message's type and state), in rows that fit the screen. A tap closes it
 * and hands the row's holder and the item's action code to the listener. The other constructor
 * arguments are not used; the caller sets the bubble's colour.
 */
public class MessageMenuPopUp extends BubbleAttachPopupView {
    public interface OnMenuClickListener {
        void onMenuClick(BaseMessageHolder holder, int actionType);
    }

    /**
     * Read in the field initializer, so the config must already be built for this message before
     * the popup is constructed; the list reference is fixed from then on.
     */
    private final List<MessageMenuConfig.Item> items = MessageMenuConfig.getInstance().getItems();
    private final BaseMessageHolder holder;
    private OnMenuClickListener onMenuClickListener;

    public MessageMenuPopUp(@NonNull Context context, int viewType, boolean isMeSend, boolean isGroup, int groupRole,
                            boolean isDarkMode, int keyboardHeight, BaseMessageHolder holder) {
        super(context);
        this.holder = holder;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_menu;
    }

    @Override
    protected void onCreate() {
        ConstraintLayout menu = findViewById(R.id.gl_menu);
        Flow flow = findViewById(R.id.flow_menu);
        // dp2px converts 10dp to pixels for the screen density, for example 30 pixels at a density
        // of 3.0.
        int padding = SizeUtils.dp2px(10);
        for (MessageMenuConfig.Item item : items) {
            TextView itemTv = new TextView(getContext());
            // Flow refers to its views by id, so each TextView needs a unique generated id before
            // it is added.
            itemTv.setId(View.generateViewId());
            itemTv.setText(item.titleRes);
            itemTv.setTextColor(Color.WHITE);
            itemTv.setGravity(Gravity.CENTER);
            itemTv.setPadding(padding, padding, padding, padding);
            itemTv.setOnClickListener(v -> {
                dismiss();
                if (onMenuClickListener != null) {
                    onMenuClickListener.onMenuClick(holder, item.action);
                }
            });
            // The view must be a child of the ConstraintLayout and also registered with the Flow,
            // which only arranges existing children, so both calls are needed.
            menu.addView(itemTv);
            flow.addView(itemTv);
        }
    }
}
