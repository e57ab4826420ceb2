/*
 * Drives the text-message history search for the chat with u2 under Robolectric, end to end. Each
 * test launches TextMsgHistoryActivity through its start helper, takes its first fragment and
 * binds that fragment's view. It then types keywords, picks senders in ChatHisSelectUserActivity
 * and reads the fragment's msgList and rows. open() sets the shared host, history and ui before
 * every test, and close() destroys the screen afterwards. Every search or pick must be followed by
 * found with the exact count expected from the seed, because the list fills asynchronously.
 */
package com.valbevel.im.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbevel.im.chat.R;
import com.valbevel.im.chat.activity.ChatHisSelectUserActivity;
import com.valbevel.im.chat.activity.SingleChatActivity;
import com.valbevel.im.chat.activity.TextMsgHistoryActivity;
import com.valbevel.im.chat.databinding.FragmentTextMsgHistoryBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.valbevel.im.TestApp;

/** The history search of the chat with u2 Bob (seed: 11 texts each; 7 hold "the", 5 of them Bob's). */
@RunWith(RobolectricTestRunner.class)
public class TextMsgHistoryFragmentTest {
    /**
     * Controller of the running search screen; close() destroys it, and activities it starts are
     * read from its shadow.
     */
    private ActivityController<TextMsgHistoryActivity> host;
    private TextMsgHistoryFragment history;
    private FragmentTextMsgHistoryBinding ui;

    @Before
    public void open() {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        // Robolectric only records this start on the launcher's shadow, so the next step builds
        // the screen from that recorded intent.
        TextMsgHistoryActivity.start(launcher, "u2", "", false, false, false, true);
        host = Robolectric.buildActivity(TextMsgHistoryActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Relies on the search fragment being the first one in the fragment manager once setup()
        // has created, started and resumed the activity.
        history = (TextMsgHistoryFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        // Binds the fragment's existing view, so the test reaches the same widgets the fragment
        // uses rather than fresh copies.
        ui = FragmentTextMsgHistoryBinding.bind(history.requireView());
    }

    /** Gone, so it no longer hears the senders picked in the next test. */
    @After
    public void close() {
        host.destroy();
    }

    /** The first text found, once that many are. */
    private String found(int count) {
        // Polls until msgList holds exactly count messages, so a stale list or a partly loaded one
        // is never read; an empty result gives null.
        TestApp.await(() -> history.msgList.size() == count);
        return count == 0 ? null : history.msgList.get(0).getTextMsgContent().getContent();
    }

    private String search(String keyword, int count) {
        ui.chatHistorySearchEdt.setText(keyword);
        // Setting the text does not search by itself; the search editor action starts it, as the
        // keyboard's search key would.
        ui.chatHistorySearchEdt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return found(count);
    }

    private View row(RecyclerView list, int position) {
        // Runs pending main-looper work so the list lays out and binds its rows; otherwise the
        // view holder lookup can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the sender in that row (0 Alice, 1 Bob) in ChatHisSelectUserActivity. */
    private void pick(int position) {
        ui.llSelectUser.performClick();
        // Clicking the sender area starts the picker on the host's shadow, and building the picker
        // from that intent keeps whatever extras the history screen passed.
        Activity picker = Robolectric.buildActivity(ChatHisSelectUserActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
        // Selects the row, then confirms with the title bar's right action.
        row(picker.findViewById(R.id.rv), position).performClick();
        picker.findViewById(R.id.tvRightSubTitle).performClick();
    }

    @Test
    public void searchMarksTheKeywordFiltersBySenderAndOpensTheChatAtTheMessage() {
        assertEquals("Are you in the office today?", search("the", 7));
        Spanned text = (Spanned) ((TextView) row(ui.chatHistoryTextRv, 0).findViewById(R.id.tv_content)).getText();
        // "Are you in " is 11 characters long, so a first span starting at 11 covers the keyword
        // "the" in the first row's shown text.
        assertEquals(11, text.getSpanStart(text.getSpans(0, text.length(), Object.class)[0]));
        pick(1);
        // With Bob picked, the same keyword narrows from 7 texts to his 5.
        assertEquals("I pushed the fixes", found(5));
        history.msgList.forEach(msg -> assertEquals("u2", msg.getFromRealUid()));
        // Reset drops the sender filter but keeps the keyword, so the 7 matches return.
        ui.tvReset.performClick();
        found(7);
        row(ui.chatHistoryTextRv, 1).performClick();
        // The second row's click starts SingleChatActivity with positionMsgFp set to that
        // message's fp, so the chat opens at that message.
        Intent chat = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(history.msgList.get(1).getFp(), chat.getStringExtra("positionMsgFp"));
        // A keyword that matches nothing empties the list and shows the no-data text instead of
        // rows.
        search("zebra", 0);
        assertEquals(View.VISIBLE, history.noDataTv.getVisibility());
        assertEquals("No matching messages", history.noDataTv.getText().toString());
    }

    @Test
    public void keywordsMatchWithoutCaseZeroWidthSpacesOrExtraWhiteSpace() {
        // A keyword that is only a zero-width space matches nothing, so the list stays empty and
        // the no-data text shows.
        search("\u200B", 0);
        assertEquals(View.VISIBLE, history.noDataTv.getVisibility());
        // Case is ignored, the ideographic space and the zero-width space count as blanks, and the
        // outer spaces are dropped, so this matches exactly one text.
        assertEquals("See you later", search(" SEE\u3000\u200B you ", 1));
    }

    @Test
    public void aSenderFilterAloneSearchesWithAnEmptyKeywordUntilReset() {
        // A sender filter with no keyword lists all 11 of Alice's texts.
        pick(0);
        assertEquals("Hi Bob", found(11));
        // Typing a character and then clearing the box does not empty the sender-only results.
        ui.chatHistorySearchEdt.setText("x");
        ui.chatHistorySearchEdt.setText("");
        assertEquals(11, history.msgList.size());
        // After Reset there is neither keyword nor sender, so the list empties.
        ui.tvReset.performClick();
        found(0);
    }

    /** A second search screen (opened from a found chat) hears the same pick; Reset works on both. */
    @Test
    public void bothOpenSearchesHearAPickAndResetWithoutACrash() {
        // Keeps the first screen and its binding, because the open() call below overwrites host,
        // history and ui with a second screen.
        ActivityController<TextMsgHistoryActivity> below = host;
        FragmentTextMsgHistoryBinding belowUi = ui;
        open();
        pick(0);
        // Reset runs on the lower screen and then on the upper one; each must handle the same pick
        // without a crash.
        belowUi.tvReset.performClick();
        ui.tvReset.performClick();
        assertEquals(View.GONE, ui.tvReset.getVisibility());
        // close() destroys only the screen now in host, so the lower one is destroyed here.
        below.destroy();
    }
}
