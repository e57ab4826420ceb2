/*
 * Wraps blankj PermissionUtils behind a callback class whose methods do nothing by default. The
 * storage overload skips the system request on Android 10 and later and reports a grant with an
 * empty list.
 */
package unnamed;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the storage permission that saving files and pictures needs: only before Android 10,
 * later ones save to the shared collections without it.
 */
public class PermissionHelper {
    /**
     * Subclass it and override only the outcome you need, because both methods are empty.
     */
    public static class PermissionCallback {
        public void onGranted(@NonNull List<String> granted) {
        }

        public void onDenied(@NonNull List<String> deniedList, @NonNull List<String> doNotAskAgainList) {
        }
    }

    public static void request(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onGranted(new ArrayList<>());
            return;
        }
        request(callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Asks for the given permissions (the microphone for voice messages). */
    public static void request(PermissionCallback callback, String... permissions) {
        PermissionUtils.permission(permissions).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                callback.onGranted(granted);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                // PermissionUtils reports the permanently denied list first. The arguments are
                // swapped so that callers get the plain denied list first and the do-not-ask-again
                // list second.
                callback.onDenied(denied, deniedForever);
            }
        }).request();
    }
}
