/*
 * Checks the usable bytes in the external app files directory. When getExternalFilesDir returns
 * null because external storage is unavailable, it checks the internal files directory instead.
 */
package unnamed;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Free space on this device.
 */
public class StorageUtils {
    /** Whether the app's download storage (where MessageStore puts files) has that many bytes free. */
    public static boolean hasEnoughSpace(long bytes) {
        File dir = Utils.getApp().getExternalFilesDir(null);
        return (dir != null ? dir : Utils.getApp().getFilesDir()).getUsableSpace() >= bytes;
    }
}
