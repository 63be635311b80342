/*
 * Tests creating reports in InputActivity and editing them in Modify_InputActivity against
 * BackendServer. The Media provider serves the paths in the static images list to the album
 * picker. Each test instance counts RefreshFragmentMessage events through EventBus; logIn()
 * registers it before each test and unregister() removes it afterwards. saved() creates a stored
 * report through the form endpoints, report() reads it back, and edit() opens it for editing once
 * loading is done. form() flattens the visible form into one "|"-joined string so that before and
 * after states can be compared.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import com.pelmetix.jingwu.qingbao.Activity.*;
import com.pelmetix.jingwu.qingbao.Bean.Common.ClickEntity;
import com.pelmetix.jingwu.qingbao.CustomView.*;
import com.pelmetix.jingwu.qingbao.MessageEvent.RefreshFragmentMessage;
import com.pelmetix.jingwu.qingbao.MessageEvent.UpdateViewMessage;
import com.yanzhenjie.permission.PermissionActivity;

import org.greenrobot.eventbus.*;
import org.json.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import backend.BackendServer;
import fi.iki.elonen.NanoHTTPD;

/** New and edited reports through InputActivity and Modify_InputActivity against the stand-in. */
public class ReportTest extends AppHost {
    /**
     * The list is static because the provider instance is created by Robolectric and cannot reach
     * the test object. The editing test clears it before adding files.
     */
    static List<String> images = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so this count starts at zero in every test.
     */
    int refreshed;

    public static class Media extends ContentProvider {
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The cursor has the requested columns, but each row supplies one value.
            // MatrixCursor.addRow needs one value per column, so this works only for a projection
            // of a single column.
            MatrixCursor c = new MatrixCursor(p);
            for (String f : images) c.addRow(new Object[]{f});
            return c;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Subscribe
    public void onRefresh(RefreshFragmentMessage m) { refreshed++; }

