/*
 * Lists the signed-in user's conversations and sends each tap to the matching chat screen.
 * onCreate wires the buttons, the diff callback and the tap routing before the adapter is
 * attached. Each onResume asks the message store to refresh, and the list is redrawn from
 * ConversationManager's copy whether that refresh succeeds or fails, so a failed refresh still
 * shows the last known list.
 */
package cn.valbevel.im;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.activity.FileHelperChatActivity;
import com.valbevel.im.chat.activity.GroupChatActivity;
import com.valbevel.im.chat.activity.SingleChatActivity;
import com.valbevel.im.team.TeamHomeActivity;
import com.valbevel.im.utils.FrgConversationDiffCallBack;
import com.valbevel.imsdk.db.greendao.ConversationEntity;

import unnamed.ConversationManager;
import unnamed.ConversationUpdateCallback;
import unnamed.CurrentUser;
import unnamed.MessageStore;

/**
 * The home screen: the signed-in user's conversations, newest first (fetched again each time the
 * screen shows), and the ways to the teams and the file helper. A tap on a one-to-one or group
 * conversation opens its chat (the user's own one is the file helper).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * One row per conversation shows only the name and the last message text; the avatar is passed
     * on to the chat screens but is not drawn here.
     */
    private final BaseQuickAdapter<ConversationEntity, BaseViewHolder> adapter =
            new BaseQuickAdapter<ConversationEntity, BaseViewHolder>(R.layout.item_conversation) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, ConversationEntity item) {
                    holder.setText(R.id.tvName, item.getUserName()).setText(R.id.tvLastMsg, item.getLastMessage());
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btTeams).setOnClickListener(v -> TeamHomeActivity.start(this));
        findViewById(R.id.btFileHelper).setOnClickListener(v -> openFileHelper());
        // With a diff callback in place, setDiffNewData compares old and new rows, so a refresh
        // updates only the rows that changed.
        adapter.setDiffCallback(new FrgConversationDiffCallBack());
        adapter.setOnItemClickListener((a, view, position) -> {
            ConversationEntity conversation = adapter.getItem(position);
            // The own-id check runs first, so a conversation with oneself opens the file helper
            // whatever its dialog type. Dialog type 0 opens a one-to-one chat and 1 a group chat;
            // any other type does nothing on tap.
            if (CurrentUser.getUid().equals(conversation.getPeerUid())) {
                openFileHelper();
            } else if (conversation.getDialogType() == 0) {
                SingleChatActivity.start(this, conversation.getPeerUid(), conversation.getUserName(), conversation.getAvatar());
            } else if (conversation.getDialogType() == 1) {
                GroupChatActivity.start(this, conversation.getPeerUid(), conversation.getUserName(), conversation.getAvatar());
            }
        });
        ((RecyclerView) findViewById(R.id.rvConversations)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both callbacks redraw and ignore the code and message, so the screen always ends up
        // showing what the manager holds after the attempt.
        MessageStore.getInstance().updateConversation(null, new ConversationUpdateCallback() {
            @Override
            public void onSuccess(ConversationEntity conversation) {
                showConversations();
            }

            @Override
            public void onFail(int code, String msg) {
                showConversations();
            }
        });
    }

    /** The file helper: the chat with the user's own id. */
    private void openFileHelper() {
        // The title comes from a string resource, not from a stored name, and the avatar is an
        // empty string.
        FileHelperChatActivity.startChat(this, CurrentUser.getUid(), getString(R.string.file_helper), "");
    }

    /** The conversations as the store keeps them (the fetched ones, or the last known). */
    private void showConversations() {
        // Reads the list for the current uid at call time, so it reflects whatever the store holds
        // when the callback fires.
        adapter.setDiffNewData(ConversationManager.getInstance().getConversations(CurrentUser.getUid()));
    }
}
