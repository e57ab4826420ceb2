package com.valbevel.im.chat.activity;

import static com.valbevel.im.chat.activity.SingleChatActivityTest.bar;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.last;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.openChatWithBob;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.shown;
import static com.valbevel.im.chat.activity.SingleChatActivityTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.bean.StickersBean;
import com.valbevel.im.chat.view.audio.AudioRecorderButton;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.model.GameStickersMsgContent;
import com.valbevel.imsdk.netty.model.MsgBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.valbevel.im.TestApp;
import unnamed.EmojiRegistry;
import unnamed.FileDecryptor;
import unnamed.FileEncryptChecker;
import unnamed.FileMsgUtils;
import unnamed.UserSettings;

/** Media in the one-to-one chat, started as the app starts it, with Bob (u2) on a second client. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChatMediaTest {
    private static int picks;
    private final List<MsgBean> bobInbox = new CopyOnWriteArrayList<>();
    private final List<String> bobReads = new CopyOnWriteArrayList<>();
    private ImClient bob;

    @Before
    public void connectBob() {
        bob = new ImClient(TestApp.backend.url(), "u2", new ImClient.Listener() {
            public void onConnectStatus(int status) {
            }

            public void onMessage(MsgBean message) {
                bobInbox.add(message);
            }

            public void onReadReceipt(String fp, String targetId, int sendStatus, long readCount, long totalCount) {
                bobReads.add(fp);
            }

            public void onOnlineStatus(String uid, boolean online, String deviceType) {
            }

            public void onUsersRemoved(String chatId, String[] uids) {
            }
        });
        bob.connect();
    }

    @After
    public void closeBob() {
        bob.close();
    }

    private static File file(File dir, String name, int size) throws Exception {
        return Files.write(new File(dir, name).toPath(), new byte[size]).toFile();
    }

    /** The peer's copy as the app reads it: a file message's bytes are stored encrypted. */
    private static byte[] download(MsgBean msg) throws Exception {
        File file = File.createTempFile("download", null);
        Files.write(file.toPath(), new URL(FileMsgUtils.toDownloadUrl(msg.getFilePath())).openStream().readAllBytes());
        String path = FileEncryptChecker.isEncrypted(file.getPath()) ? FileDecryptor.decrypt(file.getPath()) : file.getPath();
        return Files.readAllBytes(new File(path).toPath());
    }

    /** Whether the server holds that sticker among the user's collected ones. */
    private static boolean collected(String key) {
        try {
            return ImClientBootstrap.getInstance().getImClient().request("stickers/collect/list", "{}").toString()
                    .contains("\"" + key + "\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void dropStarted(SingleChatActivity chat) {
        while (shadowOf(chat).getNextStartedActivity() != null) {
        }
    }

    /** The bubble of the row at that position. */
    private static View row(SingleChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.chatRv);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.area_long_click);
    }

    /** Taps the menu item and answers what it starts for a result. */
    private static Intent startedBy(SingleChatActivity chat, View menuItem) {
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
        }
        menuItem.performClick();
        TestApp.await(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** Picks the files in the system picker that the image/video menu opens. */
    private static void pick(SingleChatActivity chat, File... files) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // PictureSelector ignores an open within 600 ms of its last one (kept from an earlier test).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++picks));
        Intent picker = startedBy(chat, bar(chat).getImageMenuWidget());
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, result);
    }

    @Test
    public void pickedItemsGoAsImageVideoOrOverTheLimitFileAndATapPreviewsThatItem() throws Exception {
        UserSettings.getInstance().setSetting("media_max_size", "1");
        SingleChatActivity chat = openChatWithBob();
        File[] files = {file(chat.getCacheDir(), "a.png", 10), file(chat.getCacheDir(), "b.mp4", 20),
                file(chat.getCacheDir(), "c.png", 1_500_000)};
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(files[1].getPath()), 0,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        pick(chat, files);
        TestApp.await(() -> bobInbox.size() == 3);
        for (int i = 0; i < 3; i++) {
            String name = files[i].getName();
            MsgBean got = bobInbox.stream().filter(msg -> name.equals(msg.getFileName())).findFirst().get();
            assertEquals(new int[]{1, 2, 5}[i], got.getMessageType());
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), download(got));
        }

        dropStarted(chat);
        row(chat, chat.msgList.size() - 2).performClick();
        TestApp.await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals("video/*", preview.getType());
        assertEquals(FileProvider.getUriForFile(chat, "cn.valbevel.im.fileprovider", files[1]), preview.getData());
    }

    @Test
    public void theMediaSizeLimitFallsBackTo200MbWhenTheSettingIsNoNumber() throws Exception {
        UserSettings.getInstance().setSetting("media_max_size", "large");
        SingleChatActivity chat = openChatWithBob();
        pick(chat, file(chat.getCacheDir(), "c.png", 1_500_000));
        TestApp.await(() -> bobInbox.size() == 1);
        assertEquals(1, bobInbox.get(0).getMessageType());
    }

    @Test
    public void aPickedFileReachesThePeerAndAFailedUploadIsRetriedFromThePopup() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        File doc = file(chat.getExternalFilesDir(null), "report.pdf", 100);
        Intent selector = startedBy(chat, bar(chat).getFileMenuWidget());
        FileSelectorActivity files = Robolectric.buildActivity(FileSelectorActivity.class, selector).setup().get();
        ((View) withText(files.getWindow().getDecorView(), "report.pdf").getParent().getParent()).performClick();
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        TestApp.await(() -> bobInbox.size() == 1);
        assertEquals(5, bobInbox.get(0).getMessageType());
        assertArrayEquals(new byte[100], download(bobInbox.get(0)));

        // The file is gone when its upload starts, and back when the user taps the failed message.
        doc.delete();
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        TestApp.await(() -> last(chat).getSendStatus() == -1);
        file(chat.getExternalFilesDir(null), "report.pdf", 50);
        row(chat, chat.msgList.size() - 1).performClick();
        shown(chat, chat.getString(R.string.chat_pop_reupload)).performClick();
        TestApp.await(() -> bobInbox.size() == 2);
        assertArrayEquals(new byte[50], download(bobInbox.get(1)));
    }

    @Test
    public void aHeldRecordingIsSentAndAReceivedVoicePlaysWithProgressIsReadAndPlaysOnTheEarpiece() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bar(chat).sendAudioIv.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AudioRecorderButton button = bar(chat).audioRecorderButton;
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The recorder writes nothing under Robolectric: the test writes the recording.
        Field recording = AudioRecorderButton.class.getDeclaredField("file");
        recording.setAccessible(true);
        file(((File) recording.get(button)).getParentFile(), ((File) recording.get(button)).getName(), 30);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestApp.await(() -> bobInbox.size() == 1);
        MsgBean voice = bobInbox.get(0);
        assertEquals(4, voice.getMessageType());
        assertArrayEquals(new byte[30], download(voice));

        // Bob sends it back; the user plays it to its end.
        voice.setContent("{\"duration\":2000}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileMsgUtils.toDownloadUrl(voice.getFilePath())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        MsgBean received = bobSendsBack(voice, chat);
        int position = chat.msgList.size() - 1;
        row(chat, position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView text = row(chat, position).findViewById(R.id.item_message_text_content_tv);
        assertTrue(text.getText().toString(), text.getText().toString().matches("\u25A0 [1-9]\\d% 2\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestApp.await(() -> received.getSendStatus() == 4 && bobReads.contains(voice.getFp()));

        row(chat, position).performLongClick();
        shown(chat, chat.getString(R.string.chat_message_menu_ear_play)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    /** The item at that position of the emoji panel's page (0 the emojis, 1 the collected stickers). */
    private static View panelItem(SingleChatActivity chat, int page, int position) {
        RecyclerView[] grid = new RecyclerView[1];
        TestApp.await(() -> {
            Fragment fragment = chat.getSupportFragmentManager().findFragmentByTag("f" + page);
            grid[0] = fragment == null ? null : (RecyclerView) fragment.getView();
            return grid[0] != null && grid[0].findViewHolderForAdapterPosition(position) != null;
        });
        return grid[0].findViewHolderForAdapterPosition(position).itemView;
    }

    private MsgBean bobSendsBack(MsgBean msg, SingleChatActivity chat) throws Exception {
        msg.setTargetId("u1");
        msg.setFp(MsgBean.getFpMsgId());
        bob.request("im/send", new Gson().toJson(msg));
        TestApp.await(() -> msg.getFp().equals(last(chat).getFp()));
        return last(chat);
    }

    @Test
    public void theEmojiPanelAndTheStickerSearchInsertSendCollectAndOpenTheStickerScreens() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bar(chat).emojiIv.performClick();
        panelItem(chat, 0, 0).performClick();
        assertEquals(EmojiRegistry.emojiNames[0], bar(chat).inputEdt.getText().toString());
        panelItem(chat, 1, 2).performClick();
        TestApp.await(() -> bobInbox.size() == 1);
        assertEquals("sp1-1", bobInbox.get(0).getStickersMsgContent().getId());

        // The search finds the dog in the catalogue; a long press collects it, a tap sends it.
        bar(chat).emojiSearchIv.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText words = chat.getWindow().getDecorView().findViewById(R.id.et_search);
        words.setText("dog");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = words.getRootView().findViewById(R.id.recyclerView);
        TestApp.await(() -> found.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        found.getChildAt(0).performLongClick();
        TestApp.await(() -> collected("sp2-1"));
        found.getChildAt(0).performClick();
        TestApp.await(() -> bobInbox.size() == 2);
        assertEquals("sp2-1", bobInbox.get(1).getStickersMsgContent().getId());

        // A sticker from Bob: "Add sticker" collects it, "Sticker set" opens its package.
        bobInbox.get(1).setContent(bobInbox.get(1).getContent().replace("sp2-1", "sp1-2"));
        bobSendsBack(bobInbox.get(1), chat);
        row(chat, chat.msgList.size() - 1).performLongClick();
        shown(chat, chat.getString(R.string.chat_message_menu_collect_stickers)).performClick();
        TestApp.await(() -> collected("sp1-2"));
        dropStarted(chat);
        row(chat, chat.msgList.size() - 1).performLongClick();
        shown(chat, chat.getString(R.string.chat_message_menu_stickers_package)).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(StickersPackageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("sp1-2", opened.getStringExtra("stickersId"));

        bar(chat).emojiSearchIv.performClick();
        shown(chat, chat.getString(R.string.chat_pop_stickers_mall)).performClick();
        assertEquals(StickersMallActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGameStickerGoesWithARandomResultAndOneFromThePeerPlaysOnce() throws Exception {
        SingleChatActivity chat = openChatWithBob();
        bar(chat).emojiIv.performClick();
        panelItem(chat, 1, 0).performClick();
        TestApp.await(() -> bobInbox.size() == 1);
        GameStickersMsgContent dice = bobInbox.get(0).getmGameStickersMsgContent();
        assertEquals(1, dice.getType());
        assertTrue(dice.getResult().matches("[1-6]"));

        MsgBean back = bobSendsBack(bobInbox.get(0), chat);
        TextView text = row(chat, chat.msgList.size() - 1).findViewById(R.id.item_message_text_content_tv);
        assertEquals("\uD83C\uDFB2 \u2026", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("1", back.getmGameStickersMsgContent().getGameStickersMessage().getExt());
        assertEquals("\uD83C\uDFB2 " + dice.getResult(), text.getText().toString());
    }

    @Test
    public void aResentGameStickerIsRolledAgain() {
        SingleChatActivity chat = openChatWithBob();
        chat.sendStickers(new Gson().fromJson("{\"id\":\"-10002\",\"type\":2,\"result\":\"9\"}", StickersBean.class));
        TestApp.await(() -> bobInbox.size() == 1);
        assertEquals("9", bobInbox.get(0).getmGameStickersMsgContent().getResult());
        chat.dispatchMsg(last(chat));
        TestApp.await(() -> bobInbox.size() == 2);
        GameStickersMsgContent finger = bobInbox.get(1).getmGameStickersMsgContent();
        assertEquals(2, finger.getType());
        assertTrue(finger.getResult().matches("[1-3]"));
        assertEquals("-1", finger.getGameStickersMessage().getExt());
    }
}
