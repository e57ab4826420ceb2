/*
 * Maps each built-in emoji code in emojiNames to the drawable at the same index in emojiIds. As an
 * InputFilter, it turns every code in newly entered text into an ImageSpan of that image. The two
 * arrays must keep the same length and order, because EmojiManager builds its panel from emojiIds
 * by index and this filter finds the image by the code's index.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.valbevel.im.chat.R;

/**
 * The built-in emojis (image and the text code that stands for it, at the same index) and the
 * filter that shows each code in a text as its image, size dp square.
 */
public class EmojiRegistry implements InputFilter {
    public static int[] emojiIds = {R.drawable.e_02_joy, R.drawable.e_03_heart_eyes, R.drawable.e_04_sweat_smile,
            R.drawable.e_07_yum, R.drawable.e_12_scream, R.drawable.e_14_smirk, R.drawable.e_23_sob};
    /**
     * Each entry must be the code for the image at the same index in emojiIds.
     */
    public static String[] emojiNames = {"\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE05", "\uD83D\uDE0B", "\uD83D\uDE31",
            "\uD83D\uDE0F", "\uD83D\uDE2D"};

    private final Context context;
    private final int size;

    public EmojiRegistry(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted range source[start, end) is scanned; text already in dest is not
        // filtered again.
        String text = source.subSequence(start, end).toString();
        SpannableStringBuilder result = null;
        for (int i = 0; i < emojiNames.length; i++) {
            // Restarting the search at at + 1 finds every occurrence, including one that begins
            // right after an earlier match.
            for (int at = text.indexOf(emojiNames[i]); at >= 0; at = text.indexOf(emojiNames[i], at + 1)) {
                if (result == null) {
                    // The builder is created only on the first match. Text without codes therefore
                    // returns null, which keeps the input unchanged.
                    result = new SpannableStringBuilder(source, start, end);
                }
                Drawable drawable = ContextCompat.getDrawable(context, emojiIds[i]);
                // size is in dp, so 20 on a density-3 screen gives a 60-pixel square.
                drawable.setBounds(0, 0, SizeUtils.dp2px(size), SizeUtils.dp2px(size));
                // Exclusive on both ends, so text typed at either edge of a code is not drawn as
                // part of the image.
                result.setSpan(new ImageSpan(drawable), at, at + emojiNames[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
