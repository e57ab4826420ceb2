package unnamed;

import com.luck.picture.lib.entity.LocalMedia;

/**
 * Which picked images and videos are too large to go as such: they are sent as files instead.
 * The limits (20 MB for an image, 100 MB for a video) are this app's choice.
 */
public class FileSizeChecker {
    private static final long IMAGE_MAX_BYTES = 20L << 20;
    private static final long VIDEO_MAX_BYTES = 100L << 20;

    public static boolean isImageTooLarge(LocalMedia media, long bytes) {
        return bytes > IMAGE_MAX_BYTES;
    }

    public static boolean isVideoTooLarge(long bytes) {
        return bytes > VIDEO_MAX_BYTES;
    }
}
