package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unsent input per chat, stored (SharedPreferences "chat_drafts", per user) as the JSON of a
 * {@link TextMsgContent}: each mention's span in the text is replaced by its uid between U+000B
 * marks, which is how the input bar puts the mentions back.
 */
public class DraftManager {
    private static final DraftManager INSTANCE = new DraftManager();

    public static DraftManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MessageStore.getInstance().getContext().getSharedPreferences("chat_drafts", Context.MODE_PRIVATE);
    }

    /** The chat's draft, or null. */
    public String getDraft(String chatId) {
        return prefs().getString(CurrentUser.getUid() + "_" + chatId, null);
    }

    /** Keeps the input (mentions in ascending "start" order); empty input drops the draft. */
    public void saveDraft(String chatId, String text, ArrayList<HashMap<String, Object>> atInfo) {
        String key = CurrentUser.getUid() + "_" + chatId;
        if (text == null || text.trim().isEmpty()) {
            prefs().edit().remove(key).apply();
            return;
        }
        StringBuilder marked = new StringBuilder();
        int from = 0;
        if (atInfo != null) {
            for (HashMap<String, Object> at : atInfo) {
                int start = (Integer) at.get("start");
                int end = (Integer) at.get("end");
                if (start < from || end > text.length()) {
                    continue;
                }
                marked.append(text, from, start).append('\u000B').append(at.get("uid")).append('\u000B');
                from = end;
            }
        }
        marked.append(text.substring(from));
        prefs().edit().putString(key, new Gson().toJson(TextMsgContent.obtain(marked.toString(), atInfo))).apply();
    }
}
