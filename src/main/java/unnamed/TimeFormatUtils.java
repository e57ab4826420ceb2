/*
 * Formats a remaining time in ms for display.
 */
package unnamed;

import java.util.Locale;

/**
 * Time spans as the screens show them.
 */
public class TimeFormatUtils {
    /** A time left, as m:ss, or h:mm:ss from an hour on (61500 ms gives "1:01"). */
    public static String formatRemaining(long millis) {
        // Negative input counts as zero and leftover ms are dropped. For example, 3725000 ms is
        // 3725 s, shown as "1:02:05".
        long s = Math.max(0, millis) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