    @Before
    public void logIn() throws Exception {
        login(ALL_ROLES, "123456");
        // Location permission is granted up front so that opening either report form does not stop
        // to ask for it.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() { EventBus.getDefault().unregister(this); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    private static ViewGroup group(Activity a, int id) { return (ViewGroup) a.findViewById(id); }

    private static CharSequence text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText(); }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /**
     * The file's content is its own name, so it is never empty. It lives in the app's cache
     * directory.
     */
    private static File file(String name) throws IOException {
        File f = new File(app().getCacheDir(), name);
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    private static void fill(Activity a, String content, String place) {
        type(a, R.id.contentET, content);
        ((EditText) group(a, R.id.positionView).getChildAt(1)).setText(place);
    }

    /**
     * Month 5 is zero-based, so it means June. Picking date 2024-06-03 and then time 9:05 gives
     * "2024-06-03 09:05", the value the new-report test expects back from the server.
     */
    private static void pickTime(Activity a) {
        group(a, R.id.reportTimeView).getChildAt(1).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2024, 5, 3);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(9, 5);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JSONObject report(String g) throws Exception {
        return new JSONObject(ask("android/infoInformation/queryInformation.do", "strGuid", g, "strAccount", ALL_ROLES)).getJSONObject("resultData");
    }

    /**
     * queryFormFieldInfo for type qf01 gives a new strGuid. updateInformation then stores the
     * given alternating key and value arguments under that guid. With no arguments, only the guid
     * is stored.
     */
    private static String saved(String... kv) throws Exception {
        String g = new JSONObject(ask("android/form/queryFormFieldInfo.do", "strTypeGuid", "qf01", "strAccount", ALL_ROLES))
                .getJSONObject("resultData").getString("strGuid");
        List<String> p = new ArrayList<>(List.of("strGuid", g));
        p.addAll(List.of(kv));
        ask("android/infoInformation/updateInformation.do", p.toArray(new String[0]));
        return g;
    }

    private static String media(String name) {
        // Builds a JSON array with one file entry whose path is upload/ followed by the file name.
        return "[{\"strFileName\":\"" + name + "\",\"strFilePath\":\"upload/" + name + "\"}]";
    }

    private static ActivityController<Modify_InputActivity> edit(String g) throws Exception {
        ActivityController<Modify_InputActivity> c = Robolectric.buildActivity(Modify_InputActivity.class,
                new Intent(app(), Modify_InputActivity.class).putExtra("id", g)).setup();
        // The loading dialog closing marks the report as fetched and the form as filled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    /**
     * The fields come in this order: title, content, place, time, video label, voice label and
     * image count. For example, the edit test expects an image count of 1 before changes and 9
     * after them.
     */
    private static String form(Activity a) {
        return String.join("|", text(a, R.id.inputTitleET), text(a, R.id.contentET), ((TextView) group(a, R.id.positionView).getChildAt(1)).getText(),
                ((TimeInputView) a.findViewById(R.id.reportTimeView)).getTime(), text(a, R.id.selectVideoV), text(a, R.id.mediaVoice),
                "" + ((MultiMedia2GridView) a.findViewById(R.id.selectImageGV)).getSelectSize());
    }

    @Test
    public void newReportIsStoredUnderItsTypeAndTask() throws Exception {
        Activity hub = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        List<Intent> starts = new ArrayList<>();
        // The two hub entries each start InputActivity with a CLICK_ACTION extra. A third intent
        // is built by hand with a task-bound URL for t01.
        for (int id : new int[]{R.id.uploadRecomLL, R.id.uploadInforLL}) {
            hub.findViewById(id).performClick();
            starts.add(shadowOf(hub).getNextStartedActivity());
        }
        ClickEntity patrol = new ClickEntity();
        patrol.setStrUrl("android/form/queryFormFieldInfo.do?strTaskGuid=t01&strTypeGuid=qf01_xxy");
        patrol.setStrTitle("我要上报");
        starts.add(new Intent(app(), InputActivity.class).putExtra("CLICK_ACTION", patrol));
        // The field is declared on Modify_InputActivity but read from InputActivity objects.
        // Field.get accepts those objects only because InputActivity is a subtype of
        // Modify_InputActivity.
        Field guid = Modify_InputActivity.class.getDeclaredField("strguid");
        guid.setAccessible(true);
        for (Intent i : starts) {
            ClickEntity e = (ClickEntity) i.getSerializableExtra("CLICK_ACTION");
            ActivityController<InputActivity> c = Robolectric.buildActivity(InputActivity.class, i).setup();
            InputActivity a = c.get();
            assertEquals(e.getStrTitle(), text(a, R.id.title_text).toString());
            // strguid is set once the form definition has loaded, so the test waits for it before
            // filling the form.
            waitFor(() -> guid.get(a) != null);
            fill(a, "路灯损坏", "东街1号");
            pickTime(a);
            click(a, R.id.comfirmTV);
            waitFor(a::isFinishing);
            c.destroy();
            JSONObject r = report((String) guid.get(a));
            // The stored type must be the strTypeGuid at the end of the URL, and strTaskGuid must
            // be t01 only for the task-bound URL.
            assertTrue(e.getStrUrl().endsWith("strTypeGuid=" + r.getString("strTypeGuid")));
            assertEquals(e.getStrUrl().contains("strTaskGuid=t01"), "t01".equals(r.optString("strTaskGuid")));
            assertEquals("路灯损坏|东街1号|2024-06-03 09:05", r.getString("strContent") + "|"
                    + new JSONObject(r.getString("strFindPlace")).getString("address") + "|" + r.getString("dtFindTime"));
        }
        // Each of the three submissions posts one RefreshFragmentMessage.
        assertEquals(3, refreshed);
    }

    @Test
    public void editedReportUploadsNewMediaAfterTheKeptOnes() throws Exception {
        // Camera and audio are granted, so video and voice recording open directly without the
        // permission screen.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers Media under the authority "media" so that the album screen's query is answered
        // from the images list.
        Robolectric.setupContentProvider(Media.class, "media");
        String g = saved("strTitle", "旧标题", "strContent", "旧内容", "strFindPlace", "{\"address\":\"东街2号\"}", "dtFindTime", "2024-06-01 08:00",
                "multimidea", new JSONObject(Map.of("media_image", media("s.jpg"), "media_video", media("s.mp4"), "media_voice", media("s.3gp"))).toString());
        ActivityController<Modify_InputActivity> c = edit(g);
        Modify_InputActivity a = c.get();
        // The stored report starts with one image, one video and one voice.
        assertEquals("旧标题|旧内容|东街2号|2024-06-01 08:00|s.mp4|s.3gp|1", form(a));
        images.clear();
        for (int k = 0; k < 9; k++) images.add(file("p" + k + ".jpg").getPath());
        click(a, R.id.multiMedia_image);
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = albums.findViewById(R.id.albumsLV);
        // There is one kept image and a limit of 8 new ones, so the ninth pick is refused with the
        // limit toast. That brings the total to 9 and leaves p8 out.
        for (int k = 0; k < 9; k++) list.performItemClick(null, k, k);
        assertEquals("最多选择8张", ShadowToast.getTextOfLatestToast());
        click(albums, R.id.albumsConfirmTV);
        click(a, R.id.multiMedia_video);
        Activity video = Robolectric.buildActivity(VideoRecordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The recorder's result request is answered with RESULT_OK and the URI of v.mp4, which
        // becomes the new video.
        shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("v.mp4"))));
        click(a, R.id.multiMedia_voice);
        // Child 0 of the voice dialog's content view is the recorder layout; its first two
        // children are clicked in order.
        ViewGroup rec = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        rec.getChildAt(0).performClick();
        rec.getChildAt(1).performClick();
        // One byte is written to the voice file's local path so that the upload has content to
        // send.
        Files.write(new File(((SelectVideo2View) a.findViewById(R.id.mediaVoice)).getModifyBean().getLocalpath()).toPath(), new byte[]{1});
        type(a, R.id.contentET, "新内容");
        String sent = form(a);
        // The new video and voice show up under numeric file names, and the image count is now 9.
        assertTrue(sent, sent.matches("旧标题\\|新内容\\|东街2号\\|2024-06-01 08:00\\|\\d+\\.mp4\\|\\d+\\.3gp\\|9"));
        click(a, R.id.comfirmTV);
        waitFor(a::isFinishing);
        c.destroy();
        JSONArray img = new JSONArray(report(g).getString("IMAGE"));
        StringBuilder names = new StringBuilder(img.getJSONObject(0).getString("strFilePath"));
        for (int k = 1; k < img.length(); k++) names.append(",").append(img.getJSONObject(k).getString("strFileName"));
        // The kept image is listed first by its stored path, followed by the new images by name in
        // the order they were picked.
        assertEquals("upload/s.jpg,p0.jpg,p1.jpg,p2.jpg,p3.jpg,p4.jpg,p5.jpg,p6.jpg,p7.jpg", names.toString());
        c = edit(g);
        // Reopening the report must show the same form that was submitted.
        assertEquals(sent, form(c.get()));
        c.destroy();
    }

