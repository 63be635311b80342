/*
 * Tests the profile completion screen, RegisterPerfectActivity, which is built from the intent
 * returned by login(). next() presses the next button and returns the class name of the activity
 * that screen starts. The tests cover several cases: the name and address are prefilled and stored
 * on the server; the first pass leads to PlayOnceActivity and sets a preference, so later passes
 * lead to NewMainActivity; the profile is still sent without the user extra; a NO_ROLE account
 * goes to the password screen; and empty input only shows a toast.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.pelmetix.jingwu.qingbao.Activity.FirstChangePsdActivity;
import com.pelmetix.jingwu.qingbao.Activity.NewMainActivity;
import com.pelmetix.jingwu.qingbao.Activity.PlayOnceActivity;
import com.pelmetix.jingwu.qingbao.Activity.RegisterPerfectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Completing the profile in RegisterPerfectActivity after login, and where it leads. */
public class ProfileTest extends AppHost {

    private static RegisterPerfectActivity open(String account) throws Exception {
        // The login intent carries the user extra that the screen uses to prefill its fields.
        return Robolectric.buildActivity(RegisterPerfectActivity.class, login(account, "123456")).setup().get();
    }

    private static String text(RegisterPerfectActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * The profile is sent before navigating, so the next activity is awaited rather than read
     * straight after the click.
     */
    private static String next(RegisterPerfectActivity a) throws Exception {
        a.findViewById(R.id.bt_next).performClick();
        return waitForStart(a).getComponent().getClassName();
    }

    @Test
    public void profileIsStoredThenIntroOnceThenMain() throws Exception {
        RegisterPerfectActivity a = open(ALL_ROLES);
        // Both fields start with the values from the user returned by login.
        assertEquals("张伟", text(a, R.id.et_user_name));
        assertEquals("朝阳区建国路1号", text(a, R.id.et_user_address));
        type(a, R.id.et_user_name, "王芳");
        type(a, R.id.et_user_address, "西城区2号");
        assertEquals(PlayOnceActivity.class.getName(), next(a));
        // The first pass goes to PlayOnceActivity and leaves "1" under the "play" key of the
        // "play" preferences; with that value present, the second pass goes to NewMainActivity.
        assertEquals("1", app().getSharedPreferences("play", 0).getString("play", ""));
        // A fresh login shows the edited values, which proves the server stored them.
        a = open(ALL_ROLES);
        assertEquals("王芳", text(a, R.id.et_user_name));
        assertEquals("西城区2号", text(a, R.id.et_user_address));
        assertEquals(NewMainActivity.class.getName(), next(a));
    }

    @Test
    public void withoutTheUserExtraTheProfileIsStillSent() throws Exception {
        login(EMPTY_PROFILE, "123456");
        // The login is done, but the screen is built without its intent, so there is no user
        // extra; submitting must still reach PlayOnceActivity.
        RegisterPerfectActivity a = Robolectric.buildActivity(RegisterPerfectActivity.class).setup().get();
        type(a, R.id.et_user_name, "赵六");
        type(a, R.id.et_user_address, "东街3号");
        assertEquals(PlayOnceActivity.class.getName(), next(a));
    }

    @Test
    public void mustChangePasswordGoesToPasswordScreen() throws Exception {
        // For a NO_ROLE account, next leads to the password change screen rather than the intro or
        // the main screen.
        assertEquals(FirstChangePsdActivity.class.getName(), next(open(NO_ROLE)));
    }

    @Test
    public void emptyNameOrAddressToastsAndSendsNothing() throws Exception {
        RegisterPerfectActivity a = open(EMPTY_PROFILE);
        // EMPTY_PROFILE starts with both fields empty, so the first check to fail is the name.
        a.findViewById(R.id.bt_next).performClick();
        assertEquals(a.getString(R.string.inputUserName), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_user_name, "赵六");
        // An address of a single space is refused with the address toast, just like an empty one.
        type(a, R.id.et_user_address, " ");
        a.findViewById(R.id.bt_next).performClick();
        assertEquals(a.getString(R.string.inputUserAddress), ShadowToast.getTextOfLatestToast());
        // The sleep plus idle let any request that was sent finish, so a wrongly started activity
        // would be seen here.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Reopening still shows an empty name, which shows the refused attempts stored nothing.
        assertEquals("", text(open(EMPTY_PROFILE), R.id.et_user_name));
    }
}
