/*
 * Opens the system gallery through PictureSelector for several images or videos. It resolves a
 * picked item to a local File, and grabs a video's first frame as a JPEG thumbnail in the cache
 * directory.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picking images and videos to send (the system picker, through PictureSelector) and the files
 * behind what was picked.
 */
public class MediaPickHelper {
    /** Several images or videos; the listener gets what was picked, and those over maxSize MB go as files. */
    public static void openPicker(Activity activity, long maxSize, OnResultCallbackListener<LocalMedia> listener) {
        // The limit is handed to FileSizeChecker before the picker opens; this method makes no
        // other use of it.
        FileSizeChecker.setMaxSize(maxSize);
        PictureSelector.create(activity).openSystemGallery(SelectMimeType.ofAll())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .forSystemResult(listener);
    }

    /** The picked file on this device (a copy when it is only reachable by its content URI), or null. */
    public static File getFile(Context context, LocalMedia media) {
        String path = media.getRealPath();
        // The real path is used only when it names an existing regular file. Otherwise the path is
        // treated as a Uri string and UriUtils converts it.
        if (path != null && new File(path).isFile()) {
            return new File(path);
        }
        return media.getPath() == null ? null : UriUtils.uri2File(Uri.parse(media.getPath()));
    }

    /** The video's first frame as a JPEG in the cache, or null. */
    public static File createVideoThumbnail(Context context, File video) {
        // Named after the video plus .jpg, so a second call for the same video overwrites the
        // earlier thumbnail.
        File thumbnail = new File(context.getCacheDir(), video.getName() + ".jpg");
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever();
             FileOutputStream out = new FileOutputStream(thumbnail)) {
            retriever.setDataSource(video.getPath());
            // Time 0 asks for the frame nearest the start. A null frame, a failed compress, or an
            // I/O or runtime error from the retriever all give null.
            Bitmap frame = retriever.getFrameAtTime(0);
            return frame != null && frame.compress(Bitmap.CompressFormat.JPEG, 80, out) ? thumbnail : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
