/*
 * End-to-end tests of the screens after login. The first test logs in with every role, passes
 * through the profile screen into NewMainActivity, and checks the date header and module
 * visibility. It then clicks each entry and checks the intent it starts: screen classes, the
 * ClickEntity extra of the two report forms, web URLs carrying the user's profile, a share
 * chooser, and launches of two external apps made to look installed. The second test uses
 * MainFunctionActivity for hidden modules, the install prompt for missing apps, and a badge that
 * follows open tasks as the test joins them through ask.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.pelmetix.jingwu.qingbao.Activity.*;
import com.pelmetix.jingwu.qingbao.Bean.Common.ClickEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The main function hub after a real login. */
public class MainHubTest extends AppHost {
    /**
     * Entry views whose visibility depends on the user's roles; both tests check them as a group.
     */
    private static final int[] ROLES = {R.id.qunfangModuleLL, R.id.goxunluoLL, R.id.goAttendLL, R.id.yibiaoModuleLL, R.id.goDisputeLL, R.id.longRentTV, R.id.shortTV};

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertShown(Activity a, boolean shown, int... ids) {
        for (int id : ids) {
            View v = a.findViewById(id);
            // Shown requires isShown(), which also needs every ancestor visible. Not shown only
            // needs the view's own visibility to be other than VISIBLE, so a visible child under a
            // hidden parent does not count as hidden.
            assertEquals(shown, shown ? v.isShown() : v.getVisibility() == View.VISIBLE);
        }
    }

    private static void waitForBadge(Activity hub, String badge) throws Exception {
        View v = hub.findViewById(R.id.attendNumTV);
        // A null badge means INVISIBLE, not GONE; otherwise the view must be on screen with
        // exactly that text.
        waitFor(() -> badge == null ? v.getVisibility() == View.INVISIBLE : v.isShown() && badge.equals(text(hub, v.getId())));
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // null when the click started nothing, for example when it showed a dialog instead.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent open(Activity a, int id, Class<?> screen) {
        Intent next = click(a, id);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void install(String pkg) {
        // Registers an activity with a MAIN/LAUNCHER filter, so the package manager returns a
        // launch intent for the package, which Utils.startApp requires.
        var c = new ComponentName(pkg, pkg + ".Main");
        var launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        var pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, launcher);
    }

    @Test
    public void allRolesSeeEveryModuleAndEachEntryOpensItsScreen() throws Exception {
        // Stored before the flow starts; with it set, the step after the profile screen is
        // expected to be NewMainActivity.
        app().getSharedPreferences("play", Context.MODE_PRIVATE).edit().putString("play", "1").commit();
        // The intent returned by login, carrying the response as "user", starts the profile screen
        // as the app would.
        var profile = Robolectric.buildActivity(RegisterPerfectActivity.class, login(ALL_ROLES, "123456")).setup().get();
        profile.findViewById(R.id.bt_next).performClick();
        var main = waitForStart(profile);
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        var hub = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        var now = new Date();
        // Day, month/year and weekday are compared with the same formats computed here; the
        // weekday uses Locale.CHINA.
        assertEquals(new SimpleDateFormat("dd").format(now), text(hub, R.id.todayTV));
        assertEquals(new SimpleDateFormat("MM/yyyy").format(now), text(hub, R.id.yearMonthTv));
        assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(now), text(hub, R.id.weekdayTV));
        assertShown(hub, true, ROLES);
        // The account starts with 22 open tasks (see the loop at the end), and counts above 9 show
        // as "9+".
        waitForBadge(hub, "9+");

