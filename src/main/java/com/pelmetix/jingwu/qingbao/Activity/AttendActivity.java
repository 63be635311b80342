/*
 * Shows a paged list of group defense tasks fetched from the server, and opens the detail screen
 * for the tapped one. onResume sets the page back to 1 and calls getData. getData checks
 * connectivity, then posts the page index, page size, stored account and fixed filter values. A
 * good reply replaces the list for page 1 and appends to it for later pages. A pull-up advances
 * pageindex before the request, and loadFailed takes it back when the network check fails, the
 * reply is rejected or the request fails.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmetix.jingwu.qingbao.Adapter.AttendAdapter;
import com.pelmetix.jingwu.qingbao.Bean.Common.GroupDefenseBean;
import com.pelmetix.jingwu.qingbao.Dialog.LoaddingDialog;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;
import com.pelmetix.jingwu.qingbao.Util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendActivity extends BaseActivity {
    private PullToRefreshListView mLvAttend;
    private AttendAdapter mAttendAdapter;
    private List<GroupDefenseBean> attendList;
    /**
     * One-based page number, shared by the pull handlers, getData and loadFailed; loadFailed never
     * lowers it below 1.
     */
    private int pageindex = 1;
    private int pageSize = 20;
    private LoaddingDialog loaddingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @SuppressLint("InflateParams")
    @Override
    public void initView() {
        setContentView(R.layout.attendlayout);
        // Inflated without a parent because the list view takes it as its empty view and shows it
        // while the adapter has no rows.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.emptydata_layout, null);
        initTitlebar(getString(R.string.attend), "", "");
        loaddingDialog = new LoaddingDialog(this);
        mLvAttend = findViewById(R.id.lv_attend);
        mLvAttend.setEmptyView(emptyView);
        // Only the pull-up gesture is enabled, so paging goes through onPullUpToRefresh;
        // first-page reloads come from onResume.
        mLvAttend.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        attendList = new ArrayList<>();
        // The adapter keeps this same list instance, so getData changes it in place and calls
        // notifyDataSetChanged; putting a new list in attendList would leave the adapter showing
        // the old one.
        mAttendAdapter = new AttendAdapter(attendList, this);
        mLvAttend.setAdapter(mAttendAdapter);
        mLvAttend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AttendActivity.this, AttendDetailActivity.class);
                // The list's positions count one row before the data, so data row 0 arrives as
                // position 1. The bean goes in as a serializable extra, and isFlag true makes the
                // detail screen show its join button.
                intent.putExtra("defenseBean", attendList.get(position - 1));
                intent.putExtra("isFlag", true);
                startActivity(intent);
            }
        });
        mLvAttend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starting again from page 1 makes the success handler replace the list instead of
                // appending.
                pageindex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request. getData reads it both for the request parameter and
                // to choose between replacing and appending, and loadFailed takes it back.
                pageindex++;
                getData();
            }
        });
    }

    /**
     * Loads page pageindex. On success the dialog closes after the list has been updated. On a
     * rejected reply or a failed request, loadFailed runs and the dialog closes.
     */
    private void getData() {
        boolean isSuccess = Utils.isSuccess(this);
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            loadFailed();
        } else {
            loaddingDialog.showDialog();
            NetworkFactory networkFactory = OkhttpFactory.getInstance();
            SuccessfulCallback successfulCallback = new SuccessfulCallback() {
                @Override
                public void success(String response) throws JSONException {
                    // Ends the pull indicator as soon as a reply arrives, whatever it contains.
                    mLvAttend.onRefreshComplete();

                    // dealException decides whether the reply is usable; a rejected reply goes to
                    // loadFailed so the page number is rolled back.
                    if (new CodeExceptionUtil(AttendActivity.this).dealException(response)) {

                        JSONObject object = new JSONObject(response);
                        JSONObject resultData = object.optJSONObject("resultData");
                        String data = resultData.optString("data");
                        List<GroupDefenseBean> entityList = JSON.parseArray(data, GroupDefenseBean.class);
                        // A null parse result leaves the list and adapter untouched.
                        if (entityList != null) {
                            // With pageindex 1 the list is cleared first; with pageindex 3 the 20
                            // new rows are appended after the 40 already shown.
                            if (pageindex == 1) {
                                attendList.clear();
                                attendList.addAll(entityList);
                            } else {
                                attendList.addAll(entityList);
                            }
                            mAttendAdapter.notifyDataSetChanged();
                            // An empty page tells the user there is no more data, while the rows
                            // already shown stay.
                            if (entityList.size() == 0) {
                                Toast.makeText(AttendActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
                            }
                        }
                        mLvAttend.onRefreshComplete();

                    } else {
                        loadFailed();
                    }
                    loaddingDialog.dismissAniDialog();
                }

                // The stream form of the callback has no work here, since this request returns
                // JSON text.
                @Override
                public void success(InputStream ism, long conentLength) {
                }
            };
            FailCallback failCallback = new FailCallback() {
                @Override
                public void fail(String response) {
                    loadFailed();
                    loaddingDialog.dismissAniDialog();
                }
            };
            UrlManager urlManager = new UrlManager(this);
            HashMap<String, String> param = new HashMap<>();
            // Page index and size go as strings; the account comes from private preferences and is
            // empty if none was stored.
            param.put("intPageIndex", "" + pageindex);
            param.put("intPageSize", "" + pageSize);
            String user = getSharedPreferences("user_account", MODE_PRIVATE).getString("user_account", "");
            param.put("strAccount", user);
            param.put("strTypeCode", "qftask");
            param.put("isJoin", "0");
            networkFactory.start(4097, urlManager.getDefenseListUrl(), param, successfulCallback, failCallback);
        }
    }

    /**
     * Ends the pull after a page that did not load, so the next pull-up asks for that page again.
     */
    private void loadFailed() {
        mLvAttend.onRefreshComplete();
        // A failed pull-up from page 2 to 3 returns pageindex to 2, so the next pull asks for page
        // 3 again; page 1 stays 1.
        if (pageindex > 1) {
            pageindex--;
        }
    }

    /**
     * Nothing to load here, because onResume, which runs after onCreate and on each return to this
     * screen, fetches page 1.
     */
    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        pageindex = 1;
        getData();
    }

    @Override
    public void initListener() {
        // The adapter's callback closes this screen; the string it passes is not read.
        mAttendAdapter.setListener(new AttendAdapter.AttendListener() {
            @Override
            public void OnListener(String response) {
                finish();
            }
        });
    }
}
