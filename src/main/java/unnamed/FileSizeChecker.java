/*
 * Holds one byte limit for the whole process, 200 MB until setMaxSize changes it, shared by images
 * and videos.
 */
package unnamed;

import com.luck.picture.lib.entity.LocalMedia;

/**
 * Which picked images and videos are too large to go as such: those over the media size limit of
 * the pick (MediaPickHelper.openPicker's maxSize, in MB) are sent as files instead.
 */
public class FileSizeChecker {
    private static long maxBytes = 200L << 20;

    public static void setMaxSize(long maxSizeMb) {
        // Megabytes become bytes by shifting left 20 bits, so 50 becomes 52,428,800.
        maxBytes = maxSizeMb << 20;
    }

    public static boolean isImageTooLarge(LocalMedia media, long bytes) {
        // The test is strictly greater, so a file of exactly the limit still fits.
        return bytes > maxBytes;
    }

    public static boolean isVideoTooLarge(long bytes) {
        return bytes > maxBytes;
    }
}
