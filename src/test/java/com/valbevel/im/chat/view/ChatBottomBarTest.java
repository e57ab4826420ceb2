/*
 * Hosts ChatBottomBar under a RecyclerView in a vertical LinearLayout, the way the chat screen
 * does. The test wires a listener that writes each send and each @ trigger into events as text. It
 * then types, adds mentions and sends, and checks the reported text and mention ranges. It also
 * checks that a saved draft restores both. mentions renders each at-info map as [uid name
 * start-end], so a whole result compares as one string.
 */
package com.valbevel.im.chat.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbevel.im.chat.adapter.QuickEmojiAdapter;
import com.valbevel.im.chat.bean.StickersBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.DraftManager;

/** The bottom bar hosted as the chat screen hosts it: below the message list, which it scrolls. */
@RunWith(RobolectricTestRunner.class)
public class ChatBottomBarTest {
    private ChatBottomBar bar;
    /**
     * Filled in callback order: "content [mentions]" for each send and "@" for each mention
     * trigger.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // An empty adapter gives the list something to lay out; no rows are ever read.
        list.setAdapter(new QuickEmojiAdapter(new ArrayList<>()));
        // Height 0 with weight 1 makes the list fill the space above the bar.
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        bar = new ChatBottomBar(activity, null);
        root.addView(bar);
        activity.setContentView(root);
        bar.setCustomRecyclerView(list).setContentView(list);
        bar.setChatActionListener(new ChatBottomBar.ChatActionListener() {
            public void onSendClick(String content, ArrayList<HashMap<String, Object>> atInfo) {
                events.add(content + " " + mentions(atInfo));
            }

            public void onMentionTriggered() {
                events.add("@");
            }

            // Left empty because these tests never quote, record audio, search emoji or pick
            // stickers.
            public void onQuoteCleared() {
            }

            public void onAudioRecorded(String path) {
            }

            public void onEmojiSearchClick() {
            }

            public void onStickerSelected(StickersBean stickerBean) {
            }
        });
    }

    private static String mentions(List<HashMap<String, Object>> atInfo) {
        StringBuilder text = new StringBuilder();
        for (HashMap<String, Object> at : atInfo) {
            // Reads the uid, name, start and end keys of each map; a key that is missing appends
            // null.
            text.append("[").append(at.get("uid")).append(" ").append(at.get("name")).append(" ")
                    .append(at.get("start")).append("-").append(at.get("end")).append("]");
        }
        return text.toString();
    }

    /** Types "hi @" and picks Bob for the "@", types on, mentions Carol (as from her avatar) and sends. */
    private void typeMentionsAndSend() {
        bar.inputEdt.requestFocus();
        bar.inputEdt.getText().append("hi ");
        // Typing a lone "@" fires onMentionTriggered, which is why "@" comes first in events.
        bar.inputEdt.getText().append("@");
        // Completes the typed "@" into "@Bob " in place, so the text becomes "hi @Bob ".
        bar.insertMentionAt("u2", "Bob", false);
        bar.inputEdt.getText().append("and ");
        // Inserts a whole "@Carol " mention at the cursor, as a pick from her avatar does, rather
        // than completing a typed "@".
        bar.insertMention("u3", "Carol");
        bar.inputEdt.getText().append("ok");
        bar.sendIv.performClick();
    }

    @Test
    public void sendsTheTextWithItsMentionsAndHidesSendWhenEmpty() {
        // Ends are exclusive: "hi " puts @Bob at 3 to 7, and "hi @Bob and " is 12 characters, so
        // @Carol runs from 12 to 18.
        typeMentionsAndSend();
        // each span is the "@name" that the screen cuts out and puts back
        assertEquals("[@, hi @Bob and @Carol ok [u2 @Bob 3-7][u3 @Carol 12-18]]", events.toString());

        // Clearing the input and losing focus swap the send button back for the audio button and
        // drop every mention.
        bar.clearInput();
        bar.onInputBlur();
        assertEquals(View.GONE, bar.sendIv.getVisibility());
        assertEquals(View.VISIBLE, bar.sendAudioIv.getVisibility());
        assertEquals("", mentions(bar.getAtInfo()));
    }

    @Test
    public void aDraftComesBackWithItsMentions() {
        typeMentionsAndSend();
        // The draft for u2 keeps the plain text together with its at-info maps.
        DraftManager.getInstance().saveDraft("u2", bar.getInput().getText().toString(), bar.getAtInfo());
        bar.clearInput();

        // The draft is read back as a TextMsgContent, and its content and at-users are given to
        // setInputTextWithAt, which must rebuild the same ranges.
        TextMsgContent draft = TextMsgContent.from(DraftManager.getInstance().getDraft("u2"));
        bar.setInputTextWithAt(draft.getContent(), draft.getAtUsers());
        assertEquals("hi @Bob and @Carol ok", bar.getInput().getText().toString());
        assertEquals("[u2 @Bob 3-7][u3 @Carol 12-18]", mentions(bar.getAtInfo()));
    }
}
