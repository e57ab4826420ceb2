/*
 * Exercises the group chat g1 under Robolectric with u1 as the app's user, while other members act
 * through as(), which sends their requests to the backend directly. Changes made that way are
 * pushed to the open chat, and the tests wait for the screen to follow. Helpers find a text
 * message's index in msgList, find views by exact text either under a root or in the top popup
 * layer, and read the latest toast. Server state that the screen reads on load, such as u1's role
 * after aliceStepsDown, is set before open(). The tall h2000dp screen gives the RecyclerView room
 * to lay out the rows that row() looks up.
 */
package com.valbevel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valbevel.base.racing.models.BootInfo;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.view.ChatBottomBar;
import com.valbevel.imsdk.contact.activity.ContactRemoveActivity;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.valbevel.im.MainActivity;
import cn.valbevel.im.TestApp;
import unnamed.CallManager;
import unnamed.UserSettings;

/**
 * The group chat as the app opens it, against the backend stand-in (seed: g1 "Project" owned by
 * the app's user u1 Alice, admin u2 Bob, members u3 Carol and u4 Dave). The others act through
 * their own requests to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupChatActivityTest {
    /**
     * Sends one API call under the given uid and returns the data only when it is a JSON object,
     * otherwise null. Callers that chain get() on the result rely on the API returning an object.
     */
    private static JsonObject as(String uid, String api, String json) throws Exception {
        Object data = new ImClient(TestApp.backend.url(), uid, null).request(api, json);
        return data instanceof JsonObject ? (JsonObject) data : null;
    }

    private static void say(String uid, String text) throws Exception {
        // Serializes a text message for chat g1 with Gson and posts it through im/send as that
        // uid.
        as(uid, "im/send", new Gson().toJson(MsgBean.obtainTextMsg("g1", 1, TextMsgContent.obtain(text, null))));
    }

    /** Alice hands the group to Bob and is a plain member (an admin with asAdmin). */
    private static void aliceStepsDown(boolean asAdmin) throws Exception {
        // u2 sets u1 as admin only after the transfer, when u2 owns the group.
        as("u1", "group/owner/transfer", "{\"groupId\":\"g1\",\"uid\":\"u2\"}");
        if (asAdmin) {
            as("u2", "group/admin/set", "{\"groupId\":\"g1\",\"uids\":[\"u1\"],\"add\":true}");
        }
    }

    /** The chat, once its group info and its newest page are in. */
    private static GroupChatActivity open(Intent intent) {
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        // Waits for both the group info and the hidden loadingView, since the title count and the
        // role checks read groupEntity.
        TestApp.await(() -> chat.groupEntity != null && chat.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return chat;
    }

    private static GroupChatActivity open() {
        // Uses a plain running Activity only as the Intent's context.
        return open(new Intent(Robolectric.setupActivity(Activity.class), GroupChatActivity.class)
                .putExtra("chatId", "g1").putExtra("chatName", "Project"));
    }

    /** Where the text message with that text is in the list. */
    private static int position(GroupChatActivity chat, String text) {
        // Scans from the top and returns the first text message (type 0) with exactly that
        // content, or -1. For example, with "Morning all" then "Hello team" in the list, "Hello
        // team" gives 1.
        for (int i = 0; i < chat.msgList.size(); i++) {
            MsgBean msg = chat.msgList.get(i);
            if (msg.getMessageType() == 0 && text.equals(msg.getTextMsgContent().getContent())) {
                return i;
            }
        }
        return -1;
    }

    /** The view under root showing exactly that text, or null. */
    private static View withText(View root, String text) {
        // Searches depth first and matches a TextView's whole text only; the first match in child
        // order wins.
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
    private static View shown(Activity activity, String text) {
        // Idles first so that a popup posted by the previous click is attached, then searches only
        // the decor view's last child.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return withText(decor.getChildAt(decor.getChildCount() - 1), text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Null when no toast has been shown; otherwise the text of the latest toast's android
        // message view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static ChatBottomBar bar(GroupChatActivity chat) {
        return chat.findViewById(R.id.chatBottomBar);
    }

    /** That view of the row showing the text message (once it shows). */
    private static View row(GroupChatActivity chat, String text, int id) {
        RecyclerView list = chat.findViewById(R.id.chatRv);
        // The row must both be in msgList and have a bound view holder; an off-screen row has no
        // holder and would keep the wait going.
        TestApp.await(() -> position(chat, text) >= 0 && list.findViewHolderForAdapterPosition(position(chat, text)) != null);
        return list.findViewHolderForAdapterPosition(position(chat, text)).itemView.findViewById(id);
    }

    private static void longPressAvatar(GroupChatActivity chat, String text) {
        row(chat, text, R.id.item_message_text_avatar).performLongClick();
    }

    @Test
    public void homeOpensTheGroupWithItsHistoryCountAndLiveMessagesWithRoles() throws Exception {
        // Carol's message is sent before the home screen is built, so the conversation row exists
        // when it loads.
        say("u3", "Morning all");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = home.findViewById(cn.valbevel.im.R.id.rvConversations);
        TestApp.await(() -> withText(list, "Project") != null);
        ((View) withText(list, "Project").getParent()).performClick();
        GroupChatActivity chat = open(shadowOf(home).getNextStartedActivity());
        TestApp.await(() -> position(chat, "Morning all") == 0);
        // The title shows the group name followed by the member count, 4 here.
        assertEquals("Project(4)", chat.nicknameTv.getText().toString());

        say("u2", "Hello team");
        // A message that arrives live from u2 shows u2's role label and lands after the earlier
        // message.
        assertEquals("Admin", ((TextView) row(chat, "Hello team", R.id.item_message_text_role)).getText().toString());
        assertEquals(1, position(chat, "Hello team"));
    }

    @Test
    public void noticeBannerOpensTheListAndItsCloseMarksTheNoticeRead() throws Exception {
        GroupChatActivity chat = open();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.areaGroupNotice).getVisibility());
        assertEquals("Weekly report 29", text(chat, R.id.tvGroupNotice));
        // Keeps the notice id so that its read state can be queried after the banner is closed.
        String noticeId = chat.groupEntity.getGroupNotice().getNoticeId();

        chat.findViewById(R.id.areaGroupNotice).performClick();
        Intent list = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupNoticeListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("g1", list.getStringExtra("chatId"));

        // Closing hides the banner at once, while the read mark reaches the server later, so it is
        // awaited.
        chat.findViewById(R.id.btGroupNoticeClose).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.areaGroupNotice).getVisibility());
        String notice = "{\"groupId\":\"g1\",\"noticeId\":\"" + noticeId + "\"}";
        TestApp.await(() -> {
            try {
                return as("u1", "group/notice/get", notice).get("readStatus").getAsInt() == 1;
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so request failures surface as
                // assertion errors.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void muteLocksTheInputAndATimedMuteCountsDownAndUnlocks() throws Exception {
        // u1 is made a plain member first, so that group mutes apply to the app's user.
        aliceStepsDown(false);
        GroupChatActivity chat = open();
        View locked = chat.findViewById(R.id.tv_private_chat);
        as("u2", "group/set", "{\"groupId\":\"g1\",\"muteAll\":true}");
        TestApp.await(() -> locked.getVisibility() == View.VISIBLE);
        assertEquals("Everyone is muted", text(chat, R.id.tv_private_chat));
        as("u2", "group/set", "{\"groupId\":\"g1\",\"muteAll\":false}");
        TestApp.await(() -> locked.getVisibility() == View.GONE);

        // Mutes u1 with duration 4. The countdown text must appear, then the lock must clear, and
        // the timer field must end null.
        as("u2", "group/member/mute", "{\"groupId\":\"g1\",\"uids\":[\"u1\"],\"role\":1,\"duration\":4}");
        TestApp.await(() -> text(chat, R.id.tv_private_chat).startsWith("You are muted for 0:0"));
        TestApp.await(() -> locked.getVisibility() == View.GONE);
        assertNull(chat.muteTimer);
    }

    @Test
    public void atOffersTheMembersAndAllAndTheAvatarMenuMutesAndClearsAMember() throws Exception {
        say("u3", "Carol here");
        GroupChatActivity chat = open();
        bar(chat).inputEdt.requestFocus();
        // Typing "@" into the focused input opens the member picker, which lists the members along
        // with "All members". Choosing Dave replaces the "@" with "@Dave ".
        bar(chat).inputEdt.getText().append("@");
        TestApp.await(() -> shown(chat, "Dave") != null);
        assertNotNull(shown(chat, "All members"));
        shown(chat, "Dave").performClick();
        assertEquals("@Dave ", bar(chat).inputEdt.getText().toString());

        longPressAvatar(chat, "Carol here");
        assertNotNull(shown(chat, "@Carol"));
        // The mute needs a confirm step. Afterwards u3's own mute state reads forbidMe true with
        // endTime -1.
        shown(chat, "Mute for good").performClick();
        shown(chat, "Confirm").performClick();
        TestApp.await(() -> "Done".equals(toast()));
        JsonObject carol = as("u3", "group/mute/state", "{\"groupId\":\"g1\"}");
        assertTrue(carol.get("forbidMe").getAsBoolean());
        assertEquals(-1, carol.get("endTime").getAsLong());

        longPressAvatar(chat, "Carol here");
        // Clearing Carol's messages removes her message from the list.
        shown(chat, "Clear messages").performClick();
        shown(chat, "Confirm").performClick();
        TestApp.await(() -> position(chat, "Carol here") == -1);
    }

    @Test
    public void membersAreRateLimitedWhileTheOwnerIsNot() throws Exception {
        // As a plain member, the first send check passes and an immediate second one fails with
        // the toast.
        aliceStepsDown(false);
        GroupChatActivity chat = open();
        assertTrue(chat.canSendMsg());
        assertFalse(chat.canSendMsg());
        assertEquals("You are sending too fast", toast());
        // Replaces groupEntity with one that holds only userGroupRole 2, with every other field
        // left at its default; with it, the same check passes right away.
        chat.groupEntity = new Gson().fromJson("{\"userGroupRole\":2}", chat.groupEntity.getClass());
        assertTrue(chat.canSendMsg());
    }

    @Test
    public void groupSystemMessagesUpdateTheScreen() throws Exception {
        GroupChatActivity chat = open();
        // Each group change comes back as a system message: the rename and private-chat flag
        // update the title and groupEntity, a removal drops the count from 4 to 3, and a notice
        // save updates the banner.
        as("u2", "group/set", "{\"groupId\":\"g1\",\"groupName\":\"Launch\",\"privateChat\":true}");
        TestApp.await(() -> "Launch(4)".equals(chat.nicknameTv.getText().toString()) && chat.groupEntity.isPrivateChat());
        as("u2", "group/member/remove", "{\"groupId\":\"g1\",\"uids\":[\"u4\"]}");
        TestApp.await(() -> "Launch(3)".equals(chat.nicknameTv.getText().toString()));
        String noticeId = chat.groupEntity.getGroupNotice().getNoticeId();
        as("u2", "group/notice/save", "{\"groupId\":\"g1\",\"noticeId\":\"" + noticeId + "\",\"content\":\"Report on Friday\"}");
        TestApp.await(() -> "Report on Friday".equals(text(chat, R.id.tvGroupNotice)));

        // Dissolving as u1 must put the dissolved popup on top of the chat.
        as("u1", "group/dissolve", "{\"groupId\":\"g1\"}");
        TestApp.await(() -> shown(chat, "The group was dissolved") != null);
    }

    @Test
    public void callMenuInvitesThroughThePickerAndThePanelJoinsAMembersCall() throws Exception {
        GroupChatActivity chat = open();
        // The video-call entry opens the member picker rather than calling at once. The picker
        // lists Bob but not u1 herself.
        bar(chat).getVideoCallMenuWidget().performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactRemoveActivity.class.getName(), pick.getComponent().getClassName());
        ContactRemoveActivity picker = Robolectric.buildActivity(ContactRemoveActivity.class, pick).setup().get();
        View members = picker.findViewById(cn.valbevel.im.R.id.rv);
        TestApp.await(() -> withText(members, "Bob") != null);
        assertNull(withText(members, "Alice"));
        withText(members, "Bob").performClick();
        // Confirming the pick starts the call: the server then reports mode 0 and CallManager
        // reports a call in progress.
        picker.findViewById(R.id.tvRightSubTitle).performClick();
        TestApp.await(picker::isFinishing);
        JsonObject call = as("u1", "call/state", "{\"chatId\":\"g1\"}").getAsJsonObject("notify");
        assertEquals(0, call.get("mode").getAsInt());
        assertTrue(CallManager.getInstance().isCalling());

        // The stand-in has no hang-up screen: Alice leaves through the backend, and Bob calls.
        as("u1", "call/leave", "{\"chatId\":\"g1\"}");
        as("u2", "call/start", "{\"chatId\":\"g1\",\"video\":false}");
        View panel = chat.findViewById(R.id.areaCallPanel);
        TestApp.await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("1 in a voice call", text(chat, R.id.tv_call_header_content));
        // Clicking the header lists the participants, here Bob.
        chat.findViewById(R.id.area_call_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(panel, "Bob"));
        // A second call is refused with a toast while the group has one.
        chat.startCall(true);
        assertEquals("This group already has a call", toast());

        // Joining raises both the header count and the server's participant list to 2.
        chat.findViewById(R.id.bt_call_content_join).performClick();
        TestApp.await(() -> "2 in a voice call".equals(text(chat, R.id.tv_call_header_content)));
        assertEquals(2, as("u1", "call/state", "{\"chatId\":\"g1\"}").getAsJsonObject("notify")
                .getAsJsonArray("participantDTOs").size());
    }

    @Test
    public void aLongPressOnOnesOwnAvatarOpensNothing() throws Exception {
        // u1's own message is sent before the chat opens; long-pressing its avatar must add no
        // decor layer.
        say("u1", "My own");
        GroupChatActivity chat = open();
        ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();
        int layers = decor.getChildCount();
        longPressAvatar(chat, "My own");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(layers, decor.getChildCount());
    }

    /** Managers act on those below them; recall follows the role and the manager-recall switch. */
    @Test
    public void avatarMenuAndRecallFollowTheRoles() throws Exception {
        // u1 is an admin and u2 the owner. An admin's menu on the owner's message offers only the
        // mention, while on a member's message it also offers mute and clear.
        aliceStepsDown(true);
        say("u2", "From the owner");
        say("u3", "From a member");
        GroupChatActivity chat = open();
        longPressAvatar(chat, "From the owner");
        assertNotNull(shown(chat, "@Bob"));
        assertNull(shown(chat, "Mute for good"));
        assertNull(shown(chat, "Clear messages"));
        // Back closes the open avatar menu before the next long press.
        chat.onBackPressed();
        longPressAvatar(chat, "From a member");
        assertNotNull(shown(chat, "Mute for good"));
        assertNotNull(shown(chat, "Clear messages"));

        MsgBean owners = chat.msgList.get(position(chat, "From the owner"));
        MsgBean members = chat.msgList.get(position(chat, "From a member"));
        // A member's message is recallable when the second argument is true, the owner's never is,
        // and with false it is refused.
        assertTrue(chat.canRecall(members, true));
        assertFalse(chat.canRecall(owners, true));
        assertFalse(chat.canRecall(members, false));
        // Setting the manager recall time to 0 in the shared UserSettings boot info turns the
        // member case off too.
        UserSettings.getInstance().setBootInfo(new Gson().fromJson("{\"configInfo\":{\"groupMangerMessageRecallTime\":0}}", BootInfo.class));
        assertFalse(chat.canRecall(members, true));
    }
}
