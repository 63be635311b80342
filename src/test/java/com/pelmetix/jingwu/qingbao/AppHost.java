/*
 * Abstract base for the Robolectric tests. Before each test it calls
 * BackendServer.startOnce().reset() and turns off the map library's network use. The helpers drive
 * the UI as a person would, by typing into EditTexts and clicking buttons, then poll the main
 * looper with waitFor, because responses arrive from other threads. login runs a full login and
 * asserts that it ends on RegisterPerfectActivity. ask posts a form straight to the server to read
 * or change its state outside the app.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.amap.api.maps2d.MapsInitializer;
import com.pelmetix.jingwu.qingbao.Activity.LoginActivity;
import com.pelmetix.jingwu.qingbao.Activity.RegisterPerfectActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Runs the app's screens on Robolectric against the backend stand-in, reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Account numbers the subclasses log in with; MainHubTest shows ALL_ROLES seeing every module
     * and NO_ROLE none.
     */
    protected static final String ALL_ROLES = "13800000001", NO_ROLE = "13800000002", EMPTY_PROFILE = "13800000003";

    @Before
    public void startBackend() throws Exception {
        BackendServer.startOnce().reset();
        // Keeps the map SDK off the network during tests.
        MapsInitializer.setNetworkEnable(false);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, while the network threads answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 20 ms sleeps give about a 10 second limit, plus idle time.
        for (int i = 0; i < 500; i++) {
            // Runs main-thread work posted so far, such as network callbacks handed back to the
            // UI.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Checks once more after the last sleep, so a condition met at the end still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts, so a matching toast followed by another does not
                // pass.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static Intent waitForStart(final Activity from) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent it finds back out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each call pops Robolectric's queue of started intents, so the intent found here
                // is consumed and later checks see only newer starts.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity as a person does; returns the intent it opens. */
    protected static Intent login(String account, String password) throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.bt_login).performClick();
        Intent next = waitForStart(login);
        // A successful login must open RegisterPerfectActivity; any other screen fails the test
        // here.
        assertTrue(next.getComponent().getClassName().endsWith(RegisterPerfectActivity.class.getSimpleName()));
        return next;
    }

    /** Asks the stand-in directly, as the app would, to check what it stored. */
    protected static String ask(String path, String... keyValues) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // keyValues alternates key and value and must have even length; ("a","1","b","2") posts
        // a=1 and b=2.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.add(keyValues[i], keyValues[i + 1]);
        }
        // The same form-POST shape the app sends; the fixed host and port must match where the
        // server listens.
        Request request = new Request.Builder().url("http://127.0.0.1:8090/" + path).post(body.build()).build();
        // Blocking call that returns the raw response body.
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
