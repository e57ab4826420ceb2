package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * Previews the chat's images and videos: the one at the start index opens in the device's viewer
 * (a local file through the app's FileProvider).
 */
public class MediaPreviewHelper {
    public static void openPreview(Context context, List<PreviewMedia> list, int startIndex) {
        // An out-of-range index, or an item with no path, opens nothing.
        if (startIndex < 0 || startIndex >= list.size() || list.get(startIndex).getPath() == null) {
            return;
        }
        PreviewMedia media = list.get(startIndex);
        // A path with a scheme is used as a Uri as it stands. A plain file path goes through
        // FileProvider with the authority package name plus .fileprovider.
        Uri uri = media.getPath().contains("://") ? Uri.parse(media.getPath())
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(media.getPath()));
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, media.isVideo() ? "video/*" : "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (RuntimeException e) {
            ToastHelper.showText(e.getMessage());
        }
    }
}
