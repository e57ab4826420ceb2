/*
 * Renders ChatListAdapter rows in a RecyclerView on a bare AppCompatActivity that carries the app
 * theme, built fresh for each test by list() from MsgBeans made by msg(). Every check reads a
 * bound holder through row(), which idles the main looper first so layout and any pending rebind
 * have run. A drawable is matched to a resource by comparing constant states. The tests cover call
 * and card rows, the send-status icon, row type and side, read reporting, and multi-select.
 */
package com.valbevel.im.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbevel.im.chat.R;
import com.valbevel.im.chat.viewholder.BaseMessageHolder;
import com.valbevel.im.chat.viewholder.MessageCallHolder;
import com.valbevel.im.chat.viewholder.MessageCardHolder;
import com.valbevel.imsdk.netty.model.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat's message rows, in a list on a plain screen with the app's theme. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChatListAdapterTest {
    /**
     * The same contact payload is used by the peer's card and the user's own card, so only side,
     * role and status differ between those two rows.
     */
    private static final String CARD = "{\"uid\":\"u3\",\"nickname\":\"Carol\",\"avatar\":\"\"}";

    /**
     * Own messages get sender Alice/u1 and received ones Bob/u2. The random fp keeps every bean
     * distinct, and sMsgId is built from the fp, so a test can rebuild a message's read key from
     * the bean alone.
     */
    private static MsgBean msg(int type, boolean own, int status, String content) {
        MsgBean bean = new MsgBean(0);
        bean.setFp("fp" + Math.random());
        bean.setsMsgId("s" + bean.getFp());
        bean.setMessageType(type);
        bean.setMeSend(own);
        bean.setSendStatus(status);
        bean.setContent(content);
        bean.setFromNickName(own ? "Alice" : "Bob");
        bean.setFromRealUid(own ? "u1" : "u2");
        return bean;
    }

    /**
     * Row type 0 with a text payload, used where only side and send status matter.
     */
    private static MsgBean text(boolean own, int status) {
        return msg(0, own, status, "{\"mContent\":\"hi\"}");
    }

    /**
     * The theme has to be set before setup() so the adapter's views inflate with AppTheme. The
     * messages go in as a mutable ArrayList under chat id "c1". The final idle lets the first
     * layout bind all rows, which fit because the test runs on a 2000dp-high screen.
     */
    private static RecyclerView list(boolean isGroup, MsgBean... msgs) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new ChatListAdapter(new ArrayList<>(Arrays.asList(msgs)), "c1", isGroup, activity));
        activity.setContentView(rv);
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    private static ChatListAdapter adapter(RecyclerView rv) {
        return (ChatListAdapter) rv.getAdapter();
    }

    /**
     * Idling first makes a preceding notifyDataSetChanged or click take effect before the holder
     * is read. Without it the holder could still show the old binding.
     */
    private static BaseMessageHolder row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseMessageHolder) rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Drawables loaded from the same resource share one constant state, so equal states mean the
     * icon is that resource. A null drawable never matches.
     */
    private static boolean shows(Drawable drawable, int res) {
        return drawable != null && drawable.getConstantState() == ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), res).getConstantState();
    }

    private static ImageView status(BaseMessageHolder row) {
        return row.itemView.findViewById(R.id.item_message_text_status_iv);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void callAndCardRowsRenderWithIconsRoleLabelsAndStatus() {
        // In content, status 11 is expected to read "Call ended" and status 1 "Call started". Role
        // 2 shows as "Owner" and role 1 as "Admin". Own calls use the "to" icon and the peer's use
        // the "from" icon. The peer's audio call has no role set, so its role view is GONE.
        MsgBean videoCall = msg(20, true, 4, "{\"status\":11,\"video\":true}");
        videoCall.setGroupMemberRole(2);
        MsgBean audioCall = msg(20, false, 2, "{\"status\":1,\"video\":false}");
        MsgBean card = msg(6, false, 2, CARD);
        card.setGroupMemberRole(1);
        MsgBean ownCard = msg(6, true, 4, CARD);
        ownCard.setSendReadCount(1);
        ownCard.setSendTotalCount(3);
        RecyclerView rv = list(true, videoCall, audioCall, card, ownCard);

        MessageCallHolder call = (MessageCallHolder) row(rv, 0);
        assertTrue(shows(call.callIcon.getBackground(), R.drawable.ic_message_call_video_to));
        assertEquals("Call ended", call.contentView.getText().toString());
        assertEquals("Owner", call.roleView.getText().toString());
        assertEquals(View.VISIBLE, call.roleView.getVisibility());
        MessageCallHolder peerCall = (MessageCallHolder) row(rv, 1);
        assertTrue(shows(peerCall.callIcon.getBackground(), R.drawable.ic_message_call_audio_from));
        assertEquals("Call started", peerCall.contentView.getText().toString());
        assertEquals("Bob", peerCall.nicknameView.getText().toString());
        assertEquals(View.GONE, peerCall.roleView.getVisibility());

        MessageCardHolder peerCard = (MessageCardHolder) row(rv, 2);
        assertEquals("Carol", peerCard.cardTitleView.getText().toString());
        assertEquals("Admin", peerCard.roleView.getText().toString());
        // The peer's card keeps its status icon INVISIBLE. The user's own card, read by 1 of 3,
        // shows a bitmap icon rather than one of the plain check drawables.
        assertEquals(View.INVISIBLE, status(peerCard).getVisibility());
        MessageCardHolder myCard = (MessageCardHolder) row(rv, 3);
        assertEquals(View.VISIBLE, status(myCard).getVisibility());
        assertTrue(status(myCard).getDrawable() instanceof BitmapDrawable);

        // A card tap asks the screen to open it (message type 6), a long press on a call opens
        // the menu for type 20.
        List<Object> events = new ArrayList<>();
        // The click listener records position, message type and click type, and the long-click
        // listener records view type, position and holder. Both append to one list, so the
        // expected order is card click first, then call long press.
        adapter(rv).setOnMsgClickListener((position, msgType, clickType, checked, url) -> events.addAll(Arrays.asList(position, msgType, clickType)));
        adapter(rv).setOnMsgLongClickListener(new BaseMessageHolder.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(int viewType, View view, int position, BaseMessageHolder holder) {
                events.addAll(Arrays.asList(viewType, position, holder));
            }
        });
        // Rebinds every row after the listeners are set. row() then idles, so the rebind has
        // happened before the clicks.
        adapter(rv).notifyDataSetChanged();
        row(rv, 2).itemView.findViewById(R.id.area_long_click).performClick();
        row(rv, 0).itemView.findViewById(R.id.area_long_click).performLongClick();
        // The first three values come from tapping the card: position 2, type 6, click type 0. The
        // last three come from long-pressing the call: view type 20, position 0 and that row's
        // holder.
        assertEquals(Arrays.asList(2, 6, 0, 20, 0, row(rv, 0)), events);
    }

    @Test
    public void statusIconsShowFailedSentAndReadOnOwnMessagesOnly() {
        // Send status -1 shows the failed icon and 2 the unchecked box. Status 4 with 1 read of 1
        // shows the checked box. The peer's row at position 3 hides its icon whatever its status.
        MsgBean read = text(true, 4);
        read.setSendReadCount(1);
        read.setSendTotalCount(1);
        RecyclerView rv = list(false, text(true, -1), text(true, 2), read, text(false, 2));
        assertTrue(shows(status(row(rv, 0)).getDrawable(), R.drawable.ic_message_send_failed));
        assertTrue(shows(status(row(rv, 1)).getDrawable(), R.drawable.ic_check_box_uncheck));
        assertTrue(shows(status(row(rv, 2)).getDrawable(), R.drawable.ic_check_box_checked));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, status(row(rv, i)).getVisibility());
        }
        assertEquals(View.INVISIBLE, status(row(rv, 3)).getVisibility());
    }

    @Test
    public void rowTypeFollowsMessageTypeAndSideAndReceivedRowsAreReportedRead() {
        // Type 77 has no row of its own, so it falls back to row type 0 showing "[Message]". Type
        // 100 gets its own row type, shows the "text" field and has no checkbox.
        MsgBean peer = text(false, 2);
        MsgBean unknown = msg(77, false, 2, "{}");
        RecyclerView rv = list(false, text(true, 2), peer, msg(100, false, 2, "{\"text\":\"Bob joined\"}"), unknown);
        List<String> reported = new ArrayList<>();
        adapter(rv).setOnMsgReadListener(reported::add);
        adapter(rv).notifyDataSetChanged();

        // Own rows are laid out right-to-left and received rows left-to-right within the same
        // layout.
        assertEquals(View.LAYOUT_DIRECTION_RTL, row(rv, 0).itemView.findViewById(R.id.area_row).getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_LTR, row(rv, 1).itemView.findViewById(R.id.area_row).getLayoutDirection());
        assertEquals(100, row(rv, 2).getItemViewType());
        assertEquals("Bob joined", text(row(rv, 2).itemView, R.id.item_message_text_content_tv));
        assertEquals(null, row(rv, 2).itemView.findViewById(R.id.checkBox));
        assertEquals(0, row(rv, 3).getItemViewType());
        assertEquals("[Message]", text(row(rv, 3).itemView, R.id.item_message_text_content_tv));
        // The read key is sMsgId_fromRealUid_fp. Only the two received messages are reported: the
        // user's own row and the type-100 row are not.
        List<String> keys = Arrays.asList(peer.getsMsgId() + "_u2_" + peer.getFp(), unknown.getsMsgId() + "_u2_" + unknown.getFp());
        assertEquals(keys, reported);
        // A second full rebind adds nothing to the list, so each message is reported read once,
        // not once per bind.
        adapter(rv).notifyDataSetChanged();
        row(rv, 0);
        assertEquals(keys, reported);
    }

    @Test
    public void multiSelectCountsTheSelectionAndDisablesForwardWithoutForwardableMessages() {
        // The selection is: a red packet (type 14), the user's own failed text, and a received
        // text. The count listener gets the new count and whether forward is disabled.
        MsgBean redPacket = msg(14, false, 2, "{\"redId\":\"r1\"}");
        RecyclerView rv = list(false, redPacket, text(true, -1), text(false, 2));
        ChatListAdapter adapter = adapter(rv);
        List<Object> counts = new ArrayList<>();
        adapter.setOnMultiSelectCountChangeListener((count, forwardDisabled) -> counts.addAll(Arrays.asList(count, forwardDisabled)));

        // Entering multi-select at position 0 selects that row at once, giving count 1 with
        // forward disabled. Toggling the failed text makes it 2, still disabled. Tapping the
        // received row makes it 3 and enables forward. So the first two leave forward off and only
        // the received text allows it.
        adapter.enterMultiSelect(0);
        assertTrue(adapter.isMultiSelectMode());
        assertEquals(View.VISIBLE, row(rv, 2).checkBox.getVisibility());
        adapter.toggleSelect(1);
        row(rv, 2).itemView.performClick();
        assertTrue(row(rv, 2).checkBox.isChecked());
        assertEquals(Arrays.asList(1, true, 2, true, 3, false), counts);
        // Selected messages come back in the order they were picked, so the red packet is first.
        assertSame(redPacket, adapter.getSelectedMsgs().get(0));

        // Clearing leaves the mode, hides every checkbox after the rebind, and empties the
        // selection.
        adapter.clearMultiSelect();
        assertFalse(adapter.isMultiSelectMode());
        assertEquals(View.GONE, row(rv, 2).checkBox.getVisibility());
        assertTrue(adapter.getSelectedMsgs().isEmpty());
    }
}
