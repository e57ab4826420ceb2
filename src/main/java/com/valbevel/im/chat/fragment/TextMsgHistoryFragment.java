/*
 * Searches one conversation's text messages by keyword, optionally narrowed to a set of senders,
 * and lists the hits. newInstance packs the arguments, initData reads them back and builds the
 * adapter over msgList, and initListener wires the search box, the clear and reset buttons and the
 * sender picker. The picker is a separate activity: the current uids go to SelectedUserManager
 * before it opens, and the chosen users are read back when a "chatHisTextSelectUser" event
 * arrives. Search results from MessageStore replace the contents of msgList. Tapping a hit opens
 * the matching chat screen at that message.
 */
package com.valbevel.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valbevel.base.fragment.BaseFragment;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.activity.ChatHisSelectUserActivity;
import com.valbevel.im.chat.activity.FileHelperChatActivity;
import com.valbevel.im.chat.activity.GroupChatActivity;
import com.valbevel.im.chat.activity.SingleChatActivity;
import com.valbevel.im.chat.adapter.TextMsgHistoryAdapter;
import com.valbevel.im.chat.databinding.FragmentTextMsgHistoryBinding;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.contact.model.ContactEntity;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ImageLoader;
import unnamed.MessageStore;
import unnamed.SearchTextFormatter;
import unnamed.UserSettings;
import com.jeremyliao.liveeventbus.LiveEventBus;
import unnamed.SelectedUserManager;

public class TextMsgHistoryFragment extends BaseFragment<FragmentTextMsgHistoryBinding> {

    /**
     * The five fields from here down are filled from the fragment arguments in initData.
     */
    public String chatId;
    public String avatar;
    public boolean isGroup;
    public boolean isContactDisabled;
    public boolean isFileHelper;
    public TextMsgHistoryAdapter adapter;
    /**
     * The adapter is given this list object in initData, so results are cleared and copied into it
     * in place rather than the field being reassigned.
     */
    public List<MsgBean> msgList = new ArrayList<>();
    /**
     * Replaced by the list read from SelectedUserManager on each selection event, and emptied by
     * reset.
     */
    public List<SelectedUserManager.SelectedUser> selectedUsers = new ArrayList<>();
    /**
     * Rebuilt from selectedUsers on each selection and passed as the sender filter to every
     * search. An empty set together with an empty search box is the idle state, in which the list
     * is cleared.
     */
    public Set<String> selectedUids = new HashSet<>();
    /**
     * Stays null if the empty layout has no no_data_tv, which is why every use checks for null
     * first.
     */
    public TextView noDataTv;

    /**
     * The argument keys must match the ones initData reads. isShowUser is stored under
     * "isCloseSearchUser", and when true it shows the filter row.
     */
    public static TextMsgHistoryFragment newInstance(String chatId, String avatar, boolean isGroup, boolean isContactDisabled, boolean isFileHelper, boolean isShowUser) {
        Bundle args = new Bundle();
        args.putString("chatId", chatId);
        args.putString("avatar", avatar);
        args.putBoolean("isGroupHistory", isGroup);
        args.putBoolean("isContactDisabled", isContactDisabled);
        args.putBoolean("isFileHelperHistory", isFileHelper);
        args.putBoolean("isCloseSearchUser", isShowUser);
        TextMsgHistoryFragment fragment = new TextMsgHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_msg_history;
    }

    @Override
    public void initData() {
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        chatId = getArguments().getString("chatId");
        avatar = getArguments().getString("avatar");
        isGroup = getArguments().getBoolean("isGroupHistory", false);
        isContactDisabled = getArguments().getBoolean("isContactDisabled", false);
        isFileHelper = getArguments().getBoolean("isFileHelperHistory", false);
        boolean isShowUser = getArguments().getBoolean("isCloseSearchUser", false);
        binding.llFilter.setVisibility(isShowUser ? View.VISIBLE : View.GONE);

        adapter = new TextMsgHistoryAdapter(R.layout.item_chat_history_for_text, msgList, isGroup);
        adapter.setContactDisabled(isContactDisabled);
        adapter.setAvatar(avatar);

        // The no-data text starts hidden so the idle screen shows no message. It is only made
        // visible when a search or a formatted keyword yields nothing.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_hist_no_data, null);
        noDataTv = emptyView.findViewById(R.id.no_data_tv);
        if (noDataTv != null) {
            noDataTv.setVisibility(View.GONE);
        }
        adapter.setEmptyView(emptyView);

        binding.chatHistoryTextRv.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        // 选择用户页面返回后刷新筛选条件
        LiveEventBus.get("chatHisTextSelectUser").observe(this, item -> onSelectedUsersChanged(item));

        setClickListener(binding.llSelectUser, this::openSelectUser);

        setClickListener(binding.tvReset, this::onResetClick);

        setClickListener(binding.searchIv, this::onSearchClick);

        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> onItemClick(baseQuickAdapter, view, position));

