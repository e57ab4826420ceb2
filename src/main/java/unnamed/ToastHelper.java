/*
 * Thin wrapper over blankj ToastUtils that shows a short toast from a literal string or a string
 * resource.
 */
package unnamed;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Short messages to the user.
 */
public class ToastHelper {
    public static void showText(String text) {
        ToastUtils.showShort(text);
    }

    public static void showRes(@StringRes int resId) {
        ToastUtils.showShort(resId);
    }
}
