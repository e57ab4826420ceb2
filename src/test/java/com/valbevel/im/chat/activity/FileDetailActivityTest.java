/*
 * Covers the file detail screen for a file message whose bytes live only on the backend. sentFile
 * uploads 300,000 seeded random bytes, waits for the message to reach status 2, then clears its
 * local path. It also sets up the storage shadows Aria needs, and open builds the screen for that
 * message. The tests drive the single bt_download button through Download, Downloading, Continue
 * and Open, a failure on the server side, and a plain file already on the device.
 */
package com.valbevel.im.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.FileMsgContent;
import com.valbevel.imsdk.netty.model.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import cn.valbevel.im.TestApp;
import unnamed.MessageStore;

/** A file message sent to Bob (u2), as seen by a device that does not have the file yet. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest {
    /**
     * Filled from Random(1) in sentFile, so the bytes are the same on every run and also serve as
     * the expected plaintext.
     */
    private final byte[] data = new byte[300_000];

    private MsgBean sentFile(String name) throws Exception {
        new Random(1).nextBytes(data);
        File file = new File(MessageStore.getInstance().getContext().getCacheDir(), name);
        Files.write(file.toPath(), data);
        // Queued through the store like an outgoing message; status 2 is awaited before the local
        // path is cleared, so the screen sees a file that is on the server but not on this device.
        MsgBean msg = MsgBean.obtainFileMsg("u2", 0, FileMsgContent.obtain(file.getPath()));
        MessageStore.getInstance().saveAndQueueMsg(msg);
        TestApp.await(() -> msg.getSendStatus() == 2);
        msg.setLocalFilePath(null);
        // Aria checks free space (StatFs, empty here) and logs a failure under the external
        // storage ("unmounted" here).
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return msg;
    }

    private static FileDetailActivity open(MsgBean msg) {
        // The screen finds the message by chat id and fingerprint, so the bean must already be
        // saved in the store, as sentFile does.
        Intent intent = new Intent().putExtra("chatId", "u2").putExtra("msgFp", msg.getFp()).putExtra("isGroup", false);
        return Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the text of the latest toast's message view; getLatestToast is null until a toast
        // has been shown, so callers show or await one first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        TestApp.await(() -> true);
        activity.getWindow().getDecorView().findViewById(id).performClick();
    }

    @Test
    public void downloadsWithStopAndResumeThenOpensAndForwards() throws Exception {
        MsgBean msg = sentFile("report.pdf");
        FileDetailActivity detail = open(msg);
        assertEquals("report.pdf", text(detail, R.id.tv_file_name));
        // 300,000 bytes / 1024 = 292.96875, shown to two places as 292.97KB.
        assertEquals("Size: 292.97KB", text(detail, R.id.tv_file_size));
        assertEquals("PDF", text(detail, R.id.tv_file_extension));
        assertEquals("Download", text(detail, R.id.tv_download_progress));

        // A cap of 64 keeps the download running long enough to stop it; the cap is set back to 0
        // before the resume so it can finish.
        Aria.download(detail).setMaxSpeed(64);
        tap(detail, R.id.bt_download);
        // Stopped once bytes have come (Aria reports them every second).
        TestApp.await(() -> ((ProgressBar) detail.findViewById(R.id.pb_download_progress)).getProgress() > 0);
        assertTrue(text(detail, R.id.tv_download_progress).startsWith("Downloading"));
        // The second tap stops the download, and the button must read Continue; the third tap
        // resumes it to the end, where the local path must point to a decrypted copy.
        tap(detail, R.id.bt_download);
        TestApp.await(() -> text(detail, R.id.tv_download_progress).equals("Continue"));
        Thread.sleep(500); // Aria's stopped thread lets go of the file
        Aria.download(detail).setMaxSpeed(0);
        tap(detail, R.id.bt_download);
        TestApp.await(() -> text(detail, R.id.tv_download_progress).equals("Open") && msg.getLocalFilePath().contains("decrypted"));
        // The backend keeps the file encrypted; the copy opened is the plain one.
        assertArrayEquals(data, Files.readAllBytes(new File(msg.getLocalFilePath()).toPath()));

        // With activity checking on, no installed viewer matches, so tapping Open must show a
        // toast; with it off, the launch is recorded and carries a FileProvider content URI.
        shadowOf(detail.getApplication()).checkActivities(true);
        tap(detail, R.id.bt_download);
        assertEquals("No app can open this file", toast());
        shadowOf(detail.getApplication()).checkActivities(false);
        tap(detail, R.id.bt_download);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getData().toString().startsWith("content://cn.valbevel.im.fileprovider/"));

        // The header's right icon opens a menu whose forward item must launch the contact picker
        // with this message's fingerprint.
        tap(detail, R.id.header_right_icon_iv);
        tap(detail, R.id.tv_forward);
        Intent forward = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(msg.getFp(), forward.getStringExtra("msgFp"));
    }

    @Test
    public void failedDownloadToastsAndOffersDownloadAgain() throws Exception {
        MsgBean msg = sentFile("gone.zip");
        // Replaces the /files/f<digits>/ segment of the path with /files/none/, so the server has
        // nothing at that path and the download fails.
        msg.setFilePath(msg.getFilePath().replaceFirst("/files/f\\d+/", "/files/none/"));
        FileDetailActivity detail = open(msg);
        tap(detail, R.id.bt_download);
        TestApp.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download failed", toast());
        // After the failure the button falls back to Download, the progress area is hidden, and
        // downloadId is -1.
        assertEquals("Download", text(detail, R.id.tv_download_progress));
        assertEquals(View.GONE, detail.findViewById(R.id.area_tv_progress).getVisibility());
        assertEquals(-1, detail.downloadId);
        // Aria writes its failure log after telling the screen: let it land while storage is mounted.
        TestApp.await(() -> new File(detail.getExternalFilesDir(null), "log").exists());
    }

    @Test
    public void plainFileKeepsItsPathAndOffersOpen() throws Exception {
        MsgBean msg = sentFile("notes.txt");
        FileDetailActivity detail = open(msg);
        // Writes the unencrypted bytes to the message's download path and calls the handler
        // directly with isFileLocal set, without Aria; the stored message must keep that same
        // path, the button must read Open, and tv_not_support must be visible.
        File plain = new File(MessageStore.getInstance().getDownloadPath("u2", msg));
        Files.write(plain.toPath(), data);
        detail.isFileLocal = true;
        detail.handleDownloadedFile(plain.getPath());
        detail.updateButtons();
        assertEquals(plain.getPath(), MessageStore.getInstance().getMsgByFp("u2", msg.getFp()).getLocalFilePath());
        assertEquals("Open", text(detail, R.id.tv_download_progress));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_not_support).getVisibility());
    }
}
