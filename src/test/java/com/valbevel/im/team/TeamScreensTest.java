/*
 * Walks the team screens end to end against the HTTP backend at TestApp.backend.url(): the home
 * list, create, detail and members screens. Each screen is started by the one before it and built
 * from the intent that screen recorded. opened checks and runs a started screen, and returned and
 * back hand a finished screen's result to its starter. TestApp.await polls until responses land,
 * while row, popup and toast lookups idle the main looper first. The counts follow the seed and a
 * first page of 25: 26 teams and 33 Sales members.
 */
package com.valbevel.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.valbevel.base.http.model.LoginModel;
import com.valbevel.base.http.api.TeamMemberListApi.TeamMemberListResult.RecordsBean;
import com.valbevel.im.team.adapter.AcTeamMemberRvAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import cn.valbevel.im.R;
import cn.valbevel.im.TestApp;
import unnamed.HttpHelper;
import unnamed.UserSettings;

/** The team screens against the backend stand-in (seed: u1 owns Sales with 33 members, Support and 24 more). */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {
    /**
     * Advances the main looper by one second of virtual time, so posted and delayed UI work such
     * as refresh animations completes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the latest toast's text from its android.R.id.message view.
        return text(ShadowToast.getLatestToast().getView(), android.R.id.message);
    }

    private static String clip(Activity activity) {
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static int count(Activity activity) {
        // Counts adapter items rather than laid-out rows, so the count reflects loaded data before
        // any layout.
        return ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    private static View row(Activity activity, int position) {
        idle();
        return ((RecyclerView) activity.findViewById(R.id.rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static SmartRefreshLayout srl(Activity activity) {
        return activity.findViewById(R.id.srl);
    }

    private static View popup(Activity activity, int id) {
        idle();
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** The screen that the given one started last, running. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The class name is checked first, so a wrong start fails here with a clear message rather
        // than as a cast error.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returned(Activity screen, Activity to) {
        assertTrue(screen.isFinishing());
        // receiveResult matches the finished screen's intent to the request that started it, then
        // delivers that screen's result code and data to the starter.
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void back(androidx.activity.ComponentActivity screen, Activity to) {
        // Back goes through the dispatcher, so the screen's registered back handling runs and
        // finishes it with a result.
        screen.getOnBackPressedDispatcher().onBackPressed();
        returned(screen, to);
    }

    private static TeamHomeActivity home() {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        TeamHomeActivity.start(launcher);
        TeamHomeActivity home = opened(launcher, TeamHomeActivity.class);
        // The first page holds 25 of the 26 teams.
        TestApp.await(() -> count(home) == 25);
        return home;
    }

    @Test
    public void homeShowsInviteCountsPagesTeamsAndCopiesTheInviteCode() {
        TeamHomeActivity home = home();
        // The stats come in their own request, which may answer after the list.
        TestApp.await(() -> !text(home.getWindow().getDecorView(), R.id.tvToday).isEmpty());
        // Today and yesterday both read 2 from the seed.
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.tvToday));
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.tvYesterday));
        assertTrue(Integer.parseInt(text(home.getWindow().getDecorView(), R.id.tvMonth)) >= 2);
        // Only row 0 shows the info group; after Support is made the default, it moves to row 0
        // together with that group.
        assertEquals("Sales(33)", text(row(home, 0), R.id.tvName));
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.llInfoGroup).getVisibility());
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.llInfoGroup).getVisibility());

        row(home, 0).findViewById(R.id.btCopyInviteCode).performClick();
        assertEquals("SALES1", clip(home));
        assertEquals("Copied", toast());

        // The load-more adds the 26th team, after which no page is left and a further load-more is
        // refused. A refresh then cuts the list back to 25 and allows loading more again.
        assertTrue(srl(home).autoLoadMore());
        TestApp.await(() -> count(home) == 26);
        idle();
        // The idle before each auto call lets the previous finish settle, so that call sees a
        // layout at rest.
        assertFalse(srl(home).autoLoadMore());
        assertTrue(srl(home).autoRefresh());
        TestApp.await(() -> count(home) == 25);
        idle();
        assertTrue(srl(home).autoLoadMore());

        // Row 1 is Support, and opening it passes teamId t2.
        row(home, 1).performClick();
        assertEquals("t2", opened(home, TeamDetailActivity.class).getIntent().getStringExtra("teamId"));
    }

    @Test
    public void createdTeamJoinsTheList() {
        TeamHomeActivity home = home();
        // The title bar's right action opens team creation.
        home.findViewById(R.id.tvRightSubTitle).performClick();
        TeamCreateActivity create = opened(home, TeamCreateActivity.class);
        ((EditText) create.findViewById(R.id.etName)).setText("Ops");
        create.findViewById(R.id.btCreate).performClick();
        // Creating finishes the screen with updateInfo true; once that result reaches home, home
        // reloads and Ops appears at position 1.
        TestApp.await(create::isFinishing);
        assertTrue(shadowOf(create).getResultIntent().getBooleanExtra("updateInfo", false));
        returned(create, home);
        TestApp.await(() -> "Ops".equals(home.adapter.getItem(1).getTeamName()));
    }

    private static void rename(Activity detail, String name) {
        // Opens the rename dialog, types the name and confirms; popup idles first so the dialog's
        // views exist before they are looked up.
        detail.findViewById(R.id.btModifyName).performClick();
        ((EditText) popup(detail, R.id.etName)).setText(name);
        popup(detail, R.id.tvConfirm).performClick();
    }

    @Test
    public void detailShowsTheTeamRenamesItMakesItDefaultAndSavesTheQrCode() {
        TeamHomeActivity home = home();
        row(home, 1).performClick();
        TeamDetailActivity detail = opened(home, TeamDetailActivity.class);
        ImageView qr = detail.findViewById(R.id.ivQr);
        // The QR image serves as the sign that the detail has loaded before its texts are read.
        TestApp.await(() -> qr.getDrawable() != null);
        View page = detail.getWindow().getDecorView();
        assertEquals("Support", text(page, R.id.tvName));
        assertEquals("1", text(page, R.id.tvTotalPeople));
        // The download link is the backend URL's register path with code, server and userName
        // query values, and the copy buttons put the link and the code on the clipboard.
        String url = TestApp.backend.url() + "register?code=SUPPT2&server=1380000****&userName=Alice";
        assertEquals(url, text(page, R.id.tvDownloadUrl));
        detail.findViewById(R.id.btCopyDownloadUrl).performClick();
        assertEquals(url, clip(detail));
        detail.findViewById(R.id.btCopyInviteCode).performClick();
        assertEquals("SUPPT2", clip(detail));

        // An empty name ends in the toast, and the shown name stays Support.
        rename(detail, "");
        TestApp.await(() -> toast().equals("teamName is required"));
        assertEquals("Support", text(page, R.id.tvName));
        rename(detail, "Help desk");
        TestApp.await(() -> text(page, R.id.tvName).equals("Help desk"));
        // Set-top makes Support the default team.
        detail.findViewById(R.id.btSetTop).performClick();
        TestApp.await(() -> toast().equals("Set as the default team"));

        // A long press on the QR image opens a menu whose tv_text item saves the image to the
        // album.
        qr.performLongClick();
        popup(detail, R.id.tv_text).performClick();
        assertEquals("Saved to the album", toast());

        // Going back reports the changes, so home reloads with Help desk first and carrying the
        // info group.
        back(detail, home);
        TestApp.await(() -> home.adapter.getItem(0).getTeamName().equals("Help desk"));
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.llInfoGroup).getVisibility());
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.llInfoGroup).getVisibility());
    }

    /** The link's values are encoded, so a nickname with spaces, an ampersand or other letters keeps whole. */
    @Test
    public void theInviteLinkEncodesTheNickname() {
        // Sets this login before home opens, so the detail link carries a nickname with ë, spaces
        // and an ampersand.
        UserSettings.getInstance().setLoginModel(new LoginModel("u1", "Zo\u00eb & Al", "", "13800001111"));
        TeamHomeActivity home = home();
        row(home, 1).performClick();
        TeamDetailActivity detail = opened(home, TeamDetailActivity.class);
        TestApp.await(() -> ((ImageView) detail.findViewById(R.id.ivQr)).getDrawable() != null);
        // ë becomes its UTF-8 bytes %C3%AB, each space becomes %20 and & becomes %26, so the
        // ampersand cannot start a new query parameter.
        assertEquals(TestApp.backend.url() + "register?code=SUPPT2&server=1380000****&userName=Zo%C3%AB%20%26%20Al",
                text(detail.getWindow().getDecorView(), R.id.tvDownloadUrl));
    }

    /** A load-more that fails keeps the page, so the next one asks for the same page again. */
    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        TeamHomeActivity home = home();
        row(home, 0).performClick();
        TeamDetailActivity detail = opened(home, TeamDetailActivity.class);
        detail.findViewById(R.id.areaCardTotalPeople).performClick();
        TeamMemberActivity members = opened(detail, TeamMemberActivity.class);
        TestApp.await(() -> count(members) == 25);
        for (Activity screen : new Activity[]{members, home}) {
            // Pointing HttpHelper under down/ makes the next page request fail; the base URL is
            // restored only after the layout is back to None.
            HttpHelper.init(TestApp.backend.url() + "down/");
            assertTrue(srl(screen).autoLoadMore());
            TestApp.await(() -> {
                // The looper is idled inside the poll so the failed load's finish animation can
                // end while the test waits.
                idle();
                return srl(screen).getState() == RefreshState.None;
            });
            HttpHelper.init(TestApp.backend.url());
            assertTrue(srl(screen).autoLoadMore());
            TestApp.await(() -> count(screen) > 25);
        }
        // 33 members is 25 plus the 8 of page two, and 26 teams is 25 plus one, so each retry
        // fetched the second page rather than a later, empty one.
        assertEquals(33, count(members));
        assertEquals(26, count(home));
    }

    @Test
    public void membersPageWithJoinAndOnlineTextsAndAKickIsReported() {
        TeamHomeActivity home = home();
        row(home, 0).performClick();
        TeamDetailActivity detail = opened(home, TeamDetailActivity.class);
        // The Sales detail reads 33 once it has loaded.
        TestApp.await(() -> text(detail.getWindow().getDecorView(), R.id.tvTotalPeople).equals("33"));
        detail.findViewById(R.id.areaCardTotalPeople).performClick();
        TeamMemberActivity members = opened(detail, TeamMemberActivity.class);
        TestApp.await(() -> count(members) == 25);
        // The rows show today's join date and last-online texts from the seed: online, 1 h ago,
        // and "-" as for a missing or negative time.
        assertEquals("Bob", text(row(members, 0), R.id.tvName));
        assertTrue(text(row(members, 0), R.id.tvJoinTime).startsWith("Joined: " + LocalDate.now()));
        assertEquals("Last online: online", text(row(members, 0), R.id.tvLastOnlineTime));
        assertEquals("Last online: 1 h ago", text(row(members, 1), R.id.tvLastOnlineTime));
        assertEquals("Last online: -", text(row(members, 2), R.id.tvLastOnlineTime));
        // The load-more brings the other 8 members, after which no page is left and a further
        // load-more is refused.
        assertTrue(srl(members).autoLoadMore());
        TestApp.await(() -> count(members) == 33);
        idle();
        assertFalse(srl(members).autoLoadMore());

        // Once confirmed, kicking Bob reloads from the first page, so the list holds 25 again with
        // Carol first.
        row(members, 0).findViewById(R.id.btnKick).performClick();
        popup(members, R.id.tvConfirm).performClick();
        TestApp.await(() -> count(members) == 25 && text(row(members, 0), R.id.tvName).equals("Carol"));
        assertEquals("Done", toast());
        // Going back reports the kick, so the detail reloads and drops its total to 32.
        back(members, detail);
        TestApp.await(() -> text(detail.getWindow().getDecorView(), R.id.tvTotalPeople).equals("32"));
    }

    @Test
    public void lastOnlineTextByTimeSinceOffline() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        // The adapter is bound directly, without any layout, to read its text for each
        // latestOfflineTime case.
        AcTeamMemberRvAdapter adapter = new AcTeamMemberRvAdapter();
        rv.setAdapter(adapter);
        long now = System.currentTimeMillis();
        long minute = 60_000L;
        // null and -1 give "-" and 0 means online; any other time is measured back from now. 30 s
        // shows as 1 min, 90 min as 1 h, 25 h as 1 days and 31 days as long ago.
        Object[][] cases = {{null, "-"}, {-1L, "-"}, {0L, "online"}, {now - 30_000, "1 min ago"},
                {now - 59 * minute, "59 min ago"}, {now - 90 * minute, "1 h ago"}, {now - 23 * 60 * minute, "23 h ago"},
                {now - 25 * 60 * minute, "1 days ago"}, {now - 29 * 1440 * minute, "29 days ago"}, {now - 31 * 1440 * minute, "long ago"}};
        for (Object[] c : cases) {
            // String concatenation turns a null c[0] into the JSON literal null, which leaves
            // latestOfflineTime unset.
            adapter.setList(List.of(new Gson().fromJson("{\"latestOfflineTime\":" + c[0] + "}", RecordsBean.class)));
            // A fresh holder per case keeps the previous bind's text from carrying over.
            BaseViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(0));
            adapter.bindViewHolder(holder, 0);
            assertEquals("Last online: " + c[1], text(holder.itemView, R.id.tvLastOnlineTime));
        }
    }
}
