/*
 * Tests the patrol task screens: the open-task list in AttendActivity, the user's own list in
 * Tab_PatrolActivity, and AttendDetailActivity, all served by BackendServer. Helpers count the
 * data rows of a PullToRefreshListView and map adapter positions to beans and row views. They
 * simulate pull-down and pull-up gestures with synthetic touch events and seed server state
 * through ask() calls to the join and track endpoints. The tests rely on pages of 20 rows and on
 * tasks t01 to t22. Joining and tracking change which rows appear, which state label each row
 * shows, and whether the open-task entry is enabled.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmetix.jingwu.qingbao.Activity.*;
import com.pelmetix.jingwu.qingbao.Bean.Common.GroupDefenseBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.BackendServer;
import fi.iki.elonen.NanoHTTPD;

/** My patrols, open tasks and task detail against the stand-in. */
public class PatrolListTest extends AppHost {

    private static PullToRefreshListView list(Activity a, int id) {
        return (PullToRefreshListView) a.findViewById(id);
    }

    /**
     * The ListView count includes the headers and footers that the pull-to-refresh widget adds, so
     * both are subtracted to get only data rows. Because of the header, adapter position 1 is the
     * first data row (t01 in the open-task list).
     */
    private static int rows(PullToRefreshListView l) {
        ListView v = l.getRefreshableView();
        return v.getCount() - v.getHeaderViewsCount() - v.getFooterViewsCount();
    }

    /**
     * The lists fill from asynchronous responses, so the row count is awaited rather than read
     * once.
     */
    private static void waitRows(PullToRefreshListView l, int n) throws Exception {
        waitFor(() -> rows(l) == n);
    }

    private static GroupDefenseBean bean(PullToRefreshListView l, int position) {
        return (GroupDefenseBean) l.getRefreshableView().getItemAtPosition(position);
    }

    /**
     * A ListView only has child views for visible rows, so the adapter position is shifted by the
     * first visible position to get the child index; a row scrolled out of view gives null.
     */
    private static View row(PullToRefreshListView l, int position) {
        ListView v = l.getRefreshableView();
        return v.getChildAt(position - v.getFirstVisiblePosition());
    }

