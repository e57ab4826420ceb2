package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/** Stand-in until branch i7bar's EmojiRegistry (the emoji tables and image filter) is merged. */
public class EmojiRegistry implements InputFilter {
    public EmojiRegistry(Context context, int size) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }
}