    @Test
    public void aFailedUploadStoresNothingAndKeepsTheForm() throws Exception {
        String g = saved("strContent", "旧内容", "strFindPlace", "{\"address\":\"东街2号\"}", "dtFindTime", "2024-06-01 08:00",
                "multimidea", new JSONObject(Map.of("media_image", "", "media_video", media("s.mp4"), "media_voice", "")).toString());
        ActivityController<Modify_InputActivity> c = edit(g);
        Modify_InputActivity a = c.get();
        // The video is switched to a path that does not exist, so its upload fails.
        EventBus.getDefault().post(new UpdateViewMessage("VIDEO", "{\"value\":\"/gone.mp4\"}"));
        click(a, R.id.comfirmTV);
        waitForToast("上传失败");
        assertFalse(a.isFinishing());
        // The stored video is unchanged after the failed upload.
        assertEquals(media("s.mp4"), report(g).getString("VIDEO"));
        c.destroy();
    }

    @Test
    public void emptyFieldsAndRefusedPermissionsSendNothing() throws Exception {
        String g = saved();
        ActivityController<Modify_InputActivity> c = edit(g);
        Modify_InputActivity a = c.get();
        String[] toasts = {"内容不能为空", "地址不能为空", "时间不能为空", "请开启录制视频权限", "请开启录制音频权限"};
        // Each click fails the next check in order. Pass 0 is refused for content and then fills
        // content only (place is ""). Pass 1 is refused for place and then fills place. Pass 2 is
        // refused for time, which is never picked.
        for (int k = 0; k < 3; k++) {
            click(a, R.id.comfirmTV);
            assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
            fill(a, "内容", k > 0 ? "东街1号" : "");
        }
        for (int k = 3; k < 5; k++) {
            click(a, k == 3 ? R.id.multiMedia_video : R.id.multiMedia_voice);
            // Without camera or audio permission, the permission activity is opened. Answering -1
            // (PERMISSION_DENIED) for both requested permissions must produce that medium's
            // refusal toast.
            Activity p = Robolectric.buildActivity(PermissionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            ShadowActivity.PermissionsRequest q = shadowOf(p).getLastRequestedPermission();
            p.onRequestPermissionsResult(q.requestCode, q.requestedPermissions, new int[]{-1, -1});
            idle();
            assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
        }
        Thread.sleep(500);
        idle();
        assertFalse(a.isFinishing());
        // After the wait, the form is still open and the stored content is still empty, which
        // shows nothing was sent.
        assertEquals("", report(g).getString("strContent"));
        c.destroy();
    }

    @Test
    public void submitToAClosedPortReachesFailCallbackAndTheFormStaysUsable() throws Exception {
        String g = saved();
        ActivityController<Modify_InputActivity> c = edit(g);
        Modify_InputActivity a = c.get();
        fill(a, "内容", "东街1号");
        pickTime(a);
        BackendServer server = BackendServer.startOnce();
        // With the server stopped, the submit's request fails, shows the failure toast and keeps
        // the form open. The finally block restarts the server even if an assertion fails.
        server.stop();
        try {
            click(a, R.id.comfirmTV);
            waitForToast("上传失败");
            assertFalse(a.isFinishing());
        } finally {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        // Once the server is back, the same form submits successfully and its content is stored.
        click(a, R.id.comfirmTV);
        waitFor(a::isFinishing);
        assertEquals("内容", report(g).getString("strContent"));
        c.destroy();
    }
}
