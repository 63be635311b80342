/*
 * Drives DisplayPatrolActivity under Robolectric for task t01 and checks its map, timer and
 * buttons. Each test logs in as ALL_ROLES, joins t01 and grants location permission. It then opens
 * the patrol from the state button of the first row in Tab_PatrolActivity and replays the intent
 * that button started. Fixes go in through the shadow LocationManager. Polylines are read by
 * reflection and markers through the map, and both are formatted like f so they can be compared
 * with points from queryTrack.do. One test records a patrol live; the other creates a track by
 * request and reopens it.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.*;
import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.amap.api.interfaces.IPolyline;
import com.amap.api.maps2d.*;
import com.amap.api.maps2d.model.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmetix.jingwu.qingbao.Activity.*;
import com.pelmetix.jingwu.qingbao.Bean.Common.ClickEntity;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** Walking a patrol in DisplayPatrolActivity, opened from a My patrols row, against the stand-in. */
public class WalkPatrolTest extends AppHost {

    private static ShadowLocationManager lm() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    private static AMap map(DisplayPatrolActivity a) {
        return ((MapView) a.findViewById(R.id.mv_patrol)).getMap();
    }

    /**
     * Rounds to three decimals so values that went through strings and doubles still match, e.g.
     * 39.91, 116.41 gives "39.910,116.410".
     */
    private static String f(LatLng p) {
        return String.format("%.3f,%.3f", p.latitude, p.longitude);
    }

    /**
     * Gives one entry per on-screen marker. With ids true each entry is prefixed by the marker id,
     * so a marker redrawn at the same spot still reads as a change.
     */
    private static List<String> markers(DisplayPatrolActivity a, boolean ids) {
        List<String> out = new ArrayList<>();
        for (Marker m : map(a).getMapScreenMarkers()) out.add((ids ? m.getId() : "") + f(m.getPosition()));
        return out;
    }

    /**
     * Follows the declared fields a, a, f and c in turn from the AMap to its overlay list.
     * getDeclaredField sees only each runtime class's own fields, so any other internal layout of
     * the map library throws NoSuchFieldException here.
     */
    private static List<String> lines(DisplayPatrolActivity a) throws Exception {
        Object o = map(a);
        for (String n : new String[]{"a", "a", "f", "c"}) {
            Field x = o.getClass().getDeclaredField(n);
            x.setAccessible(true);
            o = x.get(o);
        }
        List<String> out = new ArrayList<>();
        for (Object d : (List<?>) o) {
            if (d instanceof IPolyline) {
                List<String> pts = new ArrayList<>();
                for (LatLng p : ((IPolyline) d).getPoints()) pts.add(f(p));
                out.add(pts.toString());
            }
        }
        return out;
    }

