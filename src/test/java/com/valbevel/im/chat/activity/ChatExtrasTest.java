/*
 * Exercises the chat's link bar, translation, scheduled delete, pay-password check, red packet,
 * video call and collect list from the chat with Bob. Each change is checked both on screen and on
 * the backend, through requests made as Bob. Where a test needs another screen, it takes the
 * intent the chat recorded and builds that activity itself. Views inside popups and lists are
 * reached by forcing a measure and a layout, and TestApp.await polls until asynchronous answers
 * land.
 */
package com.valbevel.im.chat.activity;

import static com.valbevel.im.chat.activity.SingleChatActivityTest.last;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.openChatWithBob;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.shown;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valbevel.base.translate.TranslateEntity;
import com.valbevel.base.translate.TranslateManager;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.view.ChatBottomBar;
import com.valbevel.im.mine.activity.CollectListActivity;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.valbevel.im.TestApp;
import unnamed.DebugConfig;
import unnamed.ImServiceHub;
import unnamed.ServerTime;

/** The chat's extras, from the chat with Bob (u2) as the app opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChatExtrasTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, the unit the backend reports
     * scheduled-delete durations in.
     */
    private static final long DAY = 86_400_000L;

    /** A request as Bob. */
    private static JsonElement bob(String api, String json) throws Exception {
        // Each call opens its own client as u2, so the request acts as Bob whatever the app's own
        // client is doing.
        return new ImClient(TestApp.backend.url(), "u2", null).request(api, json);
    }

    private static void bobSends(String text) throws Exception {
        bob("im/send", new Gson().toJson(MsgBean.obtainTextMsg("u1", 0, TextMsgContent.obtain(text, null))));
    }

    private static ChatBottomBar bar(SingleChatActivity chat) {
        return chat.findViewById(R.id.chatBottomBar);
    }

    /** The view with that id in the popup on top. */
    private static View pop(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1).findViewById(id);
    }

    private static View item(RecyclerView list, int position) {
        // Measuring and laying out by hand gives the list a 1000 by 1000 box, so its holders exist
        // even where the looper has not laid the list out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(SingleChatActivity chat, MsgBean msg) {
        RecyclerView list = chat.findViewById(R.id.chatRv);
        // The scroll, measure and layout are repeated inside await because the message's index can
        // still move while messages arrive.
        TestApp.await(() -> {
            list.scrollToPosition(chat.msgList.indexOf(msg));
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            return list.findViewHolderForAdapterPosition(chat.msgList.indexOf(msg)) != null;
        });
        return list.findViewHolderForAdapterPosition(chat.msgList.indexOf(msg)).itemView;
    }

    /** Long-presses the message and picks that menu item. */
    private static void menu(SingleChatActivity chat, MsgBean msg, int title) {
        row(chat, msg).findViewById(R.id.area_long_click).performLongClick();
        shown(chat, chat.getString(title)).performClick();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null before any toast has been shown, so awaiting a toast's text just keeps
        // polling.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The link bar: "+" for the add entry, "bar" for the notice entry, else the link's name. */
    private static List<String> links(SingleChatActivity chat) {
        List<String> names = new ArrayList<>();
        chat.chatLinks.forEach(i -> names.add(i.getType() == 1 ? "+" : i.getType() == 2 ? "bar" : i.getLink().getTagName()));
        return names;
    }

    /** Fills in and saves the link popup on top. */
    private static void saveLink(SingleChatActivity chat, String name, String url) {
        ((EditText) pop(chat, R.id.et_link_name)).setText(name);
        ((EditText) pop(chat, R.id.et_link_url)).setText(url);
        pop(chat, R.id.tvConfirm).performClick();
    }

    /** Taps edit or delete on the first link of the links settings popup. */
    private static void onFirstLink(SingleChatActivity chat, int action) {
        // The settings popup is opened once and kept on the activity, and later calls reuse it
        // instead of tapping the button again.
        if (chat.linksSettingPopup == null) {
            chat.findViewById(R.id.btLinkSetting).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is the first link in the popup's list.
        item(chat.linksSettingPopup.findViewById(R.id.recyclerView), 0).findViewById(action).performClick();
    }

    @Test
    public void linkBarSavesOpensEditsAndDeletesLinksWhileMessageLinksAndTheNetCheckOpenTheirScreens() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        chat.findViewById(R.id.btLinkAdd).performClick();
        saveLink(chat, "Docs", "https://docs.example.com");
        TestApp.await(() -> links(chat).equals(List.of("+", "Docs")));
        // Position 1 skips the add entry at 0. The tap starts a screen with the link's URL in the
        // url extra.
        item(chat.findViewById(R.id.rvLink), 1).performClick();
        assertEquals("https://docs.example.com", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

        onFirstLink(chat, R.id.tv_link_edit);
        saveLink(chat, "Docs 2", "https://docs.example.com/2");
        TestApp.await(() -> links(chat).equals(List.of("+", "Docs 2")));
        // Bob changes the links meanwhile: deleting the stale one fails with 41008 and reloads them.
        bob("chat/link/delete", "{\"chatId\":\"u1\",\"tagId\":\"" + chat.chatLinks.get(1).getLink().getTagId() + "\"}");
        bob("chat/link/save", "{\"chatId\":\"u1\",\"tagName\":\"Wiki\",\"tagUrl\":\"https://wiki.example.com\"}");
        // Deleting the out-of-date entry gets 41008 from the backend, and the chat then reloads
        // the links, which now show Bob's Wiki.
        onFirstLink(chat, R.id.tv_link_delete);
        pop(chat, R.id.tvConfirm).performClick();
        TestApp.await(() -> links(chat).equals(List.of("+", "Wiki")));
        onFirstLink(chat, R.id.tv_link_delete);
        pop(chat, R.id.tvConfirm).performClick();
        TestApp.await(() -> links(chat).equals(List.of("+")));
        // The backend's list for the chat is empty once both deletes have gone through.
        assertEquals("[]", bob("chat/link/list", "{\"chatId\":\"u1\"}").getAsJsonObject().get("list").toString());

        bobSends("the notes are at https://notes.example.com/a");
        TestApp.await(() -> text(last(chat)).startsWith("the notes"));
        TextView content = row(chat, last(chat)).findViewById(R.id.item_message_text_content_tv);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals("https://notes.example.com/a", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

        chat.findViewById(R.id.btLinkNetCheck).performClick();
        Activity netCheck = Robolectric.buildActivity(com.valbevel.base.activity.NetCheckActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // The net check screen reports a connection to the backend once its check has finished.
        TestApp.await(() -> ((TextView) netCheck.findViewById(R.id.tvInfo)).getText().toString().startsWith("Connected in"));
    }

    private static String text(MsgBean msg) {
        // A message with no text content reads as empty, so awaits on the text simply do not match
        // yet.
        return msg.getTextMsgContent() == null ? "" : msg.getTextMsgContent().getContent();
    }

    @Test
    public void translationSettingTranslatesWhatIsSentAndReceivedAndRunOutBalanceSwitchesItOff() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bar(chat).getTranslateMenuWidget().performClick();
        Activity setting = Robolectric.buildActivity(TranslateSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ((CompoundButton) setting.findViewById(R.id.swSend)).setChecked(true);
        ((CompoundButton) setting.findViewById(R.id.swReceive)).setChecked(true);
        withText(setting.getWindow().getDecorView(), setting.getString(R.string.translate_setting_save)).performClick();
        // Saving finishes the settings screen, and the chat picks up the new setting.
        TestApp.await(() -> setting.isFinishing() && chat.isTranslateEnabled());

        bar(chat).inputEdt.setText("Hello Bob");
        bar(chat).sendIv.performClick();
        TestApp.await(() -> "Hello Bob".equals(text(last(chat))) && last(chat).getSendStatus() == 2);
        String kept = bob("im/history", "{\"chatId\":\"u1\",\"size\":1}").getAsJsonObject().getAsJsonArray("list").get(0).toString();
        // The message the backend stored holds the translated text, so the translation of a sent
        // message travels with it.
        assertTrue(kept, kept.contains("[en] Hello Bob"));

        bobSends("Bonjour");
        // The received row shows its translation in its own view below the original.
        TestApp.await(() -> "Bonjour".equals(text(last(chat))) && withText(row(chat, last(chat)), "[en] Bonjour") != null);
        MsgBean received = last(chat);
        menu(chat, received, R.string.chat_message_menu_copy_translation);
        assertEquals("[en] Bonjour", ClipboardUtils.getText().toString());
        menu(chat, received, R.string.chat_message_menu_hide_translation);
        TestApp.await(() -> row(chat, received).findViewById(R.id.tv_translate).getVisibility() == View.GONE);
        menu(chat, received, R.string.chat_message_menu_show_translation);
        TestApp.await(() -> row(chat, received).findViewById(R.id.tv_translate).getVisibility() == View.VISIBLE);

        // Alice's translation balance (seed: 1000 characters) does not cover this one: 40422.
        bar(chat).inputEdt.setText("x".repeat(1000));
        bar(chat).sendIv.performClick();
        TestApp.await(() -> chat.getString(R.string.chat_translate_insufficient_tips).equals(toast()));
        assertFalse(chat.isTranslateEnabled());
        // The failure switches translation off both in the chat and in the setting stored for u1
        // and u2.
        assertFalse(TranslateManager.getInstance().getAutoTranslateSetting("u1", "u2").isOpenTranslate());
        // The message itself fails with status -1.
        assertEquals(-1, last(chat).getSendStatus());
    }

    /** A run-out balance switches the sending translation off also where no receiving setting was ever stored. */
    @Test
    public void runOutBalanceWithNoReceivingSettingSwitchesTranslationOff() {
        TranslateEntity send = new TranslateEntity();
        send.setOpenTranslate(true);
        send.setTranslateChannelCode("default");
        send.setTranslateLanguageCode("en");
        // Only a sending setting is stored before the chat opens, so the chat starts with
        // translation on and no receiving setting.
        TranslateManager.getInstance().updateChatTranslateSetting("u1", "u2", send);
        SingleChatActivity chat = openChatWithBob();
        assertTrue(chat.isTranslateEnabled());
        // 1001 characters are one more than the seeded balance of 1000 on the fresh backend.
        bar(chat).inputEdt.setText("x".repeat(1001));
        bar(chat).sendIv.performClick();
        TestApp.await(() -> chat.getString(R.string.chat_translate_insufficient_tips).equals(toast()));
        assertFalse(chat.isTranslateEnabled());
    }

    @Test
    public void scheduledDeleteIsStoredOnTheBackendAndDropsOlderMessagesUntilTurnedOff() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        MsgBean old = chat.msgList.get(0);
        // Dated two days back, which is older than the one-day window chosen next.
        old.setLocalSendTime(ServerTime.now() - 2 * DAY);
        chat.scheduleDeleteBt.performClick();
        // The close option is missing while no scheduled delete is on.
        assertNull(shown(chat, chat.getString(R.string.chat_manage_schedule_delete_close)));
        shown(chat, chat.getString(R.string.chat_manage_schedule_delete_day, "1")).performClick();
        // Turning it on drops the two-day-old message, and the chat ends with 20 messages.
        TestApp.await(() -> chat.scheduleDeleteOn && !chat.msgList.contains(old) && chat.msgList.size() == 20);
        assertEquals("Yes, until six", text(chat.msgList.get(0)));
        // The backend reports the chosen window in milliseconds, so one day reads as DAY.
        assertEquals(DAY, bob("chat/scheduleDelete/get", "{\"chatId\":\"u1\"}").getAsJsonObject().get("duration").getAsLong());

        chat.scheduleDeleteBt.performClick();
        shown(chat, chat.getString(R.string.chat_manage_schedule_delete_close)).performClick();
        TestApp.await(() -> !chat.scheduleDeleteOn);
        // The backend reports -1 once the scheduled delete is off.
        assertEquals(-1, bob("chat/scheduleDelete/get", "{\"chatId\":\"u1\"}").getAsJsonObject().get("duration").getAsLong());
    }

    @Test
    public void payPasswordCheckReachesTheChatAndARedPacketTapShowsItsStatus() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bar(chat).menuEnvelopeIv.performClick();
        // The check stores a chat state for u2 asynchronously, and its enabled flag is what
        // reaches the chat.
        TestApp.await(() -> ImServiceHub.getInstance().getChatService().getChatState("u2") != null);
        assertTrue(ImServiceHub.getInstance().getChatService().getChatState("u2").enabled);

        // Alice sends one (she has a pay password); it is in the chat once reloaded.
        ImClientBootstrap.getInstance().getImClient().request("redPacket/send", "{\"chatId\":\"u2\",\"count\":2}");
        chat.loadMessages(true, null);
        TestApp.await(() -> last(chat).getMessageType() == 14);
        row(chat, last(chat)).findViewById(R.id.area_long_click).performClick();
        // The tap shows the packet's status as a toast: both of its 2 shares are still left.
        TestApp.await(() -> chat.getString(R.string.chat_red_packet_left, 2).equals(toast()));
    }

    @Test
    public void aVideoCallIsRecordedByTheBackendAndShownAsACallRow() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bar(chat).getVideoCallMenuWidget().performClick();
        // The call adds a row of type 20 to the chat as soon as it starts.
        TestApp.await(() -> last(chat).getMessageType() == 20);
        assertTrue(last(chat).getBizCallEvent().isVideo());
        TestApp.await(() -> withText(row(chat, last(chat)), chat.getString(R.string.chat_call_started)) != null);
        // Bob's view of the call state confirms that the backend recorded a video call.
        assertTrue(bob("call/state", "{\"chatId\":\"u1\"}").getAsJsonObject().getAsJsonObject("biz").get("video").getAsBoolean());
    }

    @Test
    public void collectMenuListsTheMessagesCollectedOnTheBackend() {
        SingleChatActivity chat = openChatWithBob();
        MsgBean msg = last(chat);
        menu(chat, msg, R.string.chat_message_menu_collect);
        TestApp.await(() -> chat.getString(R.string.chat_toast_collect_success).equals(toast()));
        bar(chat).getCollectMenuWidget().performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(CollectListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(CollectListActivity.class, intent).setup().get();
        TestApp.await(() -> withText(list.findViewById(R.id.rv), text(msg)) != null);
    }

    @Test
    public void translationIsOnOnlyWithTheGlobalAndTheChatSwitchOn() {
        SingleChatActivity chat = openChatWithBob();
        TranslateEntity setting = new TranslateEntity();
        setting.setOpenTranslate(true);
        chat.chatTranslateSetting = setting;
        assertTrue(chat.isTranslateEnabled());
        // DebugConfig.translateEnabled is a global static switch, and with it off the chat's own
        // setting is ignored.
        DebugConfig.translateEnabled = false;
        assertFalse(chat.isTranslateEnabled());
        // Restored at once, because static state outlives the test.
        DebugConfig.translateEnabled = true;
        setting.setOpenTranslate(false);
        assertFalse(chat.isTranslateEnabled());
        // A chat with no stored setting counts as off.
        chat.chatTranslateSetting = null;
        assertFalse(chat.isTranslateEnabled());
    }

    /** System message 2321 "7": what was sent up to 7 days before it goes, at the boundary too; "0" keeps all. */
    @Test
    public void scheduledDeleteDropsWhatIsOlderThanTheWindowBeforeTheSystemMessage() {
        SingleChatActivity chat = openChatWithBob();
        long now = ServerTime.now();
        // Example: with "7" the window reaches back 7 × DAY from the system message's time.
        // Messages 8 days old and exactly 7 days old go, and the one 6 days old stays.
        chat.msgList.get(0).setLocalSendTime(now - 8 * DAY);
        chat.msgList.get(1).setLocalSendTime(now - 7 * DAY);
        chat.msgList.get(2).setLocalSendTime(now - 6 * DAY);
        MsgBean kept = chat.msgList.get(2);
        for (String days : new String[]{"0", "7"}) {
            // Built by hand and handed straight to the chat's listener as if received from u2,
            // with a distinct fp for each round.
            MsgBean system = new MsgBean(2321);
            system.setMessageType(100);
            system.setFp("schedule" + days);
            system.setFromUid("u2");
            system.setLocalSendTime(now);
            system.setContent("{\"extra\":\"" + days + "\"}");
            chat.chatMessageListener.onChatMessageReceive(system, "u1");
            // Example: "0" keeps all 20 messages, while "7" removes 2 and leaves 18, with the
            // 6-day-old message now first.
            TestApp.await(() -> chat.msgList.size() == ("0".equals(days) ? 20 : 18));
        }
        assertEquals(kept, chat.msgList.get(0));
    }

    /** The add entry leads, the notice entry follows it once, then the chat's links, new ones last. */
    @Test
    public void linkBarKeepsTheAddAndNoticeEntriesAheadOfTheLinks() throws Exception {
        // Saved on the backend before the chat opens, so the chat's first load already brings it.
        bob("chat/link/save", "{\"chatId\":\"u1\",\"tagName\":\"Docs\",\"tagUrl\":\"https://docs.example.com\"}");
        SingleChatActivity chat = openChatWithBob();
        TestApp.await(() -> links(chat).equals(List.of("+", "Docs")));
        chat.setLinkBarItemVisible(true);
        // Set twice so the test can check that the notice entry still appears only once.
        chat.setLinkBarItemVisible(true);
        // Opens the link popup for a new link (null) with a URL, the same popup saveLink then
        // fills in.
        chat.showLinkModifyPopup(null, "https://wiki.example.com");
        saveLink(chat, "Wiki", "https://wiki.example.com");
        // The new link goes after Docs, and "bar" sits right behind "+".
        TestApp.await(() -> links(chat).equals(List.of("+", "bar", "Docs", "Wiki")));
        // Hiding the notice entry removes only that entry and leaves the links in order.
        chat.setLinkBarItemVisible(false);
        assertEquals(List.of("+", "Docs", "Wiki"), links(chat));
    }
}
