/*
 * Tests the group notice list, detail and editor screens, and the admin and ownership screen. Each
 * screen is started through its static start() from a plain Activity, and opened() then builds the
 * activity from the Intent that was recorded. The groupRole passed to start() decides which
 * controls show. Server state is checked through MessageStore callbacks, and the notice list loads
 * 25 rows at first and 30 once paged to the end.
 */
package com.valbevel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.AdminAdapter;
import com.valbevel.imsdk.contact.activity.GroupContactActivity;
import com.valbevel.imsdk.netty.model.GroupMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.valbevel.im.TestApp;
import unnamed.ActionCallback;
import unnamed.GroupMembersCallback;
import unnamed.MessageStore;

/**
 * Group notices and admins against the backend stand-in (seed: g1 owned by u1 Alice, admin u2 Bob,
 * members u3 Carol and u4 Dave; a pinned notice and 29 numbered ones).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeScreensTest {
    private static void idle() {
        // Runs the main looper's tasks that are due within one second, including slightly delayed
        // layout work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), android.R.id.message);
    }

    private static int count(Activity activity) {
        // Counts adapter items, not the rows that are laid out.
        return ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    private static View row(Activity activity, int position) {
        // Idles first so the row is bound; an unbound position gives a null holder and a
        // NullPointerException here.
        idle();
        return ((RecyclerView) activity.findViewById(R.id.rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen that the given one starts next, running. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Waits with peek, which leaves the record in place, then consumes it and checks which
        // screen it targets.
        TestApp.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static GroupNoticeListActivity list(int groupRole) {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        GroupNoticeListActivity.start(launcher, "g1", groupRole);
        GroupNoticeListActivity list = opened(launcher, GroupNoticeListActivity.class);
        // The first page holds 25 of the 30 notices.
        TestApp.await(() -> count(list) == 25);
        return list;
    }

    private static void publish(GroupNoticeActivity editor, String content) {
        ((EditText) editor.findViewById(R.id.et_content)).setText(content);
        // The header's right button publishes the notice; the editor finishing marks the save as
        // done.
        editor.findViewById(R.id.tvRightSubTitle).performClick();
        TestApp.await(editor::isFinishing);
    }

    @Test
    public void listPagesToTheEndOpensARowAndReloadsOnANoticeDeletedMeanwhile() {
        // Row 0 is the pinned welcome notice, with its pin mark and delete button shown. Row 1 is
        // the newest numbered notice, with no pin mark.
        GroupNoticeListActivity list = list(2);
        assertEquals("Welcome to the project group", text(row(list, 0), R.id.tv_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_top).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.bt_delete).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.header_right_tv).getVisibility());
        assertEquals("Weekly report 29", text(row(list, 1), R.id.tv_content));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_top).getVisibility());
        SmartRefreshLayout srl = list.findViewById(R.id.srl);
        // The first load-more call starts a load; after all 30 rows are in, another call returns
        // false.
        assertTrue(srl.autoLoadMore());
        TestApp.await(() -> count(list) == 30);
        idle();
        assertFalse(srl.autoLoadMore());

        String id = list.adapter.getItem(1).getNoticeId();
        row(list, 1).performClick();
        assertEquals(id, opened(list, GroupNoticeDetailActivity.class).getIntent().getStringExtra("noticeId"));

        // The one-element array lets the anonymous callback set a flag that the wait can read.
        boolean[] deleted = {false};
        MessageStore.getInstance().deleteGroupNotice("g1", id, new ActionCallback() {
            @Override
            public void onSuccess() {
                deleted[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        TestApp.await(() -> deleted[0]);
        // Editing the row of a notice that is already deleted shows the toast and reloads the
        // list, so row 1 becomes report 28.
        row(list, 1).findViewById(R.id.bt_modify).performClick();
        TestApp.await(() -> "This notice has been deleted".equals(toast()));
        TestApp.await(() -> count(list) == 25 && "Weekly report 28".equals(list.adapter.getItem(1).getContent()));
    }

    @Test
    public void detailShowsTheNoticeOpensTheEditorAndDeleteClosesAndReloadsTheList() {
        GroupNoticeListActivity list = list(2);
        row(list, 0).performClick();
        GroupNoticeDetailActivity detail = opened(list, GroupNoticeDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        TestApp.await(() -> text(page, R.id.tv_name).equals("Alice"));
        assertEquals("Welcome to the project group", text(page, R.id.tv_content));
        // Checks that the time has the form of four digits, then pairs, such as 2020/01/02
        // 03:04:05.
        assertTrue(text(page, R.id.tv_time).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_top).getVisibility());

        detail.findViewById(R.id.bt_modify).performClick();
        // The editor opens already filled with the notice text and with the pin box checked.
        GroupNoticeActivity editor = opened(detail, GroupNoticeActivity.class);
        assertEquals("Welcome to the project group", text(editor.getWindow().getDecorView(), R.id.et_content));
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_top)).isChecked());

        // Deleting closes the detail with a toast and reloads the list behind it, so report 29
        // moves to row 0.
        detail.findViewById(R.id.bt_delete).performClick();
        TestApp.await(detail::isFinishing);
        assertEquals("Deleted", toast());
        TestApp.await(() -> "Weekly report 29".equals(list.adapter.getItem(0).getContent()));
    }

    @Test
    public void newAndEditedNoticesReachTheServerAndShowInTheList() {
        GroupNoticeListActivity list = list(2);
        list.findViewById(R.id.header_right_tv).performClick();
        GroupNoticeActivity editor = opened(list, GroupNoticeActivity.class);
        ((CheckBox) editor.findViewById(R.id.cb_top)).setChecked(true);
        publish(editor, "Release on Friday");
        TestApp.await(() -> "Release on Friday".equals(list.adapter.getItem(0).getContent()));
        assertEquals(1, list.adapter.getItem(0).getTopStatus());

        row(list, 1).findViewById(R.id.bt_modify).performClick();
        GroupNoticeActivity edit = opened(list, GroupNoticeActivity.class);
        assertEquals("Welcome to the project group", text(edit.getWindow().getDecorView(), R.id.et_content));
        publish(edit, "Welcome, read the rules");
        TestApp.await(() -> "Welcome, read the rules".equals(list.adapter.getItem(1).getContent()));
    }

    private static List<String> admins(GroupSetManagerActivity screen) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = screen.findViewById(R.id.admin_rv);
        ((AdminAdapter) rv.getAdapter()).getData().forEach(member -> names.add(member.getUserNickname()));
        return names;
    }

    private static GroupSetManagerActivity setManager(Activity launcher, int groupRole) {
        GroupSetManagerActivity.start(launcher, "g1", groupRole);
        return opened(launcher, GroupSetManagerActivity.class);
    }

    private static GroupContactActivity pick(GroupSetManagerActivity from, int rowId, int members, int position) {
        // Opens the member picker, waits for the expected number of candidates, picks one row,
        // confirms, and checks RESULT_OK. It returns the picker so its Intent can be passed back
        // as the result.
        from.findViewById(rowId).performClick();
        GroupContactActivity pick = opened(from, GroupContactActivity.class);
        TestApp.await(() -> count(pick) == members);
        row(pick, position).performClick();
        pick.findViewById(R.id.tvRightSubTitle).performClick();
        TestApp.await(pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        return pick;
    }

    /** The members' roles as the server has them, by nickname. */
    private static Map<String, Integer> roles() {
        // Filled from the callback. The wait ends once any role is present, so an empty member
        // list would never end it.
        Map<String, Integer> roles = new TreeMap<>();
        MessageStore.getInstance().queryGroupMembers("g1", new GroupMembersCallback() {
            @Override
            public void onMembers(List<GroupMember> members) {
                members.forEach(member -> roles.put(member.getUserNickname(), member.getRole()));
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        TestApp.await(() -> !roles.isEmpty());
        return roles;
    }

    @Test
    public void adminsAreListedAddedRemovedAndTheOwnerHandsTheGroupOver() {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        GroupSetManagerActivity screen = setManager(launcher, 2);
        TestApp.await(() -> admins(screen).equals(List.of("Bob")));

        // The admin picker offers 2 candidates, and position 0 adds Carol. The result must then be
        // delivered to the screen by hand.
        GroupContactActivity pick = pick(screen, R.id.group_change_admin_layout, 2, 0);
        shadowOf(screen).receiveResult(pick.getIntent(), Activity.RESULT_OK, null);
        TestApp.await(() -> admins(screen).equals(List.of("Bob", "Carol")));

        idle();
        ((RecyclerView) screen.findViewById(R.id.admin_rv)).getChildAt(0).findViewById(R.id.bt_remove).performClick();
        assertEquals(List.of("Carol"), admins(screen));
        TestApp.await(() -> roles().get("Bob") == 0);

        // The transfer picker offers 3 members, and position 2 hands the group to Dave, who then
        // has role 2 while Alice has 0.
        pick(screen, R.id.group_change_master_layout, 3, 2);
        assertEquals(Map.of("Alice", 0, "Bob", 0, "Carol", 1, "Dave", 2), roles());

        // Alice no longer owns the group: the server keeps Carol as admin, and her row comes back.
        idle();
        ((RecyclerView) screen.findViewById(R.id.admin_rv)).getChildAt(0).findViewById(R.id.bt_remove).performClick();
        assertEquals(List.of(), admins(screen));
        TestApp.await(() -> admins(screen).equals(List.of("Carol")));
        assertEquals(Map.of("Alice", 0, "Bob", 0, "Carol", 1, "Dave", 2), roles());
    }

    @Test
    public void onlyAdminsGetTheNoticeControlsAndOnlyTheOwnerTheTransferRow() {
        // With role 0 the add, modify and delete controls are gone from the list, and the detail
        // buttons are INVISIBLE.
        GroupNoticeListActivity member = list(0);
        assertEquals(View.GONE, member.findViewById(R.id.header_right_tv).getVisibility());
        assertEquals(View.GONE, row(member, 0).findViewById(R.id.bt_modify).getVisibility());
        assertEquals(View.GONE, row(member, 0).findViewById(R.id.bt_delete).getVisibility());
        row(member, 0).performClick();
        GroupNoticeDetailActivity detail = opened(member, GroupNoticeDetailActivity.class);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.bt_modify).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.bt_delete).getVisibility());

        Activity launcher = Robolectric.setupActivity(Activity.class);
        // The transfer row is hidden for role 1 and shown for role 2.
        assertEquals(View.GONE, setManager(launcher, 1).findViewById(R.id.group_change_master_layout).getVisibility());
        assertEquals(View.VISIBLE, setManager(launcher, 2).findViewById(R.id.group_change_master_layout).getVisibility());
    }
}
