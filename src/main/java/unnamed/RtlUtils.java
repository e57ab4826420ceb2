/*
 * Reports right-to-left layout from the given context's resource configuration, so the result
 * follows that context's locale.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/** The layout direction of the app's current configuration. */
public class RtlUtils {
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
