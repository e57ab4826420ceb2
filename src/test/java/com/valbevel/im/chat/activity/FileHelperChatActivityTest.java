/*
 * Drives the file-helper chat end to end under Robolectric, where the chat's id is the app user's
 * own uid u1. open() starts the chat from the home screen's button and waits until the first page
 * is shown. The test then sends a text and a picked file and checks that both reach the server
 * history, read through history() as u1. It reopens the chat to see both reloaded, and then
 * exercises file detail, multi-select forward and delete. Each step reads state left by the one
 * before (msgList, recorded intents), so the order of the steps matters.
 */
package com.valbevel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ThreadUtils;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.view.ChatBottomBar;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.model.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import cn.valbevel.im.MainActivity;
import cn.valbevel.im.TestApp;

/** The file helper (the user's own chat, u1 with u1) as the home screen opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FileHelperChatActivityTest {
    /**
     * Builds the chat from the Intent that the home screen recorded for the button click.
     */
    private static FileHelperChatActivity open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(cn.valbevel.im.R.id.btFileHelper).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        FileHelperChatActivity chat = Robolectric.buildActivity(FileHelperChatActivity.class, intent).setup().get();
        // As a user sees: the first page is shown (the list is swapped in on the I/O pool).
        ThreadPoolExecutor io = (ThreadPoolExecutor) ThreadUtils.getIoPool();
        TestApp.await(() -> chat.findViewById(R.id.loadingView).getVisibility() == View.GONE
                && io.getActiveCount() == 0 && io.getQueue().isEmpty());
        // Runs whatever the I/O work posted back to the main thread, so callers see the finished
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** The chat's history as the backend keeps it. */
    private static String history() throws Exception {
        // Asks the server directly as u1 for chat u1 and flattens the reply to a string, so checks
        // are plain substring matches.
        return new ImClient(TestApp.backend.url(), "u1", null).request("im/history", "{\"chatId\":\"u1\"}").toString();
    }

    /**
     * Idles first so that a dialog posted by the previous click is attached, then clicks inside
     * the decor view's last child, where the popup on top is expected.
     */
    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).findViewById(id).performClick();
    }

    @Test
    public void ownChatKeepsTextAndFilesWithCallsOffAndForwardsAndDeletesSelected() throws Exception {
        FileHelperChatActivity chat = open();
        assertEquals("u1", chat.chatId);
        assertEquals("File helper", chat.nicknameTv.getText().toString());
        ChatBottomBar bar = chat.findViewById(R.id.chatBottomBar);
        // Calls and the header link must all be hidden in one's own chat.
        for (View off : Arrays.asList(chat.headerVoiceCallView, chat.headerVideoCallView, chat.linkToTv,
                bar.getVoiceCallMenuWidget(), bar.getVideoCallMenuWidget())) {
            assertEquals(View.GONE, off.getVisibility());
        }
        // Compares the decor's child count before and after typing "@": an unchanged count means
        // no mention popup opened.
        int layers = ((ViewGroup) chat.getWindow().getDecorView()).getChildCount();
        bar.inputEdt.getText().append("@");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(layers, ((ViewGroup) chat.getWindow().getDecorView()).getChildCount());

        bar.inputEdt.setText("note to self");
        bar.sendIv.performClick();
        File file = new File(chat.getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "the plan".getBytes());
        // Drains every recorded for-result start, so the next one read is the file picker's.
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // the home screen's start of this chat is recorded there too
        }
        chat.pickFile();
        // pickFile may start the picker asynchronously, so this waits with peek, which does not
        // consume the record.
        TestApp.await(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file.getPath()));
        // Returns the picker result with one path under "pathList"; the file was written
        // beforehand, so it exists on disk.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
        // Waits for both messages, and for the file's upload status to reach 1, before waiting for
        // every message's send status to be 2.
        TestApp.await(() -> chat.msgList.size() == 2 && chat.msgList.get(1).getUploadFileStatus() == 1);
        TestApp.await(() -> chat.msgList.stream().allMatch(msg -> msg.getSendStatus() == 2));
        // Each history() call is a separate server request.
        assertTrue(history().contains("note to self") && history().contains("plan.txt"));

        // Reopening from scratch shows that both messages load back from storage, text first and
        // file second.
        chat.finish();
        FileHelperChatActivity again = open();
        TestApp.await(() -> again.msgList.size() == 2);
        MsgBean text = again.msgList.get(0);
        assertEquals("note to self", text.getTextMsgContent().getContent());
        assertEquals("plan.txt", again.msgList.get(1).getFileName());

        // Tapping the file opens its detail screen.
        again.onFileMsgClick(again.msgList.get(1));
        assertEquals(FileDetailActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Selects position 0 and toggles position 1, so the forward intent must carry both fps in
        // list order, along with the file-helper flag.
        again.chatAdapter.enterMultiSelect(0);
        again.chatAdapter.toggleSelect(1);
        again.findViewById(R.id.mergeForwardTv).performClick();
        Intent forward = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(Arrays.asList(text.getFp(), again.msgList.get(1).getFp()), forward.getSerializableExtra("msgFpList"));
        assertTrue(forward.getBooleanExtra("isFileHelper", false));

        // Reselects only the text message, deletes it and confirms in the popup. The file must
        // then survive both in the list and on the server.
        again.chatAdapter.clearMultiSelect();
        again.chatAdapter.enterMultiSelect(0);
        again.findViewById(R.id.deleteTv).performClick();
        tap(again, R.id.tvConfirm);
        TestApp.await(() -> again.msgList.size() == 1);
        assertFalse(history().contains("note to self"));
        assertTrue(history().contains("plan.txt"));
    }
}
