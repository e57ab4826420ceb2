/*
 * Watches its own edits: each edit that makes the text longer passes the added characters to the
 * listener, and emptying the field forgets every mention. Mentions are kept as a map from the
 * inserted "@name " text to a uid. setMentionMap adds to that map. getMentionList searches the
 * current text for every kept name each time it is called, so a mention the user deletes by hand
 * is simply no longer found.
 */
package com.valbevel.im.chat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat input. It reports each piece of text typed into it (so "@" can open the member picker)
 * and keeps the mentions inserted into it ("@name " to the user's uid): the mention list gives
 * each "@name" still in the text with "uid", "name", and its span "start"/"end".
 */
public class ChatInputEditText extends AppCompatEditText {
    /**
     * Keys are the inserted text, trailing space included, and values are uids. Adding the same
     * key again replaces its uid.
     */
    private final Map<String, String> mentionMap = new HashMap<>();
    private MentionInputListener mentionInputListener;

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only growth is reported, and only the part past the replaced length. Typing "@"
                // after "hi" gives start 2, before 0, count 1, so "@" is reported. An IME turning
                // "hel" into "hell" gives before 3, count 4, and reports "l". Deletions report
                // nothing.
                if (count > before && mentionInputListener != null) {
                    mentionInputListener.onMentionInput(s.subSequence(start + before, start + count).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the whole field also drops every mention, so names kept from an earlier
                // draft can't match new text.
                if (s.length() == 0) {
                    mentionMap.clear();
                }
            }
        });
    }

    public void setOnMentionInputListener(MentionInputListener listener) {
        this.mentionInputListener = listener;
    }

    /** Adds mentions: "@name " to the uid. */
    public void setMentionMap(Map<String, String> map) {
        mentionMap.putAll(map);
    }

    public ArrayList<HashMap<String, Object>> getMentionList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        String text = String.valueOf(getText());
        for (Map.Entry<String, String> entry : mentionMap.entrySet()) {
            String name = entry.getKey().trim();
            // The search resumes after each match, so hits never overlap: "@Ann @Ann" gives the
            // spans 0 to 4 and 5 to 9. Any occurrence counts, including one the user typed by
            // hand.
            for (int start = text.indexOf(name); start >= 0; start = text.indexOf(name, start + name.length())) {
                HashMap<String, Object> mention = new HashMap<>();
                mention.put("uid", entry.getValue());
                mention.put("name", name);
                mention.put("start", start);
                mention.put("end", start + name.length());
                list.add(mention);
            }
        }
        return list;
    }

    public interface MentionInputListener {
        void onMentionInput(String text);
    }
}
