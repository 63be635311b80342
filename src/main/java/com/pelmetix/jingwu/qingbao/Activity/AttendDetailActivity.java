/*
 * Shows one group defense task handed over in the launching intent and lets the user join it.
 * onCreate runs initView, initData and initListener in that order. initView hides the join button
 * when a non-empty "activity" extra is present, and initData then makes it visible when "isFlag"
 * is true, so with both extras set the button shows. A tap calls goAttend, which posts the stored
 * account and the task's guid, and on an accepted reply shows a success message and closes the
 * screen.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Bean.Common.GroupDefenseBean;
import com.pelmetix.jingwu.qingbao.Dialog.LoaddingDialog;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;
import com.pelmetix.jingwu.qingbao.Util.IsNullOrEmpty;
import com.pelmetix.jingwu.qingbao.Util.Utils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;

public class AttendDetailActivity extends BaseActivity {
    private TextView mTvTitle, mTvContent, mTvAddress, mTvStartTime, mTvEndTime, mTvPublishPeople, mTvPublishTime;
    private Button mBtAttend;
    private GroupDefenseBean defenseBean;
    private LoaddingDialog loaddingDialog;
    /**
     * Only whether this extra is empty is used, to hide the join button.
     */
    String activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        setContentView(R.layout.attenddetaillayout);
        initTitlebar("群防活动", "", "");
        mTvTitle = findViewById(R.id.tv_attend_detail_title);
        mTvContent = findViewById(R.id.tv_attend_detail_content);
        mTvAddress = findViewById(R.id.tv_attend_detail_address);
        mTvStartTime = findViewById(R.id.tv_attend_detail_start);
        mTvEndTime = findViewById(R.id.tv_attend_detail_end);
        mTvPublishPeople = findViewById(R.id.tv_attend_detail_name);
        mTvPublishTime = findViewById(R.id.tv_attend_detail_time);
        mBtAttend = findViewById(R.id.bt_attend_detail);
        loaddingDialog = new LoaddingDialog(this);
        activity = getIntent().getStringExtra("activity");
        if(!IsNullOrEmpty.isEmpty(activity)){
            // INVISIBLE keeps the button's space in the layout, so the text above keeps its place.
            mBtAttend.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        // The caller must supply this serializable extra; every text line below reads from it, and
        // goAttend later takes its guid.
        defenseBean = (GroupDefenseBean) getIntent().getSerializableExtra("defenseBean");
        boolean isFlag = getIntent().getBooleanExtra("isFlag", false);
        // Each field is shown as a fixed label followed by two spaces and the bean's value.
        mTvTitle.setText("标题  " + defenseBean.getStrTitle());
        String strContent = defenseBean.getStrContent();
        mTvContent.setText("内容  " + strContent);
        mTvAddress.setText("地点  " + defenseBean.getStrAddress());
        mTvStartTime.setText("开始时间  " + defenseBean.getStrStartTime());
        mTvEndTime.setText("结束时间  " + defenseBean.getStrEndTime());
        mTvPublishPeople.setText("发布人  " + defenseBean.getStrName());
        mTvPublishTime.setText("发布时间  " + defenseBean.getStrCreateTime());
        // Runs after initView, so isFlag true shows the button even when the "activity" extra hid
        // it; with isFlag false the button keeps the visibility set earlier.
        if (isFlag) {
            mBtAttend.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initListener() {
        mBtAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAttend();
            }
        });
    }

    /**
     * Joins the shown task. Without a connection it only shows the network error and sends
     * nothing; otherwise it shows the loading dialog until a reply or failure comes back.
     */
    private void goAttend() {
        boolean isSuccess = Utils.isSuccess(this);
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
        } else {
            loaddingDialog.showDialog();
            NetworkFactory networkFactory = OkhttpFactory.getInstance();
            SuccessfulCallback successfulCallback = new SuccessfulCallback() {
                @Override
                public void success(String response) throws JSONException {

                    // The screen closes only when dealException accepts the reply; otherwise it
                    // stays open and only the dialog is dismissed, so the user can tap again.
                    if (new CodeExceptionUtil(AttendDetailActivity.this).dealException(response)) {

                        Toast.makeText(AttendDetailActivity.this, "参与成功", Toast.LENGTH_SHORT).show();
                        // When opened from AttendActivity, that screen's onResume then reloads its
                        // list from page 1.
                        finish();

                    }
                    loaddingDialog.dismissAniDialog();
                }

                @Override
                public void success(InputStream ism, long conentLength) {
                }
            };
            FailCallback failCallback = new FailCallback() {
                @Override
                public void fail(String response) {
                    // A failed request only closes the dialog; no message is shown here and the
                    // screen stays open.
                    loaddingDialog.dismissAniDialog();
                }
            };
            UrlManager urlManager = new UrlManager(this);
            HashMap<String, String> param = new HashMap<>();
            String user = getSharedPreferences("user_account", MODE_PRIVATE).getString("user_account", "");
            param.put("strAccount", user);
            // The task's guid, taken from the bean received in initData, names the task to join.
            param.put("strTaskGuid", defenseBean.getStrGuid());
            networkFactory.start(4097, urlManager.getAttendUrl(), param, successfulCallback, failCallback);
        }
    }
}
