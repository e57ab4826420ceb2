package com.valbevel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valbevel.base.racing.models.BootInfo;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.view.ChatBottomBar;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valbevel.im.MainActivity;
import cn.valbevel.im.TestApp;
import unnamed.ServerTime;

/**
 * The one-to-one chat as the app opens it (home screen, tap on Bob's conversation), with Bob (u2)
 * on a second client, against the backend stand-in and its seeded history of 22 messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SingleChatActivityTest {
    private final List<MsgBean> bobInbox = new ArrayList<>();
    private ImClient bob;

    @Before
    public void connectBob() {
        bob = connect("u2", bobInbox);
    }

    /** A second client of that user, connected, keeping the messages it gets in inbox. */
    static ImClient connect(String uid, List<MsgBean> inbox) {
        boolean[] connected = {false};
        ImClient client = new ImClient(TestApp.backend.url(), uid, new ImClient.Listener() {
            public void onConnectStatus(int status) {
                connected[0] |= status == ImClient.CONNECTED;
            }

            public void onMessage(MsgBean message) {
                inbox.add(message);
            }

            public void onReadReceipt(String fp, String targetId, int sendStatus, long readCount, long totalCount) {
            }

            public void onOnlineStatus(String uid, boolean online, String deviceType) {
            }

            public void onUsersRemoved(String chatId, String[] uids) {
            }
        });
        client.connect();
        TestApp.await(() -> connected[0]);
        return client;
    }

    @After
    public void closeBob() {
        bob.close();
    }

    /** The view under root showing exactly that text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view showing that text in the popup on top. */
    static View shown(SingleChatActivity chat, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();
        return withText(decor.getChildAt(decor.getChildCount() - 1), text);
    }

    /** Starts the app's home screen and taps Bob's conversation. */
    static SingleChatActivity openChatWithBob() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.await(() -> withText(home.findViewById(cn.valbevel.im.R.id.rvConversations), "Bob") != null);
        ((View) withText(home.findViewById(cn.valbevel.im.R.id.rvConversations), "Bob").getParent()).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
        TestApp.await(() -> chat.msgList.size() >= 20);
        return chat;
    }

    static String text(MsgBean msg) {
        return msg.getTextMsgContent().getContent();
    }

    static MsgBean last(SingleChatActivity chat) {
        return chat.msgList.get(chat.msgList.size() - 1);
    }

    static ChatBottomBar bar(SingleChatActivity chat) {
        return chat.findViewById(R.id.chatBottomBar);
    }

    /** Whether the newest row's send-status icon shows that drawable. */
    static boolean lastStatusShows(SingleChatActivity chat, int drawable) {
        RecyclerView list = chat.findViewById(R.id.chatRv);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(chat.msgList.size() - 1);
        ImageView status = row == null ? null : row.itemView.findViewById(R.id.item_message_text_status_iv);
        return status != null && status.getDrawable() != null
                && status.getDrawable().getConstantState() == ContextCompat.getDrawable(chat, drawable).getConstantState();
    }

    private MsgBean bobSends(String to, String text) throws Exception {
        MsgBean msg = MsgBean.obtainTextMsg(to, to.startsWith("g") ? 1 : 0, TextMsgContent.obtain(text, null));
        bob.request("im/send", new Gson().toJson(msg));
        return msg;
    }

    @Test
    public void tapOnAConversationOpensItsNewestPageAndPullLoadsTheOlderOne() {
        SingleChatActivity chat = openChatWithBob();
        assertEquals(20, chat.msgList.size());
        assertEquals("Are you in the office today?", text(chat.msgList.get(0)));
        assertEquals("Bob", chat.nicknameTv.getText().toString());
        TestApp.await(() -> chat.onlineIv.getVisibility() == View.VISIBLE
                && chat.getString(R.string.chat_encrypted).equals(chat.statusTv.getText().toString()));

        ((SmartRefreshLayout) chat.findViewById(R.id.chatRefresh)).autoRefresh();
        TestApp.await(() -> chat.msgList.size() == 22);
        assertEquals("Hi Bob", text(chat.msgList.get(0)));
    }

    @Test
    public void sentTextReachesThePeerAndShowsSentThenReadWhileEmptyTextIsRefused() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bar(chat).inputEdt.setText("   ");
        bar(chat).sendIv.performClick();
        assertEquals(chat.getString(R.string.chat_message_toast_empty),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());

        bar(chat).inputEdt.setText("Hello Bob");
        bar(chat).sendIv.performClick();
        TestApp.await(() -> bobInbox.size() == 1 && lastStatusShows(chat, R.drawable.ic_check_box_uncheck));
        assertEquals("Hello Bob", text(bobInbox.get(0)));
        MsgBean sent = last(chat);
        assertEquals(2, sent.getSendStatus());
        assertEquals("", bar(chat).inputEdt.getText().toString());

        // Bob's app reports it read.
        bob.request("im/read", "{\"keys\":[\"" + sent.getsMsgId() + "_u1_" + sent.getFp() + "\"]}");
        TestApp.await(() -> sent.getSendStatus() == 4 && lastStatusShows(chat, R.drawable.ic_check_box_checked));
    }

    @Test
    public void aPeerMessageAppearsLiveButOneForAnotherChatDoesNot() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bobSends("g1", "To the group");
        bobSends("u1", "Are you there?");
        TestApp.await(() -> "Are you there?".equals(text(last(chat))));
        assertEquals(21, chat.msgList.size());
    }

    @Test
    public void atPicksAMemberQuoteSendsItsIdAndLeavingKeepsTheDraft() {
        SingleChatActivity chat = openChatWithBob();
        bar(chat).inputEdt.requestFocus();
        bar(chat).inputEdt.getText().append("hi ").append("@");
        shown(chat, "Bob").performClick();
        assertEquals("hi @Bob ", bar(chat).inputEdt.getText().toString());

        // Long press on Bob's newest message, then Quote.
        MsgBean quoted = last(chat);
        RecyclerView list = chat.findViewById(R.id.chatRv);
        list.findViewHolderForAdapterPosition(chat.msgList.size() - 1).itemView.findViewById(R.id.area_long_click).performLongClick();
        shown(chat, chat.getString(R.string.chat_message_menu_quote)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((View) bar(chat).getQuoteContent().getParent()).getVisibility());
        bar(chat).sendIv.performClick();
        TestApp.await(() -> bobInbox.size() == 1);
        assertEquals("hi @Bob ", text(bobInbox.get(0)));
        assertEquals("u2", bobInbox.get(0).getTextMsgContent().getAtUsers().get(0).getUid());
        assertEquals(quoted.getsMsgId(), bobInbox.get(0).getQuoteID());

        bar(chat).inputEdt.setText("see you");
        chat.finish();
        assertEquals("see you", bar(openChatWithBob()).inputEdt.getText().toString());
    }

    /** Only this chat's messages (from Bob, or the user's own to Bob) are shown, each fp once. */
    @Test
    public void incomingMessagesAreFilteredByChatAndFp() {
        SingleChatActivity chat = openChatWithBob();
        int shown = chat.msgList.size();
        String[][] arrivals = {{"u3", "u1", "from Carol"}, {"g1", "g1", "in the group"}, {"u2", "u1", "from Bob"},
                {"u1", "u2", "mine, from elsewhere"}};
        for (String[] arrival : arrivals) {
            MsgBean msg = MsgBean.obtainTextMsg(arrival[1], 0, TextMsgContent.obtain(arrival[2], null));
            msg.setFromUid(arrival[0]);
            chat.chatMessageListener.onChatMessageReceive(msg, arrival[1]);
            chat.chatMessageListener.onChatMessageReceive(msg, arrival[1]);
        }
        assertEquals(shown + 2, chat.msgList.size());
        assertEquals("from Bob", text(chat.msgList.get(shown)));
        assertEquals("mine, from elsewhere", text(chat.msgList.get(shown + 1)));
    }

    /** The mentions are cut out before the text is cleaned and put back at their offsets after. */
    @Test
    public void sendTextCleansAroundTheMentionsAndPutsThemBack() {
        SingleChatActivity chat = openChatWithBob();
        ArrayList<HashMap<String, Object>> atList = new ArrayList<>();
        atList.add(new HashMap<>(Map.of("uid", "u2", "name", "@Bob", "start", 0, "end", 4)));
        atList.add(new HashMap<>(Map.of("uid", "u3", "name", "@Carol", "start", 5, "end", 11)));
        chat.sendText("@Bob\u0007@Carol ok", atList, null, false);
        TestApp.await(() -> bobInbox.size() == 1);
        assertEquals("@Bob @Carol ok", text(bobInbox.get(0)));
        assertEquals("u3", bobInbox.get(0).getTextMsgContent().getAtUsers().get(1).getUid());
    }

    /** The rows change on the main thread, as the adapter hears of it: a refresh, and a jump to a message not loaded. */
    @Test
    public void theRowsChangeOnlyAsTheAdapterHearsOfIt() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        chat.refreshMsgList(new ArrayList<>(chat.msgList.subList(5, 20)));
        Thread.sleep(500);
        assertEquals(20, chat.msgList.size());
        TestApp.await(() -> chat.msgList.size() == 15);

        chat.locateMsg("older than those loaded", 1L, 3);
        TestApp.await(() -> chat.msgList.size() == 22);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = chat.findViewById(R.id.chatRv);
        assertNotNull(withText(list.findViewHolderForAdapterPosition(0).itemView, "Hi Bob"));
    }

    @Test
    public void recallIsAllowedOnlyWithinTheConfiguredWindow() {
        SingleChatActivity chat = openChatWithBob();
        BootInfo twoMinutes = new Gson().fromJson("{\"configInfo\":{\"messageRecallTimeMilli\":120000}}", BootInfo.class);
        BootInfo off = new Gson().fromJson("{\"configInfo\":{\"messageRecallTimeMilli\":0}}", BootInfo.class);
        MsgBean msg = MsgBean.obtainTextMsg("u2", 0, TextMsgContent.obtain("oops", null));
        msg.setLocalSendTime(ServerTime.now() - 90_000);
        assertTrue(chat.isWithinRecallTime(msg, twoMinutes));
        assertFalse(chat.isWithinRecallTime(msg, off));
        msg.setLocalSendTime(ServerTime.now() - 150_000);
        assertFalse(chat.isWithinRecallTime(msg, twoMinutes));
    }
}
