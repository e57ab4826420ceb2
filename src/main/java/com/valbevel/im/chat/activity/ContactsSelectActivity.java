/*
 * Builds forwarded copies of messages already stored for a chat and sends them to the friend the
 * user taps. The intent extras choose the source messages and the mode. forwardTo looks the
 * messages up, orders them by send time, and either wraps them into one merged message or copies
 * each one. send then turns every result into a fresh outgoing message of the current user and
 * hands it to MessageStore.
 */
package com.valbevel.im.chat.activity;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleListBinding;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.contact.model.ContactEntity;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.CurrentUser;
import unnamed.GsonHolder;
import unnamed.MessageStore;
import unnamed.ServerTime;

/**
 * Picks a contact to forward messages of the chat "chatId" to: the one of "msgFp", or those of
 * "msgFpList", one by one or, with "isMergeMsg", as one message of type 18 (content {title, msgs}).
 * Picking sends them and returns RESULT_OK.
 */
public class ContactsSelectActivity extends BaseActivity<ActivitySimpleListBinding> {
    private final BaseQuickAdapter<ContactEntity, BaseViewHolder> adapter =
            new BaseQuickAdapter<ContactEntity, BaseViewHolder>(R.layout.item_simple_row) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, ContactEntity contact) {
                    holder.setText(R.id.tvName, contact.getNickNameOrRemark());
                }
            };

    @Override
    public void initView() {
        setTitle(getString(R.string.contacts_select_title));
        // The rows are the current user's friends as returned by the contact DAO, each shown by
        // remark or nickname.
        adapter.setList(ContactDaoManager.getInstance().getFriends(CurrentUser.getUid()));
        mBinding.rv.setAdapter(adapter);
    }

    @Override
    public void onEvent() {
        adapter.setOnItemClickListener((a, view, position) -> forwardTo(adapter.getItem(position).getUserUid()));
    }

    private void forwardTo(String toId) {
        // A list of fps takes priority over the single msgFp extra; when there is no list, the
        // loop runs once on msgFp alone.
        List<String> fps = getIntent().getStringArrayListExtra("msgFpList");
        List<MsgBean> msgs = new ArrayList<>();
        for (String fp : fps != null ? fps : Collections.singletonList(getIntent().getStringExtra("msgFp"))) {
            MsgBean msg = MessageStore.getInstance().getMsgByFp(getIntent().getStringExtra("chatId"), fp);
            // Fps with no stored message in the chat are skipped, so the forward can hold fewer
            // messages than were picked, or none.
            if (msg != null) {
                msgs.add(msg);
            }
        }
        // Sorting by local send time puts the forward in chat order whatever order the fps came
        // in. For example, picks sent at times 200 and then 100 go out as 100, 200.
        msgs.sort(Comparator.comparingLong(MsgBean::getLocalSendTime));
        if (getIntent().getBooleanExtra("isMergeMsg", false)) {
            JsonArray list = new JsonArray();
            for (MsgBean msg : msgs) {
                JsonObject json = GsonHolder.getGson().toJsonTree(msg).getAsJsonObject();
                // A message without a sender nickname gets the current user's nickname, so the
                // merged detail view still names who sent each one.
                if (msg.getFromNickName() == null) {
                    json.addProperty("fromNickName", MessageStore.getInstance().getCurrentUser().getNickname());
                }
                list.add(json);
            }
            JsonObject content = new JsonObject();
            content.addProperty("title", getString(R.string.forward_merge_title));
            content.add("msgs", list);
            JsonObject merged = new JsonObject();
            merged.addProperty("messageType", 18);
            // The inner object is stored as a JSON string in content; ForwardDetailActivity parses
            // it back for its title and msgs.
            merged.addProperty("content", content.toString());
            send(merged, toId);
        } else {
            for (MsgBean msg : msgs) {
                JsonObject json = GsonHolder.getGson().toJsonTree(msg).getAsJsonObject();
                // A single forward drops the quote link and the read count, so the copy does not
                // take them from the source.
                json.remove("quoteID");
                json.remove("sendReadCount");
                send(json, toId);
            }
        }
        // RESULT_OK is set once every send has been handed off, even when no message was found.
        setResult(RESULT_OK);
        finish();
    }

    /** Sends the message (JSON) to the contact toId as a new message of the user. */
    private static void send(JsonObject json, String toId) {
        // Every identity field is overwritten, so a copy never keeps the source's fp, server id,
        // target, sender, status or send time. chatType is always 0 here, whatever the source chat
        // was.
        json.addProperty("fp", MsgBean.getFpMsgId());
        json.addProperty("sMsgId", "");
        json.addProperty("targetId", toId);
        json.addProperty("chatType", 0);
        json.addProperty("fromUid", CurrentUser.getUid());
        json.addProperty("fromRealUid", CurrentUser.getUid());
        json.addProperty("sendStatus", 1);
        json.addProperty("localSendTime", ServerTime.now());
        // The JSON round trip builds a new MsgBean, so these changes never touch the stored source
        // message.
        MsgBean copy = GsonHolder.getGson().fromJson(json, MsgBean.class);
        copy.setMeSend(true);
        MessageStore.getInstance().sendMsg(copy);
    }
}
