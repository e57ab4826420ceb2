/*
 * Drives the one-to-one chat's long-press menu, multi-select, forwarding, withdraw and delete,
 * resends and contact links through real view clicks. It checks both the chat's msgList and what
 * Bob's client or the server received. Before each test Bob connects as u2 and gathers what
 * reaches him in bobInbox, and after the test his client closes. The helpers find a message's row
 * by its index in msgList, open its menu, read the topmost popup and hand started activities'
 * results back, while TestApp.await polls until asynchronous server answers land.
 */
package com.valbevel.im.chat.activity;

import static com.valbevel.im.chat.activity.SingleChatActivityTest.bar;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.last;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.lastStatusShows;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.openChatWithBob;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.shown;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.contact.activity.ContactDetailActivity;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.valbevel.im.TestApp;
import unnamed.ImConnectionManager;

/**
 * The message actions of the one-to-one chat, opened as the app opens it, with Bob (u2) on a
 * second client, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChatActionsTest {
    /**
     * Card content naming user u4, Dave. It is sent with message type 6, which these tests treat
     * as a card.
     */
    private static final String DAVE_CARD = "{\"uid\":\"u4\",\"nickname\":\"Dave\",\"avatar\":\"\"}";
    /**
     * Filled through SingleChatActivityTest.connect with what Bob's client receives. The tests
     * count it to know when a send or forward reached him.
     */
    private final List<MsgBean> bobInbox = new ArrayList<>();
    private ImClient bob;

    @Before
    public void connectBob() {
        bob = SingleChatActivityTest.connect("u2", bobInbox);
    }

    @After
    public void closeBob() {
        bob.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the message. */
    private static View row(SingleChatActivity chat, MsgBean msg) {
        RecyclerView list = chat.findViewById(R.id.chatRv);
        // Scrolling brings the row into the laid-out range. The index is looked up again at each
        // step because msgList can change in the meantime.
        list.scrollToPosition(chat.msgList.indexOf(msg));
        TestApp.await(() -> list.findViewHolderForAdapterPosition(chat.msgList.indexOf(msg)) != null);
        return list.findViewHolderForAdapterPosition(chat.msgList.indexOf(msg)).itemView;
    }

    /** Long-presses the message and taps that menu item. */
    private static void menu(SingleChatActivity chat, MsgBean msg, int item) {
        // The long press goes to area_long_click, the view inside the row that carries the menu,
        // and not to the row itself.
        row(chat, msg).findViewById(R.id.area_long_click).performLongClick();
        shown(chat, chat.getString(item)).performClick();
        idle();
    }

    /** The view of that id in the popup on top. */
    private static View inPopup(SingleChatActivity chat, int id) {
        idle();
        ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();
        // The decor view's newest child is taken as the top layer, so this finds only popups added
        // into the activity's decor view. Idling first lets a popup that was just requested
        // attach.
        return decor.getChildAt(decor.getChildCount() - 1).findViewById(id);
    }

    /** Sends the text from the bar; answers it once the server has it. */
    private static MsgBean send(SingleChatActivity chat, String text) {
        bar(chat).inputEdt.setText(text);
        bar(chat).sendIv.performClick();
        MsgBean sent = last(chat);
        // Status 2 is what the test reads as acknowledged by the server. Waiting here keeps later
        // steps from acting on a message that is still in flight.
        TestApp.await(() -> sent.getSendStatus() == 2);
        return sent;
    }

    private void bobSends(int type, String content) throws Exception {
        // A text message to u1 with no content serves only as a shell. Its type and content are
        // replaced next, so any message type can be sent as Bob.
        MsgBean msg = MsgBean.obtainTextMsg("u1", 0, null);
        msg.setMessageType(type);
        msg.setContent(content);
        // Sent as raw JSON through Bob's own client, so the chat gets it from the server like any
        // incoming message.
        bob.request("im/send", new Gson().toJson(msg));
    }

    private static String toast() {
        // Throws when no toast has been shown yet. Callers either check getLatestToast for null
        // first or call this inside await, which treats a throw as not yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** A long press on a row that the list has changed and not laid out again opens nothing. */
    @Test
    public void aLongPressOnARowJustChangedOpensNothing() {
        SingleChatActivity chat = openChatWithBob();
        // The view is captured before the list changes, so the press below lands on a row that is
        // out of date.
        View pressed = row(chat, chat.msgList.get(0)).findViewById(R.id.area_long_click);
        ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();
        // Counts the decor's layers, so any popup the press opened would show up as one more
        // child.
        int layers = decor.getChildCount();
        // Removing the last message changes the list without a new layout pass.
        chat.removeMsgByFp(last(chat).getFp());
        pressed.performLongClick();
        idle();
        assertEquals(layers, decor.getChildCount());
    }

    @Test
    public void longPressCopiesCollectsOnTheServerSelectsAndListsTheLinks() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bobSends(0, new Gson().toJson(TextMsgContent.obtain("see https://example.com/a", null)));
        TestApp.await(() -> "see https://example.com/a".equals(text(last(chat))));
        MsgBean link = last(chat);

        menu(chat, link, R.string.chat_message_menu_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see https://example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(chat, link, R.string.chat_message_menu_collect);
        TestApp.await(() -> ShadowToast.getLatestToast() != null && chat.getString(R.string.chat_toast_collect_success).equals(toast()));
        // Asks the server directly through the app's own client, so the collect is checked where
        // it is stored and not only through the toast.
        assertTrue(ImClientBootstrap.getInstance().getImClient().request("collect/list", "{}").toString().contains(link.getsMsgId()));

        menu(chat, link, R.string.chat_message_menu_url_list);
        // The link list shows each URL found in the text, and tapping one opens the link popup
        // with that URL filled in.
        shown(chat, "https://example.com/a").performClick();
        assertEquals("https://example.com/a", ((TextView) inPopup(chat, R.id.et_link_url)).getText().toString());
        // Cancelled so that this popup no longer sits on top when the next menu opens.
        inPopup(chat, R.id.tvCancel).performClick();

        menu(chat, link, R.string.chat_message_menu_multi_select);
        assertTrue(chat.chatAdapter.isMultiSelectMode());
        // Entering multi-select from a row's menu preselects that row alone.
        assertEquals(List.of(link), chat.chatAdapter.getSelectedMsgs());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bottomMultiLl).getVisibility());
    }

    /** Runs the contact picker the chat started and picks Bob. */
    private static void forwardToBob(SingleChatActivity chat, int action) {
        // Robolectric records the intent the chat started instead of launching it, so the test
        // builds the picker from that intent.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // The single forward passes action 274 and the forwards of a selection pass 275, as the
        // calls below check.
        assertEquals(action, intent.getIntExtra("action", 0));
        Activity select = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        RecyclerView rv = select.findViewById(R.id.rv);
        // Only the children laid out now are searched, so Bob must be among the visible rows.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (SingleChatActivityTest.withText(rv.getChildAt(i), "Bob") != null) {
                rv.getChildAt(i).performClick();
            }
        }
        // Hands the picker's result code back to the chat as the result of that same intent, with
        // no data.
        shadowOf(chat).receiveResult(intent, shadowOf(select).getResultCode(), null);
    }

    @Test
    public void forwardsOneAndTheSelectionOneByOneOrMergedLeavingOutWhatCannotGo() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        // The two newest messages of the opened chat: first is the second to last and second is
        // the last.
        MsgBean first = chat.msgList.get(chat.msgList.size() - 2);
        MsgBean second = last(chat);
        menu(chat, second, R.string.chat_message_menu_forward);
        forwardToBob(chat, 274);
        // Example: one forwarded message makes Bob's inbox hold exactly one item.
        TestApp.await(() -> bobInbox.size() == 1);
        assertEquals(text(second), text(bobInbox.get(0)));

        menu(chat, first, R.string.chat_message_menu_multi_select);
        // In multi-select a tap toggles the row, so first and second are now both selected.
        row(chat, second).performClick();
        chat.findViewById(R.id.singleForwardTv).performClick();
        forwardToBob(chat, 275);
        // One by one, the two selected messages arrive as separate items, so 1 + 2 = 3, in list
        // order.
        TestApp.await(() -> bobInbox.size() == 3);
        assertEquals(List.of(text(first), text(second)), List.of(text(bobInbox.get(1)), text(bobInbox.get(2))));
        // Forwarding ends the multi-select mode.
        assertFalse(chat.chatAdapter.isMultiSelectMode());

        // A card cannot be forwarded: the tip shows, and the merged bundle holds the text alone.
        bobSends(6, DAVE_CARD);
        TestApp.await(() -> last(chat).getMessageType() == 6);
        MsgBean card = last(chat);
        menu(chat, card, R.string.chat_message_menu_multi_select);
        // A second later, as a user taps: a row's tap is debounced, and its view may be recycled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row(chat, first).performClick();
        chat.findViewById(R.id.mergeForwardTv).performClick();
        // Confirms the tip about the card, so the forward goes on with what can go.
        inPopup(chat, R.id.tvConfirm).performClick();
        forwardToBob(chat, 275);
        // The merged forward arrives as a single item, the fourth, and the chat shows a new row of
        // type 18.
        TestApp.await(() -> bobInbox.size() == 4 && last(chat).getMessageType() == 18);
        assertEquals(18, bobInbox.get(3).getMessageType());

        // The bundle's row opens its detail, listing the message it holds.
        row(chat, last(chat)).findViewById(R.id.area_long_click).performClick();
        // The tap started the detail screen, which is built here from the recorded intent.
        Activity detail = Robolectric.buildActivity(ForwardDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView rv = detail.findViewById(R.id.rv);
        // Only the text went into the bundle, so the detail lists one message and not two.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(SingleChatActivityTest.withText(rv, text(first)) != null);
    }

    @Test
    public void withdrawAndDeleteRemoveTheRowsHereAndWithdrawAndBothSidesAtThePeer() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        // What the peer's app gets: Bob's withdraw and both-sides delete take his rows away here.
        MsgBean bobsLast = last(chat);
        // Both objects are picked before the requests, so the test can check afterwards that
        // exactly these left msgList.
        MsgBean bobsOther = chat.msgList.get(chat.msgList.size() - 3);
        bob.request("im/withdraw", "{\"sMsgId\":\"" + bobsLast.getsMsgId() + "\"}");
        bob.request("im/delete", "{\"sMsgIds\":[\"" + bobsOther.getsMsgId() + "\"],\"bothSides\":true}");
        TestApp.await(() -> !chat.msgList.contains(bobsLast) && !chat.msgList.contains(bobsOther));

        MsgBean withdrawn = send(chat, "oops");
        MsgBean both = send(chat, "for both");
        MsgBean mine = send(chat, "for me");
        // All three of Alice's messages reach Bob before anything is withdrawn, so the later
        // counts start from 3.
        TestApp.await(() -> bobInbox.size() == 3);

        menu(chat, withdrawn, R.string.chat_message_menu_withdraw);
        inPopup(chat, R.id.tvConfirm).performClick();
        TestApp.await(() -> !chat.msgList.contains(withdrawn) && bobInbox.size() == 4);
        // Bob's fourth item is the withdraw notice, of type 8.
        assertEquals(8, bobInbox.get(3).getMessageType());

        menu(chat, both, R.string.chat_message_menu_delete);
        // Checking both sides makes the delete reach Bob as a type 9 message carrying the deleted
        // message's sMsgId.
        inPopup(chat, R.id.cb_both_sides).performClick();
        inPopup(chat, R.id.tvConfirm).performClick();
        TestApp.await(() -> !chat.msgList.contains(both) && bobInbox.size() == 5);
        assertEquals(9, bobInbox.get(4).getMessageType());
        assertEquals(both.getsMsgId(), bobInbox.get(4).getsMsgId());

        menu(chat, mine, R.string.chat_message_menu_delete);
        // Without the box checked the delete stays local, which the final count of 5 confirms.
        inPopup(chat, R.id.tvConfirm).performClick();
        TestApp.await(() -> !chat.msgList.contains(mine));

        // Two selected messages go together, for the user only.
        MsgBean first = chat.msgList.get(0);
        MsgBean second = chat.msgList.get(1);
        menu(chat, first, R.string.chat_message_menu_multi_select);
        row(chat, second).performClick();
        chat.findViewById(R.id.deleteTv).performClick();
        // The both-sides box is hidden when deleting a selection, so a multi-delete only ever
        // removes messages for the user.
        assertEquals(View.GONE, inPopup(chat, R.id.cb_both_sides).getVisibility());
        inPopup(chat, R.id.tvConfirm).performClick();
        TestApp.await(() -> !chat.msgList.contains(first) && !chat.msgList.contains(second));
        assertFalse(chat.chatAdapter.isMultiSelectMode());
        // Example: 3 sent, plus the withdraw and the both-sides delete, make 5. Neither the single
        // local delete nor the multi local delete added anything.
        assertEquals(5, bobInbox.size());
    }

    /** A text resends through sendText, a card (as geo, stickers, bundles) as the stored message. */
    @Test
    public void failedMessagesShowTheFailedIconAndATapResendsEachByItsType() {
        SingleChatActivity chat = openChatWithBob();
        // Offline: the server takes the messages, but their acknowledgements never come.
        ImClientBootstrap.getInstance().getImClient().close();
        bar(chat).inputEdt.setText("lost");
        bar(chat).sendIv.performClick();
        MsgBean text = last(chat);
        MsgBean card = MsgBean.obtainTextMsg("u2", 0, null);
        card.setMessageType(6);
        card.setContent(DAVE_CARD);
        // saveAndSendMsg stores the card in the chat and sends it as a stored message, the same
        // path the card's resend takes.
        chat.saveAndSendMsg(card);
        // Moves the main looper's clock forward by the send timeout, so pending sends time out at
        // once instead of after a real wait.
        ShadowLooper.idleMainLooper(ImClient.SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // -1 is the failed status, and the row's status icon switches to the failed drawable.
        assertEquals(-1, text.getSendStatus());
        assertTrue(lastStatusShows(chat, R.drawable.ic_message_send_failed));

        // Reconnects the shared client before the resends.
        ImConnectionManager.getInstance().connect(TestApp.backend.url(), "u1");
        for (MsgBean failed : List.of(text, card)) {
            // The status icon also acts as the resend button, and each tap asks for confirmation
            // first.
            row(chat, failed).findViewById(R.id.item_message_text_status_iv).performClick();
            inPopup(chat, R.id.tvConfirm).performClick();
            TestApp.await(() -> failed.getSendStatus() == 2);
        }
        // Resent messages keep their place: the text and then the card remain the last two rows.
        assertEquals(List.of(text, card), chat.msgList.subList(chat.msgList.size() - 2, chat.msgList.size()));
        // Example: the server already took both offline sends, so Bob holds 2, and the two resends
        // make 4, the last of them the card of type 6.
        TestApp.await(() -> bobInbox.size() == 4);
        assertEquals(6, bobInbox.get(3).getMessageType());
    }

    /** Runs the contact detail the chat started for uid and hands its result back. */
    private static void contactDetail(SingleChatActivity chat, String uid) {
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uid, intent.getStringExtra("userId"));
        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        // The detail screen sets RESULT_OK by itself once it has loaded, so the test waits for
        // that instead of finishing the screen.
        TestApp.await(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        shadowOf(chat).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
    }

    @Test
    public void avatarAndCardOpenTheContactAndClearingTheHistoryReloadsEmpty() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bobSends(6, DAVE_CARD);
        TestApp.await(() -> last(chat).getMessageType() == 6);
        // Blanked so the next steps show whether a returned result rewrites the header.
        chat.nicknameTv.setText("");
        // Dave's detail is not this chat's peer: the header stays.
        row(chat, last(chat)).findViewById(R.id.area_long_click).performClick();
        contactDetail(chat, "u4");
        assertEquals("", chat.nicknameTv.getText().toString());
        // The avatar on that same row is the sender's, Bob's, so this opens u2, and the returned
        // result refreshes the header to Bob.
        row(chat, last(chat)).findViewById(R.id.item_message_text_avatar).performClick();
        contactDetail(chat, "u2");
        assertEquals("Bob", chat.nicknameTv.getText().toString());

        chat.findViewById(R.id.header_right_icon_iv).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        Activity manage = Robolectric.buildActivity(SingleChatManageActivity.class, intent).setup().get();
        // btAction on the manage screen clears the history. Its RESULT_OK, passed back, makes the
        // chat reload an empty list.
        manage.findViewById(com.valbevel.base.R.id.btAction).performClick();
        TestApp.await(() -> shadowOf(manage).getResultCode() == Activity.RESULT_OK);
        shadowOf(chat).receiveResult(intent, Activity.RESULT_OK, null);
        TestApp.await(() -> chat.msgList.isEmpty());
    }

    @Test
    public void theAvatarOfAPeerWhoIsNoFriendSendsAFriendRequestOnConfirm() throws Exception {
        // Dave, u4, sends Alice a message, so her chat with him has one row to tap.
        ImClient dave = new ImClient(TestApp.backend.url(), "u4", null);
        dave.request("im/send", new Gson().toJson(MsgBean.obtainTextMsg("u1", 0, TextMsgContent.obtain("Hi, I am Dave", null))));
        Intent intent = new Intent().putExtra("chatId", "u4").putExtra("chatName", "Dave");
        // The chat is opened directly with chatId and chatName extras instead of through
        // openChatWithBob.
        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
        TestApp.await(() -> chat.msgList.size() == 1);

        row(chat, last(chat)).findViewById(R.id.item_message_text_avatar).performClick();
        // The confirm popup asks before the friend request is sent.
        inPopup(chat, R.id.tvConfirm).performClick();
        TestApp.await(() -> ShadowToast.getLatestToast() != null && chat.getString(R.string.contact_apply_sent).equals(toast()));
        // The server keeps the request: a second one is refused.
        assertFalse(ImClientBootstrap.getInstance().getImClient().request("friend/apply", "{\"friendUserUid\":\"u4\"}").getAsBoolean());
    }
}