    private static String text(DisplayPatrolActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pushes a fix at most 100 times, until the markers differ from their state on entry. For a
     * repeated spot (moves false) the change shows only as a new marker id. If no change comes,
     * the loop just ends and the later assertions fail instead.
     */
    private static void fix(DisplayPatrolActivity a, double lat, double lng, boolean moves) throws Exception {
        List<String> before = markers(a, !moves);
        for (int i = 0; i < 100 && before.equals(markers(a, !moves)); i++) {
            // Advances the paused main looper's clock by a second before each fix, so
            // elapsedRealtimeNanos, which reads that clock, grows from one fix to the next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            lm().simulateLocation(l);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the resultData.data array that queryTrack.do gives for ALL_ROLES on t01, i.e. the
     * track's recorded points.
     */
    private static JSONArray track() throws Exception {
        return JSON.parseObject(ask("android/track/queryTrack.do", "strAccount", ALL_ROLES, "strTaskGuid", "t01"))
                .getJSONObject("resultData").getJSONArray("data");
    }

    private static String pt(JSONArray t, int i) {
        return f(new LatLng(t.getJSONObject(i).getDoubleValue("strLatitude"), t.getJSONObject(i).getDoubleValue("strLongitude")));
    }

    private static void joinT01() throws Exception {
        login(ALL_ROLES, "123456");
        ask("android/task/joinTask.do", "strAccount", ALL_ROLES, "strTaskGuid", "t01");
        shadowOf((Application) app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    /**
     * Adapter index 1 is taken as the first task row, past the list's header view; the wait makes
     * sure such a row exists. btnStr carries the row's state: "已签到" right after joining, "巡逻中"
     * with an open track and "已巡逻" once it has ended.
     */
    private static ActivityController<DisplayPatrolActivity> openFromMyPatrols(String state) throws Exception {
        ActivityController<Tab_PatrolActivity> c = Robolectric.buildActivity(Tab_PatrolActivity.class).setup();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.lv_patrol)).getRefreshableView();
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_item_state).performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        c.destroy();
        assertEquals(state, i.getStringExtra("btnStr"));
        return Robolectric.buildActivity(DisplayPatrolActivity.class, i).setup();
    }

    @Test
    public void startWalkReportAndStopAPatrol() throws Exception {
        joinT01();
        ActivityController<DisplayPatrolActivity> c = openFromMyPatrols("已签到");
        DisplayPatrolActivity a = c.get();
        assertFalse(a.findViewById(R.id.title_right).isShown());
        a.findViewById(R.id.ll_patrol).performClick();
        waitFor(() -> "00:00:01".equals(text(a, R.id.tv_patrol_time)));
        assertEquals("结束巡逻", text(a, R.id.tv_patrol));
        assertEquals("上报情况", text(a, R.id.title_right));
        fix(a, 39.90, 116.40, true);
        fix(a, 39.91, 116.41, true);
        // Same spot as the fix before, so markers are compared by id. The track still holds
        // exactly three points, so a repeated fix adds none.
        fix(a, 39.91, 116.41, false);
        fix(a, 39.92, 116.42, true);
        waitFor(() -> track().size() >= 3);
        JSONArray t = track();
        assertEquals(3, t.size());
        // Each new spot adds a two-point polyline from the previous one, so three points give two
        // segments, while a single marker is left on pt(t, 0).
        assertEquals(List.of("[" + pt(t, 2) + ", " + pt(t, 1) + "]", "[" + pt(t, 1) + ", " + pt(t, 0) + "]"), lines(a));
        assertEquals("[" + pt(t, 0) + "]", markers(a, false).toString());

        a.findViewById(R.id.title_right).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("android/form/queryFormFieldInfo.do?strTaskGuid=t01&strTypeGuid=qf01_xxy",
                ((ClickEntity) report.getSerializableExtra("CLICK_ACTION")).getStrUrl());

        // The positive button of the end prompt keeps the patrol going and the activity open. The
        // negative button ends it with a "巡逻结束" toast and finishes the activity.
        a.findViewById(R.id.ll_patrol).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("巡逻结束提示", shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing() || a.isFinishing());
        a.findViewById(R.id.ll_patrol).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForToast("巡逻结束");
        assertTrue(a.isFinishing());
        c.destroy();
        openFromMyPatrols("已巡逻").destroy();
    }

    @Test
    public void reopenRestoresTheTrackAndBackAsksFirst() throws Exception {
        // Opens a track and adds two points by request alone, so the row reads "巡逻中" before the
        // activity has recorded anything.
        joinT01();
        String g = JSON.parseObject(ask("android/track/startTrack.do", "strAccount", ALL_ROLES, "strTaskGuid", "t01"))
                .getJSONObject("resultData").getString("strTrackGuid");
        for (String p : new String[]{"39.9", "39.91"}) {
            ask("android/track/addTrackPoint.do", "strAccount", ALL_ROLES, "strTaskGuid", "t01", "strTrackGuid", g,
                    "strLatitude", p, "strLongitude", "116.4", "strAddress", "");
        }
        // Lets a second of real time pass after the track starts, so the restored patrol time is
        // already above zero.
        Thread.sleep(1000);
        // With GPS off the activity raises the "定位提示" prompt and gets no live fix, so the map
        // holds only the stored points.
        lm().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<DisplayPatrolActivity> c = openFromMyPatrols("巡逻中");
        DisplayPatrolActivity a = c.get();
        assertEquals("定位提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        String history = "[39.910,116.400, 39.900,116.400]";
        waitFor(() -> lines(a).size() == 1 && !"00:00:00".equals(text(a, R.id.tv_patrol_time)));
        // Plain string order works because both sides are zero-padded HH:MM:SS of equal width,
        // e.g. "00:00:03" sorts after "00:00:02".
        assertTrue(text(a, R.id.tv_patrol_time).compareTo("00:00:02") >= 0);
        assertEquals(history, lines(a).get(0));
        assertEquals(history, markers(a, false).toString());
        assertEquals("结束巡逻", text(a, R.id.tv_patrol));
        assertTrue(a.findViewById(R.id.title_right).isShown());
        // Leaving a running patrol asks first, through a custom dialog; only patrol_confirm
        // finishes the activity.
        a.findViewById(R.id.title_back).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing() && !a.isFinishing());
        leave.findViewById(R.id.patrol_confirm).performClick();
        assertTrue(a.isFinishing());
        c.destroy();

        // Once the track is ended, reopening shows the same history and hides the start/stop
        // control ll_patrol.
        ask("android/track/endTrack.do", "strAccount", ALL_ROLES, "strTaskGuid", "t01", "strTrackGuid", g);
        c = openFromMyPatrols("已巡逻");
        DisplayPatrolActivity done = c.get();
        waitFor(() -> lines(done).size() == 1);
        assertEquals(history, lines(done).get(0));
        assertEquals(history, markers(done, false).toString());
        assertEquals(View.GONE, done.findViewById(R.id.ll_patrol).getVisibility());
        c.destroy();
    }
}
