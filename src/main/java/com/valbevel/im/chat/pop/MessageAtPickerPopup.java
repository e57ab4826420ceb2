/*
 * A popup list of chat members for mentions, backed by one BaseQuickAdapter built together with
 * the popup. The constructor loads the members and the tap handler, and onCreate only attaches the
 * adapter to the RecyclerView, so setMembers may be called before or after the popup is shown.
 * Each tap dismisses the popup and then passes the tapped AtMember to the listener.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BasePopupView;
import com.valbevel.im.chat.R;

import java.util.List;

/**
 * The "@" picker: the chat's members by name (a group member by the name in the group); a tap
 * closes it and hands the member to the listener. setMembers swaps the list.
 */
public class MessageAtPickerPopup extends BasePopupView {
    /**
     * One member to mention; uid "-1" is everyone. The picker shows names only, so the avatar,
     * roles and head wear its callers pass are not kept.
     */
    public static class AtMember {
        /**
         * Only the uid and the two names are stored; all three constructors funnel into the
         * eight-argument one.
         */
        private final String uid;
        private final String nickname;
        private final String nicknameInGroup;

        public AtMember(String uid, String avatar, String nickname) {
            // Passes null as the group name, so getShowName falls back to nickname.
            this(uid, avatar, nickname, null, null, null, null, null);
        }

        public AtMember(String uid, String avatar, String nickname, String roleName, String roleNameEn, String headWearUrl) {
            // The role and head wear arguments are dropped like the avatar, and the group name is
            // null here too.
            this(uid, avatar, nickname, null, null, roleName, roleNameEn, headWearUrl);
        }

        public AtMember(String uid, String avatar, String nickname, String realSendName, String nicknameInGroup,
                        String roleName, String roleNameEn, String headWearUrl) {
            this.uid = uid;
            this.nickname = nickname;
            this.nicknameInGroup = nicknameInGroup;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        /** The name shown in the picker: the one in the group, if any. */
        public String getShowName() {
            // TextUtils.isEmpty treats null and empty alike; for example, a nickname of n1 with a
            // group name of g1 shows g1, and with a null group name shows n1.
            return TextUtils.isEmpty(nicknameInGroup) ? nickname : nicknameInGroup;
        }
    }

    public interface OnAtMemberPickListener {
        void onPick(AtMember member);
    }

    private final BaseQuickAdapter<AtMember, BaseViewHolder> adapter = new BaseQuickAdapter<AtMember, BaseViewHolder>(R.layout.dialog_base_item_action) {
        @Override
        protected void convert(@NonNull BaseViewHolder holder, AtMember member) {
            holder.setText(R.id.tv_text, member.getShowName());
        }
    };

    public MessageAtPickerPopup(@NonNull Context context, List<AtMember> members, String chatId, OnAtMemberPickListener listener) {
        super(context);
        adapter.setList(members);
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            // getItem reads the adapter's current list, so after setMembers a tap reports the
            // member from the new list.
            listener.onPick(adapter.getItem(position));
        });
    }

    public void setMembers(List<AtMember> members) {
        // The tap handler reads positions from the adapter, so swapping the list needs no
        // rewiring.
        adapter.setList(members);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_base_actions;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.chat_pop_at_title);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
