/*
 * Shows a patrol task on a map and runs it from start to end, drawing the track and sending each
 * new position to the server while the patrol is on. The "btnStr" intent extra picks the mode.
 * "已巡逻" replays a finished track fetched from the server. "已签到" waits for the patrol button. Any
 * other value resumes a running patrol, restoring its history and carrying on tracking. Location
 * fixes arrive in onLocationChanged, which draws and reports them while hasXunluo is set, tagged
 * with strTrackGuid. A Timer posts one message a second to a Handler that shows xunluoTime as
 * hh:mm:ss.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Bean.Common.ClickEntity;
import com.pelmetix.jingwu.qingbao.Bean.Common.GroupDefenseBean;
import com.pelmetix.jingwu.qingbao.Dialog.LoaddingDialog;
import com.pelmetix.jingwu.qingbao.Dialog.PatrolDialog;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;
import com.pelmetix.jingwu.qingbao.Util.Utils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡逻展示界面
 */
public class DisplayPatrolActivity extends BaseActivity implements AMapLocationListener {

    private MapView mPatrolMap;
    private AMap aMap;
    private LinearLayout mLlPatrol;
    /**
     * True while a patrol is running. It decides whether the patrol button starts or stops,
     * whether the clock counts, and whether fixes are drawn and reported.
     */
    private boolean hasXunluo = false;
    private TextView mPatrolTime;  //巡逻时间
    private TextView mTvPatrol;   //控制当前按钮状态的
    /**
     * Patrol state as text, first taken from the intent, then set to "巡逻中" when a start succeeds
     * and "已巡逻" when a stop succeeds. It is always compared by value against these literals.
     */
    private String btnSignState;
    private PatrolDialog dialog;
    private boolean isSuccess;
    private GroupDefenseBean defenseBean;
    private LoaddingDialog loaddingDialog;
    private Timer timer;
    private Handler handler;
    /**
     * Stored track points filled by getLocation, kept in the order the server returns them.
     */
    private List<LatLng> historyList;
    /**
     * Marker at the current position. It is removed before each new one is added, so at most one
     * such marker is tracked.
     */
    private Marker lastmarker;
    /**
     * Previous point of the live track. It stays null until the history is drawn or the first fix
     * of a patrol arrives, and the next segment is drawn from it.
     */
    private LatLng lastLatLng;

