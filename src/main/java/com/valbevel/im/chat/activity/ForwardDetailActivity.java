/*
 * Shows the messages packed into a merged forward. start passes the chat and the fp of the merged
 * message, and initView looks that message up in MessageStore, parses its content JSON and fills a
 * list built by newMsgAdapter. newMsgAdapter is public and static and needs no instance of this
 * screen.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleListBinding;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import java.util.List;

import unnamed.GsonHolder;
import unnamed.MessageStore;

/** The messages of a merged forward message (type 18, content {title, msgs}) of a chat. */
public class ForwardDetailActivity extends BaseActivity<ActivitySimpleListBinding> {
    public static void start(Context context, String chatId, String fp, boolean isGroup) {
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("fp", fp);
        intent.putExtra("isGroup", isGroup);
        context.startActivity(intent);
    }

    /** Rows of messages: the sender, and the text or what else the message is. */
    public static BaseQuickAdapter<MsgBean, BaseViewHolder> newMsgAdapter() {
        return new BaseQuickAdapter<MsgBean, BaseViewHolder>(R.layout.item_simple_row) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, MsgBean msg) {
                // A row prefers text content. Otherwise it shows, in brackets, the file name, or
                // the merge title for a nested merged message, or a generic label. For example, a
                // file a.pdf with no text shows [a.pdf].
                TextMsgContent text = msg.getTextMsgContent();
                String other = msg.getFileName() != null ? msg.getFileName()
                        : getContext().getString(msg.getMessageType() == 18 ? R.string.forward_merge_title : R.string.forward_msg_other);
                holder.setText(R.id.tvName, msg.getFromNickName())
                        .setText(R.id.tvInfo, text != null ? text.getContent() : "[" + other + "]");
            }
        };
    }

    @Override
    public void initView() {
        BaseQuickAdapter<MsgBean, BaseViewHolder> adapter = newMsgAdapter();
        mBinding.rv.setAdapter(adapter);
        MsgBean msg = MessageStore.getInstance().getMsgByFp(getIntent().getStringExtra("chatId"), getIntent().getStringExtra("fp"));
        // When the merged message is no longer stored, the screen stays empty and keeps no title.
        if (msg == null) {
            return;
        }
        JsonObject content = JsonParser.parseString(msg.getContent()).getAsJsonObject();
        setTitle(content.get("title").getAsString());
        // msgs is read back as full MsgBean objects, matching how ContactsSelectActivity
        // serialized each message into that array.
        adapter.setList(GsonHolder.getGson().fromJson(content.get("msgs"), new TypeToken<List<MsgBean>>() { }.getType()));
    }

    /**
     * No row taps are handled.
     */
    @Override
    public void onEvent() {
    }
}
