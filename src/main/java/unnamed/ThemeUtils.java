/*
 * Masks the night bits out of the context's uiMode, because that field also carries the
 * device-type bits.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The app's dark-mode check.
 */
public class ThemeUtils {
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