    /**
     * down true pulls from the top to refresh; false pulls from the bottom to load the next page.
     * Selecting position 0 or count-2 first scrolls the list to the matching end, and the 100 ms
     * idle lets that layout settle before the gesture starts.
     */
    private static void pull(PullToRefreshListView l, boolean down) {
        ListView v = l.getRefreshableView();
        v.setSelection(down ? 0 : v.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int h = l.getHeight();
        // The gesture runs between 10 px from one edge and 10 px from the other. For example, with
        // a height of 500 a pull-up goes from y=490 to y=10.
        float from = down ? 10 : h - 10, to = down ? h - 10 : 10;
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        // Twenty MOVE events 10 ms apart cover the distance linearly (steps of 24 px for a height
        // of 500), and the UP comes at 220 ms. The 2 s idle afterwards lets the release animation
        // and the refresh listener run.
        for (int i = 1; i <= 20; i++) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 20, 0));
        }
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A pull-up while the backend is down, then one while offline: each ends, and the page is asked again. */
    private static void failedPullsUp(PullToRefreshListView l) throws Exception {
        // Stopping the shared server makes the first pull-up's request fail. The finally block
        // restarts the same instance even if the wait times out, so later steps and tests can
        // still reach it.
        BackendServer server = BackendServer.startOnce();
        server.stop();
        try {
            pull(l, false);
            // A failed request must still end the refreshing state; otherwise the list would stay
            // stuck loading.
            waitFor(() -> !l.isRefreshing());
        } finally {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        // The second failure mode is having no active network. The current NetworkInfo is saved,
        // cleared for one pull, then restored.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(l, false);
        shadowOf(cm).setActiveNetworkInfo(on);
        // No wait is used here: with no network, the refresh must already have ended within the
        // pull's own 2 s idle.
        assertFalse(l.isRefreshing());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the tasks this account has joined (isJoin=1). A page size of 99 returns them all in
     * one page.
     */
    private static JSONArray joined() throws Exception {
        String r = ask("android/task/queryTaskList.do", "strAccount", ALL_ROLES, "isJoin", "1", "intPageSize", "99");
        return JSON.parseObject(r).getJSONObject("resultData").getJSONArray("data");
    }

    private static String join(String task) throws Exception {
        return ask("android/task/joinTask.do", "strAccount", ALL_ROLES, "strTaskGuid", task);
    }

    /**
     * Starts tracking the task and returns its strTrackGuid, which endTrack needs to close that
     * track.
     */
    private static String track(String task) throws Exception {
        String r = ask("android/track/startTrack.do", "strAccount", ALL_ROLES, "strTaskGuid", task);
        return JSON.parseObject(r).getJSONObject("resultData").getString("strTrackGuid");
    }

    @Test
    public void openTasksPageOpenTheDetailAndJoinFromTheRow() throws Exception {
        // Only the login call matters here; its returned intent is not used, and the activity is
        // built without it.
        login(ALL_ROLES, "123456");
        AttendActivity a = Robolectric.buildActivity(AttendActivity.class).setup().get();
        PullToRefreshListView l = list(a, R.id.lv_attend);
        waitRows(l, 20);
        // Position 1 is the first data row, so the detail intent must carry t01 and isFlag true.
        l.getRefreshableView().performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AttendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isFlag", false));
        assertEquals("t01", ((GroupDefenseBean) detail.getSerializableExtra("defenseBean")).getStrGuid());
        // Two failed pull-ups come before the real one, so the next page must still be requested
        // afterwards. It adds t21 and t22, for 22 rows with t22 at position 22.
        failedPullsUp(l);
        pull(l, false);
        waitRows(l, 22);
        assertEquals("t22", bean(l, 22).getStrGuid());
        // A further pull-up finds no more data: it shows the no-more-data toast and the row count
        // stays at 22.
        pull(l, false);
        waitForToast("没有数据了");
        assertEquals(22, rows(l));
        // findViewById on the ListView returns the first join button in its hierarchy. The title
        // is read from that button's parent row so it can be matched against the joined task.
        View button = l.getRefreshableView().findViewById(R.id.bt_item_attend);
        String title = text((View) button.getParent(), R.id.tv_item_title);
        button.performClick();
        waitFor(a::isFinishing);
        // Joining from the row must leave exactly one joined task, and its title must match that
        // row's title.
        JSONArray mine = joined();
        assertEquals(1, mine.size());
        assertEquals(title, mine.getJSONObject(0).getString("strTitle"));
    }

    @Test
    public void detailShowsTheTaskJoinsItOnceAndItIsThenMine() throws Exception {
        login(ALL_ROLES, "123456");
        AttendActivity a = Robolectric.buildActivity(AttendActivity.class).setup().get();
        waitRows(list(a, R.id.lv_attend), 20);
        // Position 2 selects t02, whose stored fields are checked on the detail screen.
        list(a, R.id.lv_attend).getRefreshableView().performItemClick(null, 2, 2);
        Intent intent = shadowOf(a).getNextStartedActivity();
        AttendDetailActivity d = Robolectric.buildActivity(AttendDetailActivity.class, intent).setup().get();
        // The seven detail fields are joined with "|" so that a single assertion checks every
        // label and value in order.
        String shown = "";
        for (int id : new int[]{R.id.tv_attend_detail_title, R.id.tv_attend_detail_content, R.id.tv_attend_detail_address,
                R.id.tv_attend_detail_start, R.id.tv_attend_detail_end, R.id.tv_attend_detail_name, R.id.tv_attend_detail_time}) {
            shown += text(d.getWindow().getDecorView(), id) + "|";
        }
        assertEquals("标题  巡逻任务2|内容  社区治安巡逻|地点  东街2号|开始时间  2024-06-02 08:00|结束时间  2024-06-02 12:00|发布人  王勇|发布时间  2024-06-02 07:00|", shown);
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_attend_detail).getVisibility());
        d.findViewById(R.id.bt_attend_detail).performClick();
        waitForToast("参与成功");
        // A successful join shows the success toast and finishes the detail screen.
        assertTrue(d.isFinishing());
        Tab_PatrolActivity mine = Robolectric.buildActivity(Tab_PatrolActivity.class).setup().get();
        PullToRefreshListView l = list(mine, R.id.lv_patrol);
        // The user's list now holds only t02, showing the label for a task that is joined but not
        // yet started.
        waitRows(l, 1);
        assertEquals("t02", bean(l, 1).getStrGuid());
        assertEquals("已签到", text(row(l, 1), R.id.bt_item_state));
        // A second detail screen built from the same intent tries to join again. It gets the
        // already-joined toast, stays open, and the server still lists only one joined task.
        AttendDetailActivity again = Robolectric.buildActivity(AttendDetailActivity.class, intent).setup().get();
        again.findViewById(R.id.bt_attend_detail).performClick();
        waitForToast("已参与该任务");
        assertFalse(again.isFinishing());
        assertEquals(1, joined().size());
    }

    @Test
    public void myPatrolsRefreshStatesPageAndOpenTheirScreens() throws Exception {
        login(ALL_ROLES, "123456");
        Tab_PatrolActivity t = Robolectric.buildActivity(Tab_PatrolActivity.class).setup().get();
        PullToRefreshListView l = list(t, R.id.lv_patrol);
        TextView badge = t.findViewById(R.id.tv_attend_count);
        View entry = t.findViewById(R.id.ll_attend);
        // The badge is awaited until it shows this text, and the list must then be empty because
        // nothing is joined yet.
        waitFor(() -> "···".equals(badge.getText().toString()));
        assertEquals(0, rows(l));
        entry.performClick();
        assertEquals(AttendActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        // String.format with %02d gives t01 to t21. That is 21 joined tasks: 20 on the first page
        // and 1 on the second.
        for (int i = 1; i <= 21; i++) {
            join(String.format("t%02d", i));
        }
        // t01 is only started, t02 is started and then ended, and the rest are only joined. These
        // give the three different labels on rows 1 to 3.
        track("t01");
        ask("android/track/endTrack.do", "strAccount", ALL_ROLES, "strTaskGuid", "t02", "strTrackGuid", track("t02"));
        pull(l, true);
        waitRows(l, 20);
        // With 21 of the 22 tasks joined, the badge shows 1 and the open-task entry stays enabled.
        assertEquals("1", badge.getText().toString());
        assertTrue(entry.isEnabled());
        assertEquals("巡逻中|已巡逻|已签到", text(row(l, 1), R.id.bt_item_state) + "|"
                + text(row(l, 2), R.id.bt_item_state) + "|" + text(row(l, 3), R.id.bt_item_state));
        // The state button of the t02 row opens DisplayPatrolActivity and passes that row's label
        // and bean.
        row(l, 2).findViewById(R.id.bt_item_state).performClick();
        Intent patrol = shadowOf(t).getNextStartedActivity();
        assertEquals(DisplayPatrolActivity.class.getName(), patrol.getComponent().getClassName());
        assertEquals("已巡逻", patrol.getStringExtra("btnStr"));
        assertEquals("t02", ((GroupDefenseBean) patrol.getSerializableExtra("defenseBean")).getStrGuid());
        l.getRefreshableView().performItemClick(row(l, 1), 1, 1);
        AttendDetailActivity d = Robolectric.buildActivity(AttendDetailActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        assertEquals("标题  巡逻任务1", text(d.getWindow().getDecorView(), R.id.tv_attend_detail_title));
        // For a task that is already joined, the detail screen's join button is not shown.
        assertNotEquals(View.VISIBLE, d.findViewById(R.id.bt_attend_detail).getVisibility());
        // Paging must recover after both failure modes, giving 21 rows with t21 at position 21,
        // then the no-more-data toast.
        failedPullsUp(l);
        pull(l, false);
        waitRows(l, 21);
        assertEquals("t21", bean(l, 21).getStrGuid());
        pull(l, false);
        waitForToast("没有数据了");
        assertEquals(21, rows(l));
        // Joining t22 leaves no open task. A refresh then disables the entry and hides the badge's
        // container, and the list drops back to its first page of 20 rows.
        join("t22");
        pull(l, true);
        waitFor(() -> !entry.isEnabled());
        assertEquals(View.INVISIBLE, ((View) badge.getParent()).getVisibility());
        assertEquals(20, rows(l));
        // After reset() is called on the shared server, a refresh must re-enable the entry and
        // show the badge container again.
        BackendServer.startOnce().reset();
        pull(l, true);
        waitFor(entry::isEnabled);
        assertEquals(View.VISIBLE, ((View) badge.getParent()).getVisibility());
    }
}
