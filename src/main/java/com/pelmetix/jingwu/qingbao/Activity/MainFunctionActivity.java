/*
 * Runs the main function screen: it fills in today's date, shows or hides each tile from flags
 * stored in SharedPreferences, and sends each tile to another screen, an external app, a share
 * sheet or a web view. onCreate sets the layout, then calls initView, initListener and initData in
 * that order, because the listeners need the views that initView looks up. Both web view tiles go
 * through startWebViewActivity, which adds the stored user profile to a base URL as query
 * parameters. Each time the screen resumes, getPatrolData fetches a task count and shows it as a
 * badge on the attendance tile.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Bean.Common.ClickEntity;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;
import com.pelmetix.jingwu.qingbao.Util.IsNullOrEmpty;
import com.pelmetix.jingwu.qingbao.Util.ShareUtil;
import com.pelmetix.jingwu.qingbao.Util.TimeUtils;
import com.pelmetix.jingwu.qingbao.Util.Utils;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFunctionActivity extends BaseActivity {
    /**
     * Tile and button views that take clicks; initView looks them up and they stay null until it
     * has run.
     */
    View goxunluoLL,goAttendLL,inviteLL,uploadRecomLL,uploadInforLL,finishTV,longRentTV,shortTV,yibiaoBT,goDisputeLL;
    TextView attendNumTV,todayTV,weekdayTV,yearMonthTv,disputeNumTV;
    View yibiaoModuleLL,qunfangModuleLL;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.main_function_activity);
        // The listeners are attached to the fields found here, so initListener must run after
        // initView.
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        goxunluoLL=findViewById(R.id.goxunluoLL);
        goAttendLL=findViewById(R.id.goAttendLL);
        inviteLL=findViewById(R.id.inviteLL);
        uploadRecomLL=findViewById(R.id.uploadRecomLL);
        uploadInforLL=findViewById(R.id.uploadInforLL);
        finishTV=findViewById(R.id.finishTV);
        attendNumTV=findViewById(R.id.attendNumTV);
        yibiaoModuleLL=findViewById(R.id.yibiaoModuleLL);
        qunfangModuleLL=findViewById(R.id.qunfangModuleLL);
        yibiaoBT=findViewById(R.id.yibiaoBT);

        todayTV=findViewById(R.id.todayTV);
        weekdayTV=findViewById(R.id.weekdayTV);
        yearMonthTv=findViewById(R.id.yearMonthTv);
        // The weekday text comes from TimeUtils, and the day and month below come from a fresh
        // Calendar in the device's default time zone.
        weekdayTV.setText(TimeUtils.getWeekDay());
        longRentTV=findViewById(R.id.longRentTV);
        shortTV=findViewById(R.id.shortTV);
        goDisputeLL=findViewById(R.id.goDisputeLL);
        disputeNumTV=findViewById(R.id.disputeNumTV);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added to get the calendar month, e.g. March is
        // read as 2 and shown as 3.
        int month = calendar.get(Calendar.MONTH)+1;
        int today= calendar.get(Calendar.DAY_OF_MONTH);
        // Pads to two digits: day 7 becomes "07", and day 15 stays "15".
        String todayStr=today<10?"0"+today:""+today;
        todayTV.setText(todayStr);
        String monthStr=month<10?"0"+month:""+month;
        // Shown as month/year, e.g. month 3 gives "03/" followed by the four-digit year.
        yearMonthTv.setText(monthStr+"/"+year);

        // A missing key returns "", which holds no "1", so a user with no stored flags sees the
        // gated tiles hidden.
        String wgy = getSharedPreferences("isWgy", MODE_PRIVATE).getString("isWgy","");
        String strBindPoliceCode = getSharedPreferences("isQF", MODE_PRIVATE).getString("isQF", "");
        // An empty or "0" value hides the attendance and patrol tiles, and any other value keeps
        // them visible.
        if (IsNullOrEmpty.isEmpty(strBindPoliceCode)||strBindPoliceCode.equals("0")){
            goAttendLL.setVisibility(View.GONE);
            goxunluoLL.setVisibility(View.GONE);
        }
        // This is a substring check, so any stored value that contains a "1", e.g. "1" or "10",
        // counts as set.
        if (!wgy.contains("1")){
            yibiaoModuleLL.setVisibility(View.GONE);
            goDisputeLL.setVisibility(View.GONE);
        }
        // The whole group is hidden only when both checks above hide their tiles. For example, a
        // value of "0" with an empty wgy hides it, but a value of "2" keeps it visible.
        if ((IsNullOrEmpty.isEmpty(strBindPoliceCode)||strBindPoliceCode.equals("0")) &&!wgy.contains("1")){
            qunfangModuleLL.setVisibility(View.GONE);
        }
        String fz = getSharedPreferences("isfz", MODE_PRIVATE).getString("isfz", "");
        // One flag shows or hides both rental entries together.
        if (fz.contains("1")){
            longRentTV.setVisibility(View.VISIBLE);
            shortTV.setVisibility(View.VISIBLE);
        }else {
            longRentTV.setVisibility(View.GONE);
            shortTV.setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        finishTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        longRentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from Utils.startApp leads to a confirm dialog. Its positive button
                // opens a download address through ACTION_VIEW, so the system picks the app that
                // handles it, usually a browser.
                try {
                    Utils.startApp(MainFunctionActivity.this, "com.ghj.dayrentapp");//跳转到指定apk
                } catch (Exception e) {
                    AlertDialog.Builder b = new AlertDialog.Builder(MainFunctionActivity.this);
                    b.setTitle("提示");
                    b.setMessage("是否需要跳转到安装应用界面");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("http://203.0.113.10:8022/dailyrentconsole/appstore/dayrentapp.apk");
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                    b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }
            }
        });
        shortTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Works like the long-rent entry, but the positive button opens a web page
                    // instead of a direct package download.
                    Utils.startApp(MainFunctionActivity.this, "tenant.guardts.house");//跳转到指定apk
                } catch (Exception e) {
                    AlertDialog.Builder b = new AlertDialog.Builder(MainFunctionActivity.this);
                    b.setTitle("提示");
                    b.setMessage("是否需要跳转到安装应用界面");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("http://www.tenant-app.example/share.html");
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                    b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }
            }
        });
        uploadRecomLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InputActivity gets its form from the "CLICK_ACTION" extra. The URL is a relative
                // path with a form type id, and the icon is left empty.
                ClickEntity clickEntity = new ClickEntity();
                clickEntity.setStrUrl("android/form/queryFormFieldInfo.do?strTypeGuid=6c9f83c2-593b-4c0d-bb8b-74eb0bc787de");
                clickEntity.setStrIco("");
                clickEntity.setStrTitle("我提建议");
                Intent intent = new Intent(MainFunctionActivity.this, InputActivity.class);
                intent.putExtra("CLICK_ACTION", clickEntity);
                startActivity(intent);
            }
        });
        uploadInforLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEntity clickEntity = new ClickEntity();
                // This is the same form flow as the suggestion tile, with only the type id and
                // title changed.
                clickEntity.setStrUrl("android/form/queryFormFieldInfo.do?strTypeGuid=031e3a3e-a233-4df1-b1ba-bddc4f07867d");
                clickEntity.setStrIco("");
                clickEntity.setStrTitle("我要上报");
                Intent intent = new Intent(MainFunctionActivity.this, InputActivity.class);
                intent.putExtra("CLICK_ACTION", clickEntity);
                startActivity(intent);
            }
        });
        goxunluoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFunctionActivity.this, Tab_PatrolActivity.class);
                startActivity(intent);
            }
        });
        goAttendLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFunctionActivity.this, AttendActivity.class);
                startActivity(intent);
            }
        });
        inviteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite link joins the data base URL, the page path, "?" and UrlManager's
                // extra query string. ShareUtil then shares it with a title and a message.
                UrlManager urlManager = new UrlManager(MainFunctionActivity.this);
                StringBuilder builder = new StringBuilder(urlManager.getData_url())
                        .append("views/h5/inviteregis/inviteregis.html")
                        .append("?")
                        .append(urlManager.getExtraStr());
                ShareUtil.showShare(MainFunctionActivity.this,"邀请注册","请点击此链接下载或绑定",builder.toString());
            }
        });
        goDisputeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This tile uses a fixed base address, and startWebViewActivity adds the user
                // parameters to it.
                String url="https://www.dispute-service.example:9666/mdjfApp";
                startWebViewActivity(url);
            }
        });
        yibiaoBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base URL is read from stored preferences. If it was never saved it is "",
                // and the web view gets a URL that starts with "?userName=".
                String url = getSharedPreferences("ptgxInterfaceLoginUrl", MODE_PRIVATE).getString("ptgxInterfaceLoginUrl", "");
                startWebViewActivity(url);
            }
        });
    }

    /**
     * Reads seven stored profile values, each of which is "" when missing, and adds them as query
     * parameters. Because "?" is always appended, baseUrl must not already carry a query string.
     * Each value goes through Uri.encode so that spaces, "&" or "=" cannot split the query, e.g. a
     * space becomes %20.
     */
    private void startWebViewActivity(String baseUrl) {
        String Username = getSharedPreferences("strName", MODE_PRIVATE).getString("strName", "");
        String LoginName = getSharedPreferences("strAccount", MODE_PRIVATE).getString("strAccount", "");
        String Telphone = getSharedPreferences("strMobile", MODE_PRIVATE).getString("strMobile", "");
        String sfCode = getSharedPreferences("sfCode", MODE_PRIVATE).getString("sfCode", "");
        String ID_Card = getSharedPreferences("strCardNo", MODE_PRIVATE).getString("strCardNo", "");
        String policeUserNo = getSharedPreferences("policeUserNo", MODE_PRIVATE).getString("policeUserNo", "");
        String policeIDCard = getSharedPreferences("policeIDCard", MODE_PRIVATE).getString("policeIDCard", "");
        StringBuilder builder = new StringBuilder(baseUrl)
                .append("?userName=").append(Uri.encode(LoginName)).append("&sfCode=").append(Uri.encode(sfCode))
                .append("&fullName=").append(Uri.encode(Username)).append("&idCard=").append(Uri.encode(ID_Card))
                .append("&plNum=").append(Uri.encode(policeUserNo)).append("&plCard=").append(Uri.encode(policeIDCard))
                .append("&mobile=").append(Uri.encode(Telphone));
        // The target activity reads the full address from the "url" extra.
        Intent intent = new Intent(this, yibiaoWebveiwActivity.class);
        intent.putExtra("url",builder.toString());
        startActivity(intent);
    }

    private void getPatrolData() {
        // With no network the user gets a toast and no request is sent, so the badge keeps its
        // last state.
        boolean success = Utils.isSuccess(this);
        if (!success){
            Toast.makeText(this,getString(R.string.netError),Toast.LENGTH_SHORT).show();
            return;
        }
        //执行数据请求
        NetworkFactory networkFactory = OkhttpFactory.getInstance();
        SuccessfulCallback successfulCallback = new SuccessfulCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void success(String response) throws JSONException {
                // The response is parsed only when dealException returns true for it.
                CodeExceptionUtil codeExceptionUtil = new CodeExceptionUtil(MainFunctionActivity.this);
                if (codeExceptionUtil.dealException(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject resultData = jsonObject.optJSONObject("resultData");
                    // Sets the badge from total: 0 hides it but keeps its space (INVISIBLE), 1 to
                    // 9 shows the number, and anything above 9 shows "9+". For example, 4 shows
                    // "4" and 12 shows "9+".
                    int total = resultData.optInt("total");
                    if (total==0){
                        attendNumTV.setVisibility(View.INVISIBLE);
                    }else if (total>9){
                        attendNumTV.setVisibility(View.VISIBLE);
                        attendNumTV.setText("9+");
                    }else {
                        attendNumTV.setVisibility(View.VISIBLE);
                        attendNumTV.setText(""+total);
                    }
                }
            }

            @Override
            public void success(InputStream ism, long conentLength) {

            }
        };
        FailCallback failCallback = new FailCallback() {
            @Override
            public void fail(String response) {

            }
        };
        final String requesturl = new UrlManager(this).getDefenseListUrl();
        HashMap<String, String> param = new HashMap<String, String>();
        // Only total is read from the result, so page 1 with a page size of 1 is enough to get the
        // count.
        param.put("intPageIndex", "1");
        param.put("intPageSize", "1");
        // The account comes from the "user_account" key, which is not the "strAccount" key that
        // startWebViewActivity sends as userName.
        String mAccount = getSharedPreferences("user_account", MODE_PRIVATE).getString("user_account", "");
        param.put("strAccount", mAccount);
        // Filters by the task type code and isJoin flag given as string values.
        param.put("strTypeCode", "qftask");
        param.put("isJoin", "1");
        networkFactory.start(4097, requesturl, param, successfulCallback, failCallback);
    }

    @Override
    protected void onResume() {
        // Fetching on every resume, not just in onCreate, refreshes the badge when the user
        // returns from another screen, such as the patrol or attendance screens opened from here.
        super.onResume();
        getPatrolData();
    }
}
