package unnamed;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * The IM store facade: the one object the screens ask for messages, conversations and groups.
 */
public class MessageStore {
    private static final MessageStore INSTANCE = new MessageStore();

    private Context context;

    public static MessageStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getString(@StringRes int resId) {
        return context.getString(resId);
    }
}
