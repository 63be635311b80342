/*
 * Edits an existing report. On creation it loads the report named by the intent's "id" extra and
 * fills the title, content, media, find place and find time views from the response. Other screens
 * post UpdateViewMessage events back here when the user picks images, records a video or records a
 * voice clip. On confirm, a worker thread uploads any local media and fills three upload lists,
 * then finalUpdate posts the text fields, places and those lists as one JSON body. A one-shot
 * location fix started at creation fills reportPlaceBean, which is sent as the report place, and
 * the EventBus registration made in onCreate is undone in onDestroy.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Bean.Common.FileUploadBean;
import com.pelmetix.jingwu.qingbao.Bean.Common.InputModifyBean;
import com.pelmetix.jingwu.qingbao.Bean.Common.SearchAddressBean;
import com.pelmetix.jingwu.qingbao.Bean.Input.InputItemBean;
import com.pelmetix.jingwu.qingbao.CustomView.InputView;
import com.pelmetix.jingwu.qingbao.CustomView.LocationInputView;
import com.pelmetix.jingwu.qingbao.CustomView.MultiMedia2GridView;
import com.pelmetix.jingwu.qingbao.CustomView.MultiMediaVoice2View;
import com.pelmetix.jingwu.qingbao.CustomView.SelectVideo2View;
import com.pelmetix.jingwu.qingbao.CustomView.TimeInputView;
import com.pelmetix.jingwu.qingbao.Dialog.LoaddingDialog;
import com.pelmetix.jingwu.qingbao.Manager.DialogManager;
import com.pelmetix.jingwu.qingbao.MessageEvent.RefreshFragmentMessage;
import com.pelmetix.jingwu.qingbao.MessageEvent.UpdateViewMessage;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;
import com.pelmetix.jingwu.qingbao.Util.IsNullOrEmpty;
import com.pelmetix.jingwu.qingbao.Util.Utils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Modify_InputActivity extends BaseActivity {

    EditText inputTitleET, contentET;
    /**
     * Maps an input key to its view for the default branch of dealInputViewUpdate; initView puts
     * exactly five keys here, so an event with any other key finds no view.
     */
    private HashMap<String, InputView> allInputView;
    View multiMedia_image, multiMedia_video, multiMedia_voice;
    MultiMedia2GridView selectImageGV;
    SelectVideo2View selectVideoV;
    MultiMediaVoice2View mediaVoice;
    LocationInputView positionView;
    TimeInputView reportTimeView;
    TextView comfirmTV;

    /**
     * Id of the report being edited, sent as strGuid in both the load request and the update
     * request; initView overwrites the empty default with the intent extra.
     */
    String strguid="";

    private LoaddingDialog loaddingDialog;

    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Filled by the location listener and sent as strReportPlace; if no fix arrives before submit,
     * it is still sent with whatever fields were never set.
     */
    private SearchAddressBean reportPlaceBean;

    /**
     * These keys are read from the "resultData" object of the load response, and the media keys
     * also match the input keys carried by UpdateViewMessage events.
     */
    public final String titlekey = "strTitle";
    public final String contentkey = "strContent";

    public final String pictureKey = "IMAGE";
    public final String videoKey = "VIDEO";
    public final String voiceKey = "VOICE";

    public final String findplaceKey = "strFindPlace";//发现地点
    public final String findTimeKey = "dtFindTime";//发现时间
    public final String reportPlacekey = "strReportPlace";//上报地点

    /**
     * Request parameter name under which finalUpdate sends the URL-encoded media JSON.
     */
    public final String multimediaKey = "multimidea";

    String fileUploadUrl = "";
    /**
     * Filled by the upload methods on the worker thread and read by finalUpdate; each method
     * clears its list first so that a retried submit does not send duplicates.
     */
    private List<FileUploadBean> selectImageList;
    private List<FileUploadBean> videoUploadBean;
    private List<FileUploadBean> voiceUploadBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        setContentView(R.layout.modify_inputlayout);

        // initView must run before initData and getNetData, because they use the views, the dialog
        // and strguid that it sets.
        initView();

        initData();

        initListener();

        getNetData();

        // Location starts last; a fix that arrives later only changes reportPlaceBean, which is
        // read at submit time.
        initLocation(this);
    }

    @Override
    public void initView() {

        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        strguid = getIntent().getStringExtra("id");

        loaddingDialog=new LoaddingDialog(this);

        initTitlebar("我要上报","","");

        allInputView=new HashMap<>();

        comfirmTV = findViewById(R.id.comfirmTV);
        inputTitleET = findViewById(R.id.inputTitleET);
        contentET = findViewById(R.id.contentET);

        multiMedia_image = findViewById(R.id.multiMedia_image);
        multiMedia_video = findViewById(R.id.multiMedia_video);
        multiMedia_voice = findViewById(R.id.multiMedia_voice);

        selectImageGV = findViewById(R.id.selectImageGV);
        // The map keys are the same strings that dealInputViewUpdate switches on, so a view added
        // here without a matching case is reached through the default branch.
        allInputView.put(pictureKey,selectImageGV);

        selectVideoV = findViewById(R.id.selectVideoV);
        allInputView.put(videoKey,selectVideoV);

        mediaVoice = findViewById(R.id.mediaVoice);
        allInputView.put(voiceKey,mediaVoice);

        positionView = findViewById(R.id.positionView);
        allInputView.put(findplaceKey,positionView);

        reportTimeView = findViewById(R.id.reportTimeView);
        allInputView.put(findTimeKey,reportTimeView);

    }

    @Override
    public void initData() {

        // The field keys given here are the same strings as findplaceKey and findTimeKey.
        InputItemBean positionbean=new InputItemBean();
        positionbean.setStrField("strFindPlace");
        positionbean.setStrFieldName("发现地点");
        positionView.initInputView(positionbean);

        InputItemBean timebean=new InputItemBean();
        timebean.setStrField("dtFindTime");
        timebean.setStrFieldName("发现时间");
        reportTimeView.initInputView(timebean);

        // One file upload URL is shared by all three upload methods.
        fileUploadUrl=new UrlManager(this).getFile_url();

        selectImageList =new ArrayList<>();
        videoUploadBean=new ArrayList<>();
        voiceUploadBean=new ArrayList<>();

        // Created up front so the location listener always has a bean to write into and the null
        // check in finalUpdate always passes.
        reportPlaceBean=new SearchAddressBean();
    }

    @Override
    public void initListener() {

        comfirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateData();

            }
        });

        multiMedia_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取图片多选
                Intent intent=new Intent(Modify_InputActivity.this,AlbumsActivity.class);

                // Passes the remaining slots out of nine as a string, so with 3 images already
                // selected the album screen gets "6"; "IMAGE" equals pictureKey.
                intent.putExtra("maxSelect",""+(9-selectImageGV.getSelectSize()));
                intent.putExtra("INPUTKEY","IMAGE");
                intent.putExtra("VIEW_ID","");
                startActivity(intent);
            }
        });

        multiMedia_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recording screen is started only from onGranted, after both the camera and
                // audio permissions are requested; a denial shows a toast instead.
                AndPermission.with(Modify_InputActivity.this)
                        .permission(
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Intent intent=new Intent(Modify_InputActivity.this,VideoRecordActivity.class);
                                intent.putExtra("INPUTKEY","VIDEO");
                                startActivity(intent);
                            }
                        }).onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Toast.makeText(Modify_InputActivity.this,"请开启录制视频权限",Toast.LENGTH_SHORT).show();
                    }
                }).start();
            }
        });

        multiMedia_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice dialog also requests the camera permission and opens only from
                // onGranted; its "VOICE" key equals voiceKey.
                AndPermission.with(Modify_InputActivity.this)
                        .permission(
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {

                                new DialogManager(Modify_InputActivity.this).showRecordingDialog("VOICE","");
                            }
                        }).onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Toast.makeText(Modify_InputActivity.this,"请开启录制音频权限",Toast.LENGTH_SHORT).show();
                    }
                }).start();
            }
        });

    }

    /**
     * Sets up a single high-accuracy fix whose listener copies the coordinates, adcode and address
     * into reportPlaceBean. Location starts only once fine location is granted; on denial a toast
     * is shown and reportPlaceBean keeps its unset fields.
     */
    private void initLocation(final Context context) {
        //初始化client
        mlocationClient = new AMapLocationClient(context);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null result leaves reportPlaceBean unchanged.
                if (aMapLocation != null) {
                    // Coordinates are turned into strings by concatenation, so a longitude of
                    // 116.4 is stored as "116.4".
                    reportPlaceBean.setLongtitude(""+aMapLocation.getLongitude());
                    reportPlaceBean.setLatitude(""+aMapLocation.getLatitude());
                    reportPlaceBean.setAdcode(aMapLocation.getAdCode());
                    reportPlaceBean.setAddress(aMapLocation.getAddress());
                }
            }
        });
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);

        AndPermission.with(context).permission(Manifest.permission.ACCESS_FINE_LOCATION).
                onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        mlocationClient.startLocation();//启动定位
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                Toast.makeText(context,"没有同意位置权限，不能进行定位",Toast.LENGTH_LONG).show();
            }
        }).start();
    }

    /**
     * 更新数据
     */
    private void updateData(){

        // The title is read but not validated; only the content, the find place address and the
        // find time are required.
        String inputTitle = inputTitleET.getText().toString();
        String content = contentET.getText().toString();

        // The checks run in order content, address, time, and the first one that fails shows a
        // toast and returns before the loading dialog is shown.
        if (IsNullOrEmpty.isEmpty(content)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        SearchAddressBean addressBean = positionView.getSelectbean();

        if (IsNullOrEmpty.isEmpty(addressBean.getAddress())) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String time = reportTimeView.getTime();

        if (IsNullOrEmpty.isEmpty(time)) {
            Toast.makeText(this, "时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // This dialog is dismissed by finalUpdate's callbacks, or here when an upload fails and
        // nothing is posted.
        loaddingDialog.showDialog();
        loaddingDialog.setCanceledOnTouchOutside(false);

        // The upload methods get their server responses as return values, so they run on this
        // worker thread instead of the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //上传图片、视频、音频
                if (uploadImage() && uploadVideo() && uploadVoice()) {
                    // Called on the worker thread; its network result arrives through the
                    // callbacks, which dismiss the dialog.
                    finalUpdate();
                } else {
                    // The dialog and the toast are touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaddingDialog.dismissAniDialog();
                            Toast.makeText(Modify_InputActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * 获取网络数据
     */
    public void getNetData(){

        // Dismissed in both the success and the fail callback.
        loaddingDialog.showDialog();

        NetworkFactory networkFactory= OkhttpFactory.getInstance();

        SuccessfulCallback successfulCallback=new SuccessfulCallback() {

            @Override
            public void success(String str) throws JSONException {
                loaddingDialog.dismissAniDialog();

                CodeExceptionUtil codeExceptionUtil=new CodeExceptionUtil(Modify_InputActivity.this);
                // Views are filled only when dealException reports that the response carries data.
                boolean isHasData=codeExceptionUtil.dealException(str);

                if (isHasData) {

                    updateInputView(str);
                }
            }

            @Override
            public void success(InputStream ism, long conentLength) {

            }
        };

        FailCallback failCallback=new FailCallback() {
            @Override
            public void fail(String str) {
                loaddingDialog.dismissAniDialog();
            }
        };

        UrlManager urlManager=new UrlManager(this);
        HashMap<String,String> param=new HashMap<>();
        param.put("strGuid",strguid);
        // The account stored under "user_account"; an empty string is sent when none has been
        // saved.
        String user = getSharedPreferences("user_account", Context.MODE_PRIVATE).
                getString("user_account", "");
        param.put("strAccount",user);

        networkFactory.start(4097,urlManager.getModifyInputUrl(),param,successfulCallback,
                failCallback);
    }

    /**
     * 更新布局
     */
    private void updateInputView(String str) {

        // Each field is read with optString, which gives "" for a missing key, so every view is
        // updated even when the server omits that field.
        try {
            JSONObject jsonObject=new JSONObject(str);

            JSONObject resultObject=jsonObject.optJSONObject("resultData");

            String title=resultObject.optString(titlekey);

            inputTitleET.setText(title);

            String content=resultObject.optString(contentkey);

            contentET.setText(content);

            String imageStr=resultObject.optString(pictureKey);

            // The image, video and voice views each receive the raw string stored under their key
            // and parse it themselves.
            selectImageGV.updateNetImageView(imageStr);

            String videoStr=resultObject.optString(videoKey);

            selectVideoV.updateNetVideoView(videoStr);

            String voiceStr=resultObject.optString(voiceKey);
            mediaVoice.updateNetVoiceView(voiceStr);

            String findplaceStr=resultObject.optString(findplaceKey);
            positionView.updateNetDataView(findplaceStr);

            String findtimeStr=resultObject.optString(findTimeKey);
            reportTimeView.updateInputView(findtimeStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传其他数据
     */
    private void finalUpdate() {

        OkhttpFactory networkFactory = OkhttpFactory.getInstance();

        SuccessfulCallback successfulCallback = new SuccessfulCallback() {

            @Override
            public void success(String str) throws JSONException {
                // When the response has data, RefreshFragmentMessage is posted so that other
                // screens can reload, and the activity finishes; the dialog is dismissed in either
                // case.
                CodeExceptionUtil codeExceptionUtil = new CodeExceptionUtil(Modify_InputActivity.this);
                boolean isHasData = codeExceptionUtil.dealException(str);

                if (isHasData) {
                    EventBus.getDefault().post(new RefreshFragmentMessage());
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
            public void fail(String str) {
                loaddingDialog.dismissAniDialog();
                Toast.makeText(Modify_InputActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        };

        HashMap<String, String> param = new HashMap<>();

        param.put("strGuid",strguid);

        String userAccount = getSharedPreferences("user_account", Context.MODE_PRIVATE).
                getString("user_account", "");
        param.put("strAccount", userAccount);

        // Each text value is URL-encoded as UTF-8 before the map is turned into JSON, so a title
        // "a b" is sent as "a+b".
        String title = inputTitleET.getText().toString();
        try {
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        param.put("strTitle", title);

        String content = contentET.getText().toString();
        try {
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        param.put("strContent", content);

        // The selected address bean is serialized with fastjson and then URL-encoded like the
        // plain text fields.
        String addressStr = JSON.toJSONString(positionView.getSelectbean());
        try {
            addressStr = URLEncoder.encode(addressStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        param.put("strFindPlace", addressStr);

        String time = reportTimeView.getTime();
        try {
            time = URLEncoder.encode(time, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        param.put("dtFindTime", time);

        param.put("intSource","1");

        // initData always sets this bean, so strReportPlace is always sent, with whatever the
        // location fix has filled in.
        if (reportPlaceBean!=null) {
            String add = JSON.toJSONString(reportPlaceBean);
            try {
                add = URLEncoder.encode(add, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            param.put("strReportPlace", add);
        }

        // An empty list is sent as "" and not as "[]".
        String imageStr = "";
        if (selectImageList.size() > 0) {
            imageStr = JSON.toJSONString(selectImageList);
        }

        String videoStr="";
        if ( videoUploadBean.size()>0) {
            videoStr=JSON.toJSONString(videoUploadBean);
        }

        String voiceStr="";

        if (voiceUploadBean.size()>0) {
            voiceStr=JSON.toJSONString(voiceUploadBean);
        }

        // Each media entry is a string that itself holds a JSON array, so the array is nested as
        // text, e.g. {"media_image":"[{...}]","media_video":"","media_voice":""}, and this whole
        // object is URL-encoded once more.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("media_image",imageStr);
            jsonObject.put("media_video",videoStr);
            jsonObject.put("media_voice",voiceStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String v = jsonObject.toString();
        try {
            v = URLEncoder.encode(v, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        param.put(multimediaKey, v);

        UrlManager urlManager = new UrlManager(this);
        // The full URL with its extra query string is built and then split at "?": the part before
        // it is the post target, and each name=value pair is copied into param. Pairs that do not
        // split into exactly two parts, such as "flag" or "a=b=c", are dropped, and because they
        // are added last they replace any earlier param with the same name.
        String commiturl = new StringBuilder(urlManager.getData_url())
                .append("android/infoInformation/updateInformation.do?")
                .append(urlManager.getExtraStr()).toString();
        String[] urlparts = commiturl.split("\\?");
        String uploadurl = urlparts[0];
        String[] urlparams = urlparts[1].split("&");
        for (int i = 0; i < urlparams.length; i++) {
            String[] eachparam = urlparams[i].split("=");
            if (eachparam.length == 2)
                param.put(eachparam[0], eachparam[1]);
        }

        try {
            // The parameter map is sent as one JSON body, not as form fields.
            networkFactory.postjson(uploadurl, JSON.toJSONString(param), successfulCallback, failCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传语音
     */
    private  boolean uploadVoice(){
        // Type "0" is a local file to upload, and "1" is an entry already on the server that is
        // kept as it is. Any other type leaves the list empty. Returns false when the upload
        // fails, so that the report is not stored without the file.
        voiceUploadBean.clear();

        String result = "";

        InputModifyBean modifyBean = mediaVoice.getModifyBean();

        if (modifyBean.getImageType().equals("0")){

            // The upload response is expected as JSON whose "resultData" holds an array of
            // FileUploadBean.
            result= OkhttpFactory.getInstance().executeFile(fileUploadUrl,modifyBean.getLocalpath(),this);

            try {
                JSONObject jsonObject=new JSONObject(result);
                List<FileUploadBean> voicelist = JSON.parseArray(jsonObject.optString("resultData"), FileUploadBean.class);
                // A resultData that does not parse into a list counts as a failed upload.
                if (voicelist == null) {
                    return false;
                }
                voiceUploadBean.addAll(voicelist);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }else if (modifyBean.getImageType().equals("1")){
            voiceUploadBean.add(modifyBean.getUploadBean());
        }
        return true;
    }

    /**
     * 上传视频
     */
    private  boolean uploadVideo(){

        // Follows the same rules as uploadVoice: type "0" is uploaded, type "1" is kept as it is,
        // and any other type leaves the list empty, which is not a failure.
        videoUploadBean.clear();

        String result="";

        // The video view yields a single InputModifyBean, so at most one video is sent.
        InputModifyBean modifyBean = selectVideoV.getModifyBean();

        if (modifyBean.getImageType().equals("0")){

            result= OkhttpFactory.getInstance().executeFile(fileUploadUrl,modifyBean.getLocalpath(),this);

            try {
                JSONObject jsonObject=new JSONObject(result);
                List<FileUploadBean> videolist = JSON.parseArray(jsonObject.optString("resultData"), FileUploadBean.class);
                if (videolist == null) {
                    return false;
                }
                videoUploadBean.addAll(videolist);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }else if (modifyBean.getImageType().equals("1")){
            videoUploadBean.add(modifyBean.getUploadBean());
        }
        return true;
    }

    /**
     * 上传图片，多张
     */
    private boolean uploadImage() {

        // Cleared first so that a retried submit does not append to the previous attempt's list.
        selectImageList.clear();

        List<InputModifyBean> tempSelect = selectImageGV.getSelectImageList();

        // With no images this succeeds at once and media_image is sent as "".
        if (tempSelect.size()==0) {
            return true;
        }
        // getImageType() 为 "0" 的是待上传的本地图片，其余为已存在的网络图片
        List<String> localImageList = new ArrayList<>();
        // Images already on the server are added in the loop and newly uploaded ones are appended
        // afterwards, so [local A, server B, local C] ends up as [B, uploaded A, uploaded C].
        for (int i = 0; i < tempSelect.size(); i++) {
            if (tempSelect.get(i).getImageType().equals("0")) {
                localImageList.add(tempSelect.get(i).getLocalpath());
            } else {
                selectImageList.add(tempSelect.get(i).getUploadBean());
            }
        }

        if (localImageList.size()>0) {

            // All local images go in one multi-file request under the field name "inputfile".
            String result = OkhttpFactory.getInstance().execute_files(Modify_InputActivity.this,fileUploadUrl, localImageList, "inputfile");

            // An empty or unreadable response fails the upload, so the update is not posted
            // without the new images.
            if (!IsNullOrEmpty.isEmpty(result)) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    List<FileUploadBean> netimagelist = JSON.parseArray(jsonObject.optString("resultData"), FileUploadBean.class);
                    if (netimagelist == null) {
                        return false;
                    }
                    selectImageList.addAll(netimagelist);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 更新inputview
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealInputViewUpdate(UpdateViewMessage updateViewMessage) {

        // Runs on the main thread, so it may update views directly. The string cases compile
        // because these key fields are final and set from literals. Image, video and voice events
        // carry JSON whose "value" field is passed on after the view is made visible, while any
        // other key passes the whole update string to the view registered in allInputView.
        switch (updateViewMessage.getInputKey()) {
            case pictureKey://图片
                try {
                    JSONObject jsonObject=new JSONObject(updateViewMessage.getUpdateStr());
                    String value=jsonObject.optString("value");

                    selectImageGV.setVisibility(View.VISIBLE);
                    selectImageGV.updateInputView(value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case videoKey://视频
                try {

                    selectVideoV.setVisibility(View.VISIBLE);

                    JSONObject jsonObject=new JSONObject(updateViewMessage.getUpdateStr());
                    String videopath=jsonObject.optString("value");

                    selectVideoV.updateInputView(videopath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case voiceKey://音频
                try {

                    mediaVoice.setVisibility(View.VISIBLE);

                    JSONObject jsonObject=new JSONObject(updateViewMessage.getUpdateStr());
                    String voicepath=jsonObject.optString("value");

                    mediaVoice.updateInputView(voicepath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                allInputView.get(updateViewMessage.getInputKey()).updateInputView(updateViewMessage.getUpdateStr());
                break;
        }
    }

    /**
     * 下载文件
     */
    private void downloadNetFile(final String filename){

        // With no connection a toast is shown and no request is made.
        boolean isSuccess= Utils.isSuccess(this);
        if (!isSuccess) {
            Toast.makeText(this,getString(R.string.netError),Toast.LENGTH_SHORT).show();
            return;
        }

        OkhttpFactory mNetworkFactory=OkhttpFactory.getInstance();

        SuccessfulCallback mSuccessfulCallback=new SuccessfulCallback() {
            @Override
            public void success(String str) throws JSONException {

            }

            @Override
            public void success(final InputStream ism, final long conentLength) {

                // The stream is handed to saveFile on a separate thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveFile(ism,conentLength,filename);
                    }
                }).start();

            }
        };

        FailCallback mFailCallback=new FailCallback() {
            @Override
            public void fail(String str) {
                Log.i("urlfail",str);
            }
        };

        String url="";

        mNetworkFactory.downloadFile(url,mSuccessfulCallback,mFailCallback);
    }

    /**
     * 保存文件
     */
    private void saveFile(InputStream inputStream, long mLength, String filename) {

        // Files are written to XTFile/Media under the external storage root; mkdir creates only
        // that last directory.
        String sdpath= Environment.getExternalStorageDirectory().getAbsolutePath();
        String mSavePath=sdpath+ "/XTFile/Media/";
        File mFile=new File(mSavePath);
        if (!mFile.exists()) {
            mFile.mkdir();
        }

        // An existing file with the same name is overwritten.
        String filepath=mFile.getAbsolutePath()+"/"+filename;

        try {
            FileOutputStream fos = new FileOutputStream(filepath);
            // Copies in chunks of 51200 bytes; read returns -1 at the end of the stream.
            byte[] buf=new byte[1024*50];
            while (true) {
                try {
                    int numRead=inputStream.read(buf);
                    // 读到流末尾
                    if (numRead == -1) {
                        break;
                    }
                    fos.write(buf,0,numRead);
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the EventBus registration made in onCreate and releases the location client built
        // in initLocation.
        EventBus.getDefault().unregister(this);
        mlocationClient.onDestroy();

    }
}
