/*
 * Drives LoginActivity against the server. Empty fields are refused locally with a toast. A
 * correct password stores the session in SharedPreferences and opens the profile screen. A wrong
 * password shows the server's own message and stores nothing. pref reads the convention where a
 * preferences file uses its own name as the key, the same one UrlManager.getExtraStr reads.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.pelmetix.jingwu.qingbao.Activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in through LoginActivity against the stand-in. */
public class LoginTest extends AppHost {

    private static String pref(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    @Test
    public void emptyFieldIsRefusedBeforeSending() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account is left blank first, so the account check fires before the password check.
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, ALL_ROLES);
        // Then the password is cleared to reach the second check.
        type(login, R.id.et_password, "");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Leaves time for any request that was sent anyway to answer before the absence checks.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No screen opened and no account stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref("user_account"));
    }

    @Test
    public void goodLoginStoresTheSessionAndOpensTheProfile() throws Exception {
        Intent next = login(ALL_ROLES, "123456");
        // The profile screen receives the whole login response as the "user" extra, with person
        // under resultData.
        JSONObject person = new JSONObject(next.getStringExtra("user")).getJSONObject("resultData").getJSONObject("person");
        assertEquals(ALL_ROLES, person.getString("strAccount"));
        assertEquals(ALL_ROLES, pref("user_account"));
        // The typed password is kept under a second key in the same user_account file.
        assertEquals("123456", app().getSharedPreferences("user_account", Context.MODE_PRIVATE).getString("user_password", ""));
        // Fields from the response are copied into preferences; this account has isQF "1".
        assertEquals("1", pref("isQF"));
        assertEquals(person.getString("strName"), pref("strName"));
        // The stored interface URL must point at the test server, which shows it came from the
        // response.
        assertTrue(pref("ptgxInterfaceLoginUrl").startsWith("http://127.0.0.1:8090/"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, ALL_ROLES);
        type(login, R.id.et_password, "654321");
        login.findViewById(R.id.bt_login).performClick();
        // The text must equal the server's resultMsg for a wrong password.
        waitForToast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref("user_account"));
    }
}
