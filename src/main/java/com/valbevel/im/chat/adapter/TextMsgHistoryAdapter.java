/*
 * Renders text-message search results. Each row gets an avatar, the sender's nickname, and the
 * message text with every case-insensitive occurrence of the current keyword coloured in the
 * accent colour. The caller sets the avatar, the disabled flag and the keyword on the adapter.
 * None of these setters refreshes the list, so a change shows only in rows bound afterwards.
 */
package com.valbevel.im.chat.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.List;

import unnamed.ImageLoader;

/** Text messages found: sender and text, the keyword marked. */
public class TextMsgHistoryAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {
    private final boolean isGroup;
    private boolean contactDisabled;
    private String avatar;
    private String keyword = "";

    public TextMsgHistoryAdapter(@LayoutRes int layoutResId, List<MsgBean> data, boolean isGroup) {
        super(layoutResId, data);
        this.isGroup = isGroup;
    }

    public void setContactDisabled(boolean contactDisabled) {
        this.contactDisabled = contactDisabled;
    }

    /** Shown on the single chat peer's messages, unless the contact is disabled. */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MsgBean msg) {
        // In a group, or for the user's own message, the avatar carried by the message is used.
        // Otherwise the peer's stored avatar is used, or null when the contact is disabled.
        String url = isGroup || msg.isMeSend() ? msg.getFromAvatar() : contactDisabled ? null : avatar;
        ImageLoader.getInstance().load(url).placeholder(R.mipmap.default_avatar).into(holder.getView(R.id.iv_avatar));
        holder.setText(R.id.tv_name, msg.getFromNickName());
        String text = msg.getTextMsgContent().getContent();
        SpannableString marked = new SpannableString(text);
        // Every start position is tried, so overlapping matches are all marked: keyword "aa" in
        // "aaa" colours 0–2 and 1–3. An empty keyword never enters the loop and leaves the text
        // plain.
        for (int at = 0; !keyword.isEmpty() && at + keyword.length() <= text.length(); at++) {
            if (text.regionMatches(true, at, keyword, 0, keyword.length())) {
                marked.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.base_accent)),
                        at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.setText(R.id.tv_content, marked);
    }
}