    public AMapLocationClient mlocationClient; // 声明定位客户端对象
    private final int REPORT_INTERVAL = 3000; //每隔三秒定位一次
    public AMapLocationClientOption mLocationOption = null; // 声明AMapLocationClientOption对象
    /**
     * Elapsed patrol time in seconds. It is restored from the server's intPatrolTime, and the
     * handler adds one to it per tick while hasXunluo is set.
     */
    private long xunluoTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The GPS prompt runs here only on API 26 and above; the patrol button runs it again on
        // every tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            openGPSSettings();
        }
        // The MapView has to receive onCreate with the saved state before getMap is used. Its
        // pause, resume and destroy calls are forwarded in the matching lifecycle methods below.
        mPatrolMap.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mPatrolMap.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // initData must follow getMap because it sets the starting zoom on aMap. It also creates
        // the location client that onDestroy later stops.
        initData();
        initListener();
        // Neither answer blocks the screen here. Granting runs an empty action, denying only shows
        // a toast, and location updates were already started in initData.
        checkPermission();
    }


    /**
     * 打开设置界面
     */
    private void openGPSSettings() {
        // Returns without any dialog when the GPS provider is already on.
        if (checkGPSIsOpen()) {
            return;
        }
        // The dialog cannot be closed with back or an outside touch, only with one of its two
        // buttons. Showing it does not block the caller.
        new AlertDialog.Builder(this)
                .setTitle("定位提示")
                .setMessage("请开启gps定位，否则无法获取您的位置")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("前去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 12);
            }
        }).setCancelable(false)
                .show();
    }

    private boolean checkGPSIsOpen() {
        // Only the GPS provider is checked, so a device with network location alone counts as off.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * 6.0以上动态授权
     */
    private void checkPermission() {
        AndPermission.with(DisplayPatrolActivity.this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {   //权限同意后执行
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Toast.makeText(DisplayPatrolActivity.this, "请开启应用定位权限，否则无法定位", Toast.LENGTH_SHORT).show();
                    }
                })
                .start();
    }

    @Override
    public void initView() {
        setContentView(R.layout.displaypatrollayout);
        historyList = new ArrayList<>();
        dialog = new PatrolDialog(this);
        initTitlebar(getString(R.string.myPatrol), "", "");
        // Account read from preferences, or an empty string if none was saved. It is sent with
        // position reports and the history request.
        strAccount = getSharedPreferences("user_account", Context.MODE_PRIVATE).getString("user_account", "");
        btnSignState = getIntent().getStringExtra("btnStr");
        defenseBean = (GroupDefenseBean) getIntent().getSerializableExtra("defenseBean");
        mPatrolMap = findViewById(R.id.mv_patrol);
        mPatrolTime = findViewById(R.id.tv_patrol_time);
        mTvPatrol = findViewById(R.id.tv_patrol);
        mLlPatrol = findViewById(R.id.ll_patrol);
        timer = new Timer();

        // The incoming state sets up the screen. A finished patrol loads its stored track and
        // hides both the report button and the patrol button.
        if ("已巡逻".equals(btnSignState)) {
            getLocation();
            rightTextView.setEnabled(false);
            mLlPatrol.setVisibility(View.GONE);
        } else {
            // Signed in but not yet patrolling: the report button is disabled and the patrol
            // button stays visible so a patrol can be started.
            if ("已签到".equals(btnSignState)) {
                rightTextView.setEnabled(false);
            } else {     //正在巡逻
                rightTextView.setVisibility(View.VISIBLE);  //显示右侧的控件
                rightTextView.setText("上报情况");
                // Every other state is taken as a patrol already in progress. hasXunluo is set so
                // new fixes are reported, and getLocation restores the track guid, the elapsed
                // time and the stored points.
                hasXunluo = true;
                getLocation();
                mTvPatrol.setText("结束巡逻");
            }
        }

        loaddingDialog = new LoaddingDialog(this);

    }


    @SuppressLint("HandlerLeak")
    @Override
    public void initData() {
        //声明定位回调监听器
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为Hight_Accuracy高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // A fix is requested every REPORT_INTERVAL milliseconds (3000 ms). While patrolling, each
        // new position also sends one report request.
        mLocationOption.setInterval(REPORT_INTERVAL);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // Live updates start in every state except a finished patrol, so a replayed track gets no
        // live position marker.
        if (!"已巡逻".equals(btnSignState)) {
            // 此方法为每隔固定时间会发起一次定位请求
            mlocationClient.startLocation();
        }

        // The Handler is built on the main thread during onCreate, so messages posted from the
        // Timer thread run where the TextView may be changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A finished patrol shows its restored time without counting on.
                if (hasXunluo) {
                    xunluoTime++;
                }
                // Example: xunluoTime 3725 gives h = 1, m = (3725 - 3600) / 60 = 2 and s = 125 %
                // 60 = 5, shown as "01:02:05". Hours have no cap, so 100 hours or more shows three
                // digits.
                long h = (xunluoTime / (60 * 60)); //小时位
                long m = ((xunluoTime - 60 * 60 * h) / 60); //分钟位
                long s = ((xunluoTime - ((h * 60 * 60))) % 60);   //秒位
                String hs = String.format("%02d", h);
                String ms = String.format("%02d", m);
                String ss = String.format("%02d", s);
                mPatrolTime.setText(hs + ":" + ms + ":" + ss);
            }
        };
        // Sets the starting zoom level; later fixes only move the centre and keep the zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
    }


    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text "巡逻中" makes back ask for confirmation first. The
                // PatrolDialog then ends the screen through its finishView callback.
                if (btnSignState.equals("巡逻中")) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else
                    finish();
            }
        });
        dialog.setOnClickListener(new PatrolDialog.patrolInterface() {
            @Override
            public void finishView() {
                finish();
                dialog.dismiss();
            }
        });

        mLlPatrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GPS prompt does not wait for an answer, so the start or stop below goes
                // ahead whether or not GPS gets turned on.
                openGPSSettings();
                if (hasXunluo) {
                    //结束巡逻
                    stopXunluo();
                } else {
                    //开始巡逻
                    startXunluo();
                }
            }
        });

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayPatrolActivity.this, InputActivity.class);
                StringBuilder sb = new StringBuilder();
                // The separator depends on whether the report URL already has a query string. For
                // example, base "report" with guid G and type T becomes
                // "report?strTaskGuid=G&strTypeGuid=T_xxy". The values are appended as they are.
                if (defenseBean.getStrReportUrl().contains("?")) {
                    sb.append(defenseBean.getStrReportUrl()).append("&strTaskGuid=").append(defenseBean.getStrGuid())
                            .append("&strTypeGuid=").append(defenseBean.getStrTypeGuid() + "_xxy");
                } else {
                    sb.append(defenseBean.getStrReportUrl()).append("?strTaskGuid=").append(defenseBean.getStrGuid())
                            .append("&strTypeGuid=").append(defenseBean.getStrTypeGuid() + "_xxy");
                }
                ClickEntity clickEntity = new ClickEntity();
                clickEntity.setStrUrl(sb.toString());
                clickEntity.setStrIco("");
                clickEntity.setStrTitle("我要上报");
                intent.putExtra("CLICK_ACTION", clickEntity);
                startActivity(intent);
            }
        });
    }

    /**
     * Needs a network connection first. It posts the task guid and account, and on a success that
     * CodeExceptionUtil accepts, it switches the screen to patrolling and starts the clock. The
     * loading dialog is closed on both success and failure.
     */
    private void startXunluo() {
        isSuccess = Utils.isSuccess(this);
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
        } else {
            loaddingDialog.showDialog();
            NetworkFactory factory = OkhttpFactory.getInstance();
            SuccessfulCallback successfulCallback = new SuccessfulCallback() {
                @Override
                public void success(String s) throws JSONException {
                    if (new CodeExceptionUtil(DisplayPatrolActivity.this).dealException(s)) {
                        // Setting this state makes a later back press ask for confirmation instead
                        // of leaving at once.
                        btnSignState = "巡逻中";
                        rightTextView.setVisibility(View.VISIBLE);  //显示右侧的控件
                        rightTextView.setText("上报情况");
                        mTvPatrol.setText("结束巡逻");
                        hasXunluo = true;
                        rightTextView.setEnabled(true);
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.optJSONObject("resultData");
                        // The track guid from this reply tags every position report and the later
                        // stop request.
                        strTrackGuid = result.optString("strTrackGuid");
                        //开启定时器
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(0);
                            }
                        }, 1000, 1000);
                    }
                    loaddingDialog.dismissAniDialog();
                }

                @Override
                public void success(InputStream ism, long conentLength) {

                }
            };
            FailCallback failCallback = new FailCallback() {
                @Override
                public void fail(String reason) {
                    loaddingDialog.dismissAniDialog();
                }
            };
            UrlManager manager = new UrlManager(this);
            HashMap<String, String> param = new HashMap<>();
            String account = getSharedPreferences("user_account", Context.MODE_PRIVATE).getString("user_account", "");
            param.put("strTaskGuid", defenseBean.getStrGuid());
            param.put("strAccount", account);
            factory.start(4097, manager.getPatrolStartTimeUrl(), param, successfulCallback, failCallback);
        }
    }

    private void stopXunluo() {
        // Under 3600 seconds, the user is asked to confirm. Minutes are found by integer division,
        // so 1799 seconds shows as 29 minutes.
        if (xunluoTime < 60 * 60) {
            long time = xunluoTime / 60;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("巡逻结束提示");
            builder.setMessage("您本次的巡逻时长为" + time + "分钟，不足一小时，无法获得积分，确定结束巡逻吗？");
            // The positive button carries the cancel label and only closes the dialog. The
            // negative button, labelled confirm, is the one that ends the patrol.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishStop();
                }
            });
            builder.create().show();
        } else
            finishStop();

    }

    /**
     * Sends the task guid, the account and the track guid from startXunluo or getLocation. On an
     * accepted reply it stops the clock, hides the controls and closes the screen.
     */
    private void finishStop() {
        isSuccess = Utils.isSuccess(this);
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
        } else {
            loaddingDialog.showDialog();
            NetworkFactory factory = OkhttpFactory.getInstance();
            SuccessfulCallback successfulCallback = new SuccessfulCallback() {
                @Override
                public void success(String s) {
                    if (new CodeExceptionUtil(DisplayPatrolActivity.this).dealException(s)) {
                        Toast.makeText(DisplayPatrolActivity.this, "巡逻结束", Toast.LENGTH_SHORT).show();
                        btnSignState = "已巡逻";
                        // Once cancelled, a Timer takes no new tasks. The activity finishes right
                        // after, so this instance never starts another patrol.
                        timer.cancel();
                        mLlPatrol.setVisibility(View.GONE);
                        rightTextView.setVisibility(View.GONE);
                        rightTextView.setEnabled(false);
                        hasXunluo = false;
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
                public void fail(String reason) {
                    loaddingDialog.dismissAniDialog();
                }
            };
            UrlManager manager = new UrlManager(this);
            HashMap<String, String> param = new HashMap<>();
            String account = getSharedPreferences("user_account", Context.MODE_PRIVATE).getString("user_account", "");
            param.put("strTaskGuid", defenseBean.getStrGuid());
            param.put("strAccount", account);
            param.put("strTrackGuid", strTrackGuid);
            factory.start(4097, manager.getPatrolEndTimeUrl(), param, successfulCallback, failCallback);
        }
    }

    private String strAccount = "";
    private String strTrackGuid = "";

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Every callback logs its error code and text, including the successful ones.
            Log.i("location infor", aMapLocation.getErrorCode() + "-" + aMapLocation.getErrorInfo());
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                if (lastmarker != null) {
                    lastmarker.remove();
                }
                // The camera centres on each successful fix in every mode, whether or not a patrol
                // is running.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                LatLng myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // No live marker is added for a finished patrol, but any earlier marker is still
                // removed above.
                if (!"已巡逻".equals(btnSignState)) {
                    lastmarker = aMap.addMarker(new MarkerOptions().
                            position(myLatLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amap_end))));
                }
                // A fix with the same coordinates as the previous one is neither drawn nor
                // reported. Outside a patrol, lastLatLng is not advanced. The first point of a
                // track has no segment to draw.
                if (aMapLocation != null&&(lastLatLng == null||(myLatLng.longitude != lastLatLng.longitude ||
                        myLatLng.latitude != lastLatLng.latitude))) {
                    if (hasXunluo) {
                        if (lastLatLng != null) {
                            drawPatrolLine(lastLatLng, myLatLng);
                        }
                        lastLatLng = myLatLng;
                        reportMylocation(aMapLocation);
                    }
                }
            } else if (aMapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                Toast.makeText(this, "定位权限关闭", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 上報位置
     *
     * @param aMapLocation
     */
    private void reportMylocation(AMapLocation aMapLocation) {
        // Sends the report and forgets it: replies and failures are ignored. With no network, each
        // fix shows a toast, so one can appear every three seconds.
        isSuccess = Utils.isSuccess(this);
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
        } else {
            NetworkFactory factory = OkhttpFactory.getInstance();
            SuccessfulCallback successfulCallback = new SuccessfulCallback() {
                @Override
                public void success(String s) {

                }

                @Override
                public void success(InputStream ism, long conentLength) {

                }
            };
            FailCallback failCallback = new FailCallback() {
                @Override
                public void fail(String reason) {
                }
            };
            UrlManager manager = new UrlManager(this);
            HashMap<String, String> param = new HashMap<>();
            // Coordinates go out as Java's default double-to-string form. Duration, speed and
            // distance are always sent as "0".
            param.put("strLatitude", aMapLocation.getLatitude() + "");
            param.put("strLongitude", aMapLocation.getLongitude() + "");
            param.put("strAccount", strAccount);
            param.put("strTaskGuid", defenseBean.getStrGuid());
            param.put("strTrackGuid", strTrackGuid);
            param.put("strDuration", "0");
            param.put("strSpeed", "0");
            param.put("strDistance", "0");
            param.put("strAddress", aMapLocation.getAddress());
            factory.start(4097, manager.getLatLonUrl(), param, successfulCallback, failCallback);
        }
    }

    /**
     * 从服务器获取位置信息
     */
    private void getLocation() {
        // Used both to replay a finished patrol and to resume a running one. It restores the track
        // guid, the elapsed seconds and the stored points, then draws them.
        isSuccess = Utils.isSuccess(this);
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
        } else {
            NetworkFactory factory = OkhttpFactory.getInstance();
            SuccessfulCallback successfulCallback = new SuccessfulCallback() {
                @Override
                public void success(String s) throws JSONException {
                    if (new CodeExceptionUtil(DisplayPatrolActivity.this).dealException(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject resultData = jsonObject.optJSONObject("resultData");
                        // Here the track guid comes from the "strGuid" field, while a fresh start
                        // reads "strTrackGuid".
                        strTrackGuid = resultData.optString("strGuid");
                        xunluoTime = Long.parseLong(resultData.optString("intPatrolTime"));
                        //开启定时器
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(0);
                            }
                        }, 1000, 1000);
                        // Points are appended in array order to the existing historyList, which is
                        // never cleared.
                        JSONArray jsonArray = resultData.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            double lat = jsonArray.getJSONObject(i).optDouble("strLatitude");
                            double lng = jsonArray.getJSONObject(i).optDouble("strLongitude");
                            historyList.add(new LatLng(lat, lng));
                        }
                        drawHistoryLine();
                    }
                    loaddingDialog.dismissAniDialog();
                }

                @Override
                public void success(InputStream ism, long conentLength) {

                }
            };
            FailCallback failCallback = new FailCallback() {
                @Override
                public void fail(String reason) {
                }
            };
            UrlManager manager = new UrlManager(this);
            HashMap<String, String> param = new HashMap<>();
            param.put("strAccount", strAccount);
            param.put("strTaskGuid", defenseBean.getStrGuid());
            factory.start(4097, manager.getHistoryLatLonUrl(), param, successfulCallback, failCallback);
        }
    }

    /**
     * 画出历史线
     */
    private void drawHistoryLine() {
        // Nothing is drawn for an empty history. The first point gets the amap_end icon and
        // becomes lastmarker, so the next live fix removes it. The last point gets the amap_start
        // icon, which stays on the map.
        if (historyList.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(historyList.get(0)));
            lastmarker = aMap.addMarker(new MarkerOptions()
                    .position(historyList.get(0))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amap_end))));
            aMap.addPolyline(new PolylineOptions()
                    .addAll(historyList).width(10).color(getResources().getColor(R.color.colorPrimary)));  //最后一个值为颜色
            aMap.addMarker(new MarkerOptions()
                    .position(historyList.get(historyList.size() - 1))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amap_start))));
            // Seeding lastLatLng with the first point makes the next live fix draw a segment
            // joined to it.
            lastLatLng = historyList.get(0);
        }
    }

    /**
     * Draws a single two-point polyline per move, with the same width and colour as the history
     * line, and keeps the camera on the newest point.
     */
    private void drawPatrolLine(LatLng latLng1, LatLng latLng2) {
        List<LatLng> latLngList = new ArrayList<>();
        latLngList.add(latLng1);
        latLngList.add(latLng2);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng2));
        aMap.addPolyline(new PolylineOptions()
                .addAll(latLngList).width(10).color(getResources().getColor(R.color.colorPrimary)));
    }


    @Override
    protected void onPause() {
        super.onPause();
        mPatrolMap.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPatrolMap.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates and the clock so no more callbacks or handler messages reach the
        // closing screen, then tears down the map view.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        timer.cancel();
        mPatrolMap.onDestroy();
    }
}
