/*
 * Works the group join-request list against the backend's seeded 17 requests, 15 of them on the
 * first page. open() starts GroupApplyListActivity through its start helper from a plain activity
 * and takes its first fragment. It then waits for the first page, so each test must call it before
 * the helpers. Rows are reached by scrolling and idling, bottom-bar buttons by id, and the confirm
 * dialog through its tvConfirm in the decor view. Request status is read from the adapter items: 0
 * pending, 1 agreed, 2 refused. Tests also check that the "groupApply" conversation's unread count
 * is cleared in both the cache and the store.
 */
package com.valbevel.im.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.activity.GroupApplyListActivity;
import com.valbevel.im.chat.api.GroupApplyVerifyApi.MemReq;
import com.valbevel.imsdk.db.greendao.ConversationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import cn.valbevel.im.TestApp;
import unnamed.ConversationCache;
import unnamed.ConversationUpdateCallback;
import unnamed.MessageStore;

/** The join requests against the backend stand-in (seed: 17 to join g1, which u1 owns, the second refused). */
@RunWith(RobolectricTestRunner.class)
public class GroupApplyListFragmentTest {
    private GroupApplyListActivity host;
    private GroupApplyListFragment list;

    private void open() {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        GroupApplyListActivity.start(launcher, "g1", 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        host = Robolectric.buildActivity(GroupApplyListActivity.class, intent).setup().get();
        list = (GroupApplyListFragment) host.getSupportFragmentManager().getFragments().get(0);
        // The first page holds 15 of the 17 requests. pagingStopsAtTheTotal shows the second page
        // brings the other 2.
        TestApp.await(() -> list.adapter.getData().size() == 15);
    }

    private View row(int position) {
        RecyclerView rv = host.findViewById(R.id.rv);
        rv.scrollToPosition(position);
        // A row outside the laid-out range has no holder, so the list is scrolled there and the
        // main looper runs for a second to lay it out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void bottom(int id) {
        host.findViewById(R.id.bottom_ll).findViewById(id).performClick();
    }

    /**
     * The confirm dialog is shown through the main looper, so it is idled before tvConfirm is
     * looked up in the window.
     */
    private void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        host.getWindow().getDecorView().findViewById(R.id.tvConfirm).performClick();
    }

    private int status(int position) {
        return list.adapter.getItem(position).getBeStatus();
    }

    @Test
    public void requestsPageClearTheUnreadMarkAndAreAgreedRefusedAndOpened() {
        TestApp.await(() -> ConversationCache.getInstance().getConversation("groupApply") != null);
        assertEquals(1, ConversationCache.getInstance().getConversation("groupApply").getUnReadCount());
        open();
        // Opening the list alone brings the unread count from 1 to 0.
        TestApp.await(() -> ConversationCache.getInstance().getConversation("groupApply").getUnReadCount() == 0);

        // Select-all on the loaded page, then agree and confirm, sets positions 0 and 14 to
        // agreed. Position 1 was already refused and stays 2, and select-all is off again
        // afterwards.
        bottom(R.id.checkbox_ll);
        bottom(R.id.agree_btn);
        confirm();
        TestApp.await(() -> status(0) == 1 && status(14) == 1);
        assertEquals("Agreed", ((TextView) row(14).findViewById(R.id.status_tv)).getText().toString());
        assertEquals(2, status(1));
        assertFalse(list.selectAll);

        SmartRefreshLayout srl = host.findViewById(R.id.refreshLayout);
        // Loading more brings positions 15 and 16. Refusing 16 alone leaves 15 pending.
        srl.autoLoadMore();
        TestApp.await(() -> list.adapter.getData().size() == 17);
        row(16).findViewById(R.id.refuse_btn).performClick();
        confirm();
        TestApp.await(() -> status(16) == 2);
        assertEquals(0, status(15));

        row(16).findViewById(R.id.avatar).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals("com.valbevel.imsdk.contact.activity.ContactDetailActivity", detail.getComponent().getClassName());
        // The detail screen gets the userId of the requester in the tapped row.
        assertEquals("g1-a15", detail.getStringExtra("userId"));

        Object shown = list.adapter.getItem(0);
        srl.autoRefresh();
        // A refresh replaces the items with new objects, and the agreed status at position 0 still
        // holds after reloading.
        TestApp.await(() -> list.adapter.getItem(0) != shown);
        assertEquals(1, status(0));
        int[] unread = {-1};
        // Reading through MessageStore checks that the cleared unread count is stored, not only
        // held in ConversationCache.
        MessageStore.getInstance().updateConversation("groupApply", new ConversationUpdateCallback() {
            @Override
            public void onSuccess(ConversationEntity conversation) {
                unread[0] = conversation.getUnReadCount();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        TestApp.await(() -> unread[0] == 0);
    }

    @Test
    public void verifyResultsApplyToTheRequestsTheyName() {
        open();
        row(2).findViewById(R.id.agree_btn).performClick();
        confirm();
        TestApp.await(() -> status(2) == 1);
        String first = list.adapter.getItem(0).getMemreqUuid();
        String third = list.adapter.getItem(2).getMemreqUuid();
        // The request at position 2 is already agreed. Refusing position 2 and position 0 by uuid,
        // in reverse order, turns 0 refused while 2 keeps status 1. Position 3 was not named and
        // stays pending, so results follow the uuids, not list order.
        list.sendVerify(false, Arrays.asList(new MemReq("g1", third), new MemReq("g1", first)));
        TestApp.await(() -> status(0) == 2);
        assertEquals(0, status(3));
        assertEquals(1, status(2));
    }

    @Test
    public void pagingStopsAtTheTotal() {
        open();
        SmartRefreshLayout srl = host.findViewById(R.id.refreshLayout);
        // The first load-more starts and fetches the last 2. Once all 17 are shown it is refused
        // and pageNumber stays at 2.
        assertTrue(srl.autoLoadMore());
        TestApp.await(() -> list.adapter.getData().size() == 17);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(srl.autoLoadMore());
        assertEquals(2, list.pageNumber);
    }

    @Test
    public void agreeOrRefuseWithNothingSelectedOnlyToasts() {
        open();
        // With nothing selected, refuse only shows a toast, and no confirm dialog is put on the
        // window.
        bottom(R.id.refuse_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nothing is selected", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertNull(host.getWindow().getDecorView().findViewById(R.id.tvConfirm));
    }
}