        binding.chatHistorySearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.clearIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                // The list resets only when both the box and the sender filter are empty. Editing
                // the text otherwise keeps the old hits until a new search runs.
                if (s.length() == 0 && selectedUids.size() == 0) {
                    msgList.clear();
                    adapter.notifyDataSetChanged();
                    if (noDataTv != null) {
                        noDataTv.setVisibility(View.GONE);
                    }
                }
            }
        });

        setClickListener(binding.clearIv, this::onClearClick);

        binding.chatHistorySearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id sent for the Enter key, so a hardware Enter also
                // triggers a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String keyword = binding.chatHistorySearchEdt.getText().toString().trim();
                    // Whitespace-only input is ignored and the list stays as it is.
                    if (TextUtils.isEmpty(keyword)) {
                        return true;
                    }
                    // When formatting reduces the keyword to nothing, no query is made and only
                    // the no-data text is shown.
                    String searchKey = SearchTextFormatter.formatKeyword(keyword);
                    if (TextUtils.isEmpty(searchKey)) {
                        if (noDataTv != null) {
                            noDataTv.setVisibility(View.VISIBLE);
                            noDataTv.setText(R.string.chat_history_no_data_text);
                        }
                        return true;
                    }
                    searchMessages(searchKey);
                    return true;
                }
                return false;
            }
        });
    }

    private void openSelectUser(View v) {
        // Hands the current filter to the picker so it can preselect users. The picker's answer
        // comes back through the event bus, not an activity result.
        SelectedUserManager.getInstance().setSelectedUids(selectedUids);
        Intent intent = new Intent(getActivity(), ChatHisSelectUserActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("hisType", 0);
        startActivity(intent);
    }

    // 重置已选用户
    private void onResetClick(View v) {
        selectedUids.clear();
        selectedUsers.clear();

        // Removing the filter also restores the arrow icon in place of the sender avatar that
        // onSelectedUsersChanged draws.
        binding.tvReset.setVisibility(View.GONE);
        binding.ivArrow.setImageResource(R.drawable.icon_arrow_down);
        binding.tvTipsMore.setVisibility(View.GONE);
        String keyword = binding.chatHistorySearchEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            String searchKey = SearchTextFormatter.formatKeyword(keyword);
            // A keyword that formatting reduces to nothing shows the no-data text, as the other
            // paths do. Otherwise the search runs again now that selectedUids is empty.
            if (TextUtils.isEmpty(searchKey)) {
                if (noDataTv != null) {
                    noDataTv.setVisibility(View.VISIBLE);
                    noDataTv.setText(R.string.chat_history_no_data_text);
                }
                return;
            }
            searchMessages(searchKey);
        } else {
            msgList.clear();
            adapter.notifyDataSetChanged();
            if (noDataTv != null) {
                noDataTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Follows the same rules as the keyboard search action, but hides the soft keyboard first.
     */
    private void onSearchClick(View v) {
        KeyboardUtils.hideSoftInput(getActivity());
        String keyword = binding.chatHistorySearchEdt.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        String searchKey = SearchTextFormatter.formatKeyword(keyword);
        if (TextUtils.isEmpty(searchKey)) {
            if (noDataTv != null) {
                noDataTv.setVisibility(View.VISIBLE);
                noDataTv.setText(R.string.chat_history_no_data_text);
            }
            return;
        }
        searchMessages(searchKey);
    }

    private void onClearClick(View v) {
        // setText fires the TextWatcher above. With no filter active, that watcher already clears
        // the list, and this check applies the same condition.
        binding.chatHistorySearchEdt.setText("");
        if (binding.chatHistorySearchEdt.getText().toString().length() == 0 && selectedUids.size() == 0) {
            msgList.clear();
            adapter.notifyDataSetChanged();
            if (noDataTv != null) {
                noDataTv.setVisibility(View.GONE);
            }
        }
    }

    private void onSelectedUsersChanged(Object item) {
        // A null or empty list is ignored, which leaves the previous filter and results untouched.
        selectedUsers = SelectedUserManager.getInstance().getSelectedUsers();
        if (selectedUsers == null || selectedUsers.size() == 0) {
            return;
        }

        SelectedUserManager.SelectedUser lastSelectedUser;
        // One user shows no counter. With more users, the last user's avatar is shown and the
        // counter counts the rest, so three users give "+2".
        if (selectedUsers.size() == 1) {
            lastSelectedUser = selectedUsers.get(0);
            binding.tvTipsMore.setVisibility(View.GONE);
        } else {
            lastSelectedUser = selectedUsers.get(selectedUsers.size() - 1);
            binding.tvTipsMore.setVisibility(View.VISIBLE);
            binding.tvTipsMore.setText("+" + (selectedUsers.size() - 1));
        }

        binding.tvReset.setVisibility(View.VISIBLE);
        String lastAvatar = lastSelectedUser.getAvatar();
        // The avatar replaces the arrow icon in ivArrow until reset puts the arrow back.
        ImageLoader.getInstance().load(lastAvatar).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(binding.ivArrow);

        // The manager's selection is cleared only after selectedUsers has been read. selectedUids
        // is then rebuilt from scratch so that users who were deselected drop out.
        SelectedUserManager.getInstance().clearSelection();
        selectedUids.clear();
        for (SelectedUserManager.SelectedUser user : selectedUsers) {
            selectedUids.add(user.getUid());
        }

        // Unlike the other search paths, this one runs even when the keyword is empty or formats
        // to empty, so the sender filter alone can drive a search.
        String keyword = binding.chatHistorySearchEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            keyword = SearchTextFormatter.formatKeyword(keyword);
        }
        searchMessages(keyword);
    }

    public final void searchMessages(String keyword) {
        KeyboardUtils.hideSoftInput(binding.chatHistorySearchEdt);
        // Results arrive through a callback. The keyword is captured so the adapter receives the
        // same keyword that produced those results.
        MessageStore.getInstance().searchTextMessages(chatId, keyword, 1, selectedUids, results -> onSearchResult(keyword, results));
    }

    private void onSearchResult(String keyword, List<MsgBean> results) {
        // Sender details are filled in before the list is swapped and the adapter is notified, so
        // rows bind with the completed names and avatars.
        fillSenderInfo(results);
        adapter.setKeyword(keyword);
        msgList.clear();
        msgList.addAll(results);
        adapter.notifyDataSetChanged();
        // An empty result shows the no-data text.
        if (msgList.size() == 0) {
            if (noDataTv != null) {
                noDataTv.setVisibility(View.VISIBLE);
                noDataTv.setText(R.string.chat_history_no_data_text);
            }
        }
    }

    // 单聊时补全发送者的昵称、头像和禁用状态
    public final void fillSenderInfo(List<MsgBean> results) {
        // Group results are left as returned. Only one-to-one chats get sender details here.
        if (isGroup) {
            return;
        }
        // The user's own messages take the login profile with disable status 0. Other senders are
        // looked up as friends of the current user, and a sender with no friend record keeps the
        // values it came with.
        String currentUid = UserSettings.getInstance().getLoginModel().getUserUID();
        for (MsgBean msgBean : results) {
            if (currentUid.equals(msgBean.getFromRealUid())) {
                msgBean.setFromNickName(UserSettings.getInstance().getLoginModel().getNickname());
                msgBean.setFromAvatar(UserSettings.getInstance().getLoginModel().getAvatar());
                msgBean.setFromDisableStatus(0);
            } else {
                ContactEntity contactEntity = ContactDaoManager.getInstance().getFriend(currentUid, msgBean.getFromRealUid());
                if (contactEntity != null) {
                    msgBean.setFromNickName(contactEntity.getNickNameOrRemark());
                    msgBean.setFromAvatar(contactEntity.getAvatar());
                    msgBean.setFromDisableStatus(contactEntity.getDisableStatus());
                }
            }
        }
    }

    private void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // The group flag is checked first, so it wins over isFileHelper if both are set. The
        // message's fp and local send time are passed so the chat screen can position itself on
        // that message.
        MsgBean msgBean = this.adapter.getItem(position);
        if (isGroup) {
            GroupChatActivity.startWithPosition(getActivity(), chatId, "", "", msgBean.getFp(), msgBean.getLocalSendTime());
        } else if (isFileHelper) {
            FileHelperChatActivity.startChatWithPosition(getActivity(), chatId, "", "", msgBean.getFp(), msgBean.getLocalSendTime());
        } else {
            SingleChatActivity.startWithPosition(getActivity(), chatId, "", "", msgBean.getFp(), msgBean.getLocalSendTime());
        }
    }
}
