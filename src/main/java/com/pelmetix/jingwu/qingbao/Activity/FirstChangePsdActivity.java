/*
 * Runs the screen where a user changes their password by entering the current, new and
 * confirmation values. A text watcher on each field enables the confirm button only while all
 * three are non-empty. Tapping the button reads the fields, checks them against the password
 * stored in the "user_account" preferences, and then sends a modify request through OkhttpFactory
 * while a loading dialog is shown. On a successful reply the stored password is cleared and
 * LoginActivity is started.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Dialog.LoaddingDialog;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.AESUtil;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class FirstChangePsdActivity extends BaseActivity {

    private EditText etCurrentPwd;
    private EditText etNewPwd;
    private EditText etConformPwd;
    private TextView tvConform;
    private LoaddingDialog loaddingDialog;
    /**
     * Account mobile read from preferences in checkIsEmpty and sent as strMobile; it stays null
     * until the button is first tapped.
     */
    private String user;
    /**
     * Snapshots of the three inputs, overwritten on every text change and again on each click, so
     * changePwd sends exactly what checkIsEmpty just validated.
     */
    private String strCurrentPwd;
    private String strNewPwd;
    private String strComformPwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initListener, because initListener dereferences the views that
        // initView looks up.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
            setContentView(R.layout.firstchangelayout);
        initTitlebar("修改密码", "", "");
            etCurrentPwd=findViewById(R.id.et_current_pwd);
            etNewPwd=findViewById(R.id.et_new_pwd);
            etConformPwd=findViewById(R.id.et_conform_pwd);
            tvConform=findViewById(R.id.tv_conform);
            loaddingDialog=new LoaddingDialog(this);
    }
    @Override
    public void initData() {}
    @Override
    public void initListener() {
        // The watchers below only update the button after some text changes, so before any typing
        // its state comes from the layout.
        tvConform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strCurrentPwd= etCurrentPwd.getText().toString();
                strNewPwd=etNewPwd.getText().toString();
            strComformPwd=etConformPwd.getText().toString();
                checkIsEmpty();
            }
        });
        setBtnBackgroudListen(etCurrentPwd);
        setBtnBackgroudListen(etNewPwd);
        setBtnBackgroudListen(etConformPwd);
    }
    private void setBtnBackgroudListen(EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//s:变化前的所有字符；start：开始调用时的起始位置；count被改变的旧字符数；
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {// start:调用时起始的位置；before：被改变的字符数。
            }
            @Override
            public void afterTextChanged(Editable s) {
                // An edit in any one field re-reads and re-evaluates all three fields.
                changeBtnCommitBackground();
            }
        });
    }
    /**
     * 监听提交按钮的背景是否改变
     */
    private void changeBtnCommitBackground() {
        strCurrentPwd= etCurrentPwd.getText().toString();
        strNewPwd=etNewPwd.getText().toString();
        strComformPwd=etConformPwd.getText().toString();
        // For example, current "a", new "b" and confirm empty leaves the button disabled with the
        // gray background.
        if (TextUtils.isEmpty(strCurrentPwd) || TextUtils.isEmpty(strNewPwd) || TextUtils.isEmpty(strComformPwd)) {
            tvConform.setEnabled(false);
            tvConform.setBackgroundResource(R.drawable.send_gray);
        } else {
            tvConform.setEnabled(true);
            tvConform.setBackgroundResource(R.drawable.send_power);
        }
    }
    private void checkIsEmpty(){
        // Missing keys read as "". Because empty input is rejected first, an absent stored
        // password always fails the current-password check below.
        user = getSharedPreferences("user_account", MODE_PRIVATE).getString("user_account", "");
        String strPwd = getSharedPreferences("user_account", MODE_PRIVATE).getString("user_password", "");

        if ( TextUtils.isEmpty(strCurrentPwd)) {
            Toast.makeText(this, "请输入当前密码", Toast.LENGTH_SHORT).show();
        }else if ( TextUtils.isEmpty(strNewPwd)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        }else if ( TextUtils.isEmpty(strComformPwd)) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
        }else if ( !strCurrentPwd.equals(strPwd)) {
            Toast.makeText(this, "当前密码与登录密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        }else if ( strCurrentPwd.equals(strNewPwd)) {
            Toast.makeText(this, "当前密码与新密码不能相同，请重新输入", Toast.LENGTH_SHORT).show();
        }else if (!strComformPwd.equals(strNewPwd))  {
            Toast.makeText(this, "新密码与确认密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        }else {
            changePwd();
        }
    }
    private void changePwd(){
        loaddingDialog.showDialog();
        NetworkFactory networkFactory = OkhttpFactory.getInstance();
        SuccessfulCallback successfulCallback = new SuccessfulCallback() {
            @Override
            public void success(String result) {
                loaddingDialog.dismissAniDialog();
                CodeExceptionUtil codeExceptionUtil = new CodeExceptionUtil(FirstChangePsdActivity.this);
                // Only when dealException returns true does the success path run; otherwise
                // nothing further is done here.
                if (codeExceptionUtil.dealException(result)) {
                    Toast.makeText(FirstChangePsdActivity.this,"修改密码成功",Toast.LENGTH_SHORT).show();
                    // Clearing the stored password means the old value no longer matches in
                    // checkIsEmpty. commit writes synchronously before the login screen starts.
                    getSharedPreferences("user_account", MODE_PRIVATE).edit().putString("user_password", "").commit();
                    Intent intent=new Intent(FirstChangePsdActivity.this,LoginActivity.class);
                    startActivity(intent);

                }
            }

            @Override
            public void success(InputStream inputStream, long contentLength) {

            }
        };
        FailCallback failCallback = new FailCallback() {
            @Override
            public void fail(String message) {
                loaddingDialog.dismissAniDialog();
                // A failure is only logged, so the user just sees the dialog close.
                Log.i("urlfail", message);
            }
        };
        HashMap<String, String> param = new HashMap<>();
        // The old password goes through AESUtil.encodeByMD5. The new and confirmation values are
        // URL-encoded twice, first as UTF-8 and then with the one-argument overload, so a space
        // becomes "+" and then "%2B".
        param.put("strOldPasswd", AESUtil.encodeByMD5(strCurrentPwd));
        try {
            param.put("strPasswd", URLEncoder.encode(URLEncoder.encode(strNewPwd, "utf-8")));
            param.put("strRePasswd", URLEncoder.encode(URLEncoder.encode(strComformPwd, "utf-8")));
            param.put("strModifyPasswdEnter", "modify");
            param.put("strMobile", user);
            // The URL comes from UrlManager.getModifyPsd, and the two callbacks above close the
            // dialog for either outcome.
            networkFactory.start(4097, new UrlManager(FirstChangePsdActivity.this).getModifyPsd(), param, successfulCallback, failCallback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