        open(hub, R.id.goxunluoLL, Tab_PatrolActivity.class);
        open(hub, R.id.goAttendLL, AttendActivity.class);
        // Both report entries open InputActivity and differ only in the ClickEntity extra: its
        // title and its strTypeGuid query value.
        var recom = (ClickEntity) open(hub, R.id.uploadRecomLL, InputActivity.class).getSerializableExtra("CLICK_ACTION");
        var infor = (ClickEntity) open(hub, R.id.uploadInforLL, InputActivity.class).getSerializableExtra("CLICK_ACTION");
        assertEquals("我提建议", recom.getStrTitle());
        assertTrue(recom.getStrUrl().endsWith("strTypeGuid=6c9f83c2-593b-4c0d-bb8b-74eb0bc787de"));
        assertEquals("我要上报", infor.getStrTitle());
        assertTrue(infor.getStrUrl().endsWith("strTypeGuid=031e3a3e-a233-4df1-b1ba-bddc4f07867d"));
        // The same profile query string is appended to both web entries; fullName arrives
        // percent-encoded.
        String user = "?userName=13800000001&sfCode=110105&fullName=%E5%BC%A0%E4%BC%9F&idCard=110105199001011234"
                + "&plNum=P0001&plCard=110105198001011111&mobile=13800000001";
        assertEquals("https://www.dispute-service.example:9666/mdjfApp" + user,
                open(hub, R.id.goDisputeLL, yibiaoWebveiwActivity.class).getStringExtra("url"));
        assertEquals("http://127.0.0.1:8090/views/h5/yibiao/index.html" + user,
                open(hub, R.id.yibiaoBT, yibiaoWebveiwActivity.class).getStringExtra("url"));

        // The shared text ends with a link whose query is the account and token, in the form
        // UrlManager.getExtraStr builds.
        var chooser = click(hub, R.id.inviteLL);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // createChooser wraps the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "http://127.0.0.1:8090/views/h5/inviteregis/inviteregis.html?strAccount=13800000001&strToken=u1"));

        // Both rental apps are made launchable first, so each click starts the app instead of
        // prompting.
        install("com.ghj.dayrentapp");
        install("tenant.guardts.house");
        assertEquals("com.ghj.dayrentapp", click(hub, R.id.longRentTV).getComponent().getPackageName());
        assertEquals("tenant.guardts.house", click(hub, R.id.shortTV).getComponent().getPackageName());
        hub.findViewById(R.id.finishTV).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void noRoleSeesNoModulesMissingAppsPromptBadgeFollowsOpenTasks() throws Exception {
        // The login stores this user's session, so the hub built afterwards without an intent
        // reflects a user with no roles.
        login(NO_ROLE, "123456");
        Activity hub = Robolectric.buildActivity(MainFunctionActivity.class).setup().get();
        assertShown(hub, false, ROLES);

        login(ALL_ROLES, "123456");
        // The controller is kept so the hub can be paused and resumed later to refresh the badge.
        var controller = Robolectric.buildActivity(MainFunctionActivity.class).setup();
        hub = controller.get();
        int[] rents = {R.id.longRentTV, R.id.shortTV};
        String[] sites = {"http://203.0.113.10:8022/dailyrentconsole/appstore/dayrentapp.apk", "http://www.tenant-app.example/share.html"};
        for (int i = 0; i < 2; i++) {
            // The app is not installed here, so the click starts nothing and shows the prompt
            // instead.
            assertNull(click(hub, rents[i]));
            var prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否需要跳转到安装应用界面", shadowOf(prompt).getMessage().toString());
            // Confirming opens that app's download page as an ACTION_VIEW intent, in the same
            // order as rents.
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            var view = waitForStart(hub);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(sites[i], view.getDataString());
        }

        waitForBadge(hub, "9+");
        // Each join through ask removes one open task: from 22, 13 joins leave 9, shown as "9",
        // and all 22 leave none, which hides the badge.
        for (int i = 1; i <= 22; i++) {
            ask("android/task/joinTask.do", "strAccount", ALL_ROLES, "strTaskGuid", String.format("t%02d", i));
            if (i == 13 || i == 22) {
                // Pause then resume makes the hub count again, since the badge is checked only
                // after it.
                controller.pause().resume();
                waitForBadge(hub, i == 13 ? "9" : null);
            }
        }
    }
}
