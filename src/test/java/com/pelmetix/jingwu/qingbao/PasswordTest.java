/*
 * Drives the first-login password change screen, FirstChangePsdActivity. open() logs in as
 * NO_ROLE, presses next on the profile screen and builds the password screen from the intent that
 * screen started. submit() fills the three password fields and presses confirm. One test checks
 * that a valid change returns to login, the old password is then refused, and the new password
 * logs in with updatePwd false. The other test checks that every invalid combination only raises
 * its toast and starts nothing.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmetix.jingwu.qingbao.Activity.FirstChangePsdActivity;
import com.pelmetix.jingwu.qingbao.Activity.LoginActivity;
import com.pelmetix.jingwu.qingbao.Activity.RegisterPerfectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changing the password in FirstChangePsdActivity, reached from login as a NO_ROLE user. */
public class PasswordTest extends AppHost {

    private static FirstChangePsdActivity open() throws Exception {
        // For a NO_ROLE account, the profile screen's next button leads to the password screen
        // (ProfileTest checks this routing), so open() depends on it.
        RegisterPerfectActivity r = Robolectric.buildActivity(RegisterPerfectActivity.class, login(NO_ROLE, "123456")).setup().get();
        r.findViewById(R.id.bt_next).performClick();
        return Robolectric.buildActivity(FirstChangePsdActivity.class, waitForStart(r)).setup().get();
    }

    /**
     * All three fields are typed again on every call, so each case in the refusal loop starts from
     * its own values and not from what the previous case left.
     */
    private static void submit(FirstChangePsdActivity a, String current, String fresh, String confirm) {
        type(a, R.id.et_current_pwd, current);
        type(a, R.id.et_new_pwd, fresh);
        type(a, R.id.et_conform_pwd, confirm);
        a.findViewById(R.id.tv_conform).performClick();
    }

    @Test
    public void validChangeIsStoredAndOnlyNewPasswordLogsIn() throws Exception {
        FirstChangePsdActivity a = open();
        submit(a, "123456", "654321", "654321");
        // The change is sent to the backend, so the test waits for the next started activity
        // instead of reading it right after the click.
        Intent next = waitForStart(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The old password 123456 must now be rejected at the login screen with the
        // wrong-credentials toast.
        type(l, R.id.et_account, NO_ROLE);
        type(l, R.id.et_password, "123456");
        l.findViewById(R.id.bt_login).performClick();
        waitForToast("账号或密码错误");
        // Logging in with the new password must succeed, and the person's updatePwd flag in the
        // returned user JSON must now be false.
        assertFalse(new JSONObject(login(NO_ROLE, "654321").getStringExtra("user")).getJSONObject("resultData")
                .getJSONObject("person").getBoolean("updatePwd"));
    }

    @Test
    public void eachRefusalToastsAndSendsNothing() throws Exception {
        FirstChangePsdActivity a = open();
        // Each row holds current, new, confirm and the expected toast, in this order: current
        // empty, new empty, confirm empty, current not matching the login password, new equal to
        // current, and confirm differing from new.
        String[][] cases = {{"", "654321", "654321", "请输入当前密码"}, {"123456", "", "654321", "请输入新密码"},
                {"123456", "654321", "", "请输入确认密码"}, {"111111", "654321", "654321", "当前密码与登录密码不一致，请重新输入"},
                {"123456", "123456", "123456", "当前密码与新密码不能相同，请重新输入"},
                {"123456", "654321", "654320", "新密码与确认密码不一致，请重新输入"}};
        for (String[] c : cases) {
            submit(a, c[0], c[1], c[2]);
            // The toast is read straight after the click, so each refusal must be raised on the
            // main thread without waiting for any request.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The sleep followed by an idle of the main looper gives any request that was sent time to
        // finish and run its callback. A change that was sent by mistake would then show up as a
        // started activity or as a later toast.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // The latest toast is still the last case's message, so no later toast from the server
        // replaced it.
        assertEquals(cases[5][3], ShadowToast.getTextOfLatestToast());
    }
}
