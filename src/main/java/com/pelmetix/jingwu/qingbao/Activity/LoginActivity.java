/*
 * Checks the typed account and password, posts them to the login address and, on an accepted
 * answer, saves the session to shared preferences before moving on. The click listener validates
 * input in a fixed order and only then calls login. login shows a loading dialog, which both
 * callbacks dismiss before doing anything else. The full response text is also handed to the next
 * screen as the "user" extra.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Dialog.LoaddingDialog;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.AESUtil;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;
import com.pelmetix.jingwu.qingbao.Util.Utils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen (launcher): sends account and MD5 password, stores the session values and opens RegisterPerfectActivity.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Each key is saved in its own preferences file named after the key, under that same key, so
     * readers must use getSharedPreferences(key).getString(key, ...).
     */
    private static final String[] PERSON_KEYS = {"isQF", "isWgy", "isfz", "strName", "strAccount", "strMobile",
            "sfCode", "strCardNo", "policeUserNo", "policeIDCard", "ptgxInterfaceLoginUrl"};
    private EditText etAccount, etPassword;
    private Button btLogin;
    private LoaddingDialog loaddingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        setContentView(R.layout.loginlayout);
        initTitlebar("登录", "", "");
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        btLogin = findViewById(R.id.bt_login);
        loaddingDialog = new LoaddingDialog(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                // Checks run in order: empty account, empty password, then Utils.isSuccess; the
                // first that fails shows its toast, and no request is sent.
                if (account.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isSuccess(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
                } else {
                    login(account, password);
                }
            }
        });
    }

    private void login(final String account, final String password) {
        // Shown before the request and dismissed first in both callbacks, so every outcome clears
        // it.
        loaddingDialog.showDialog();
        SuccessfulCallback successfulCallback = new SuccessfulCallback() {
            @Override
            public void success(String response) throws JSONException {
                loaddingDialog.dismissAniDialog();
                // Preferences are written only when dealException accepts the answer; otherwise
                // the screen stays open.
                if (new CodeExceptionUtil(LoginActivity.this).dealException(response)) {
                    // commit() writes synchronously, so the values are stored before the next
                    // screen is started.
                    getSharedPreferences("user_account", MODE_PRIVATE).edit().putString("user_account", account)
                            .putString("user_password", password).commit();
                    JSONObject person = new JSONObject(response).optJSONObject("resultData").optJSONObject("person");
                    for (String key : PERSON_KEYS) {
                        // optString stores an empty string for any key the person object lacks, so
                        // every key always gets a value.
                        getSharedPreferences(key, MODE_PRIVATE).edit().putString(key, person.optString(key)).commit();
                    }
                    Intent intent = new Intent(LoginActivity.this, RegisterPerfectActivity.class);
                    intent.putExtra("user", response);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void success(InputStream ism, long conentLength) {
            }
        };
        FailCallback failCallback = new FailCallback() {
            @Override
            public void fail(String reason) {
                // A failed call only clears the dialog; no message is shown here.
                loaddingDialog.dismissAniDialog();
            }
        };
        HashMap<String, String> param = new HashMap<>();
        param.put("strAccount", account);
        // Only the value from AESUtil.encodeByMD5 is sent, never the typed password itself.
        param.put("strPasswd", AESUtil.encodeByMD5(password));
        OkhttpFactory.getInstance().start(4097, new UrlManager(this).getLoginUrl(), param, successfulCallback, failCallback);
    }
}
