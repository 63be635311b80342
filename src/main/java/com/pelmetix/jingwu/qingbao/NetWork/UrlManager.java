/*
 * Each request URL is a fixed relative path appended to the base read from the string resource on
 * every call. The base must therefore end with a slash for the joins to form proper paths.
 * getExtraStr builds the query fragment with the stored account and session token, read from two
 * SharedPreferences files that each use their file name as the key. Nothing is cached, so a
 * changed preference or resource is picked up by the next call.
 */
package com.pelmetix.jingwu.qingbao.NetWork;

import android.content.Context;

import com.pelmetix.jingwu.qingbao.R;

/** The backend's base address (string data_url) and the address of each request. */
public class UrlManager {

    private final Context context;

    public UrlManager(Context context) {
        this.context = context;
    }

    public String getData_url() {
        return context.getString(R.string.data_url);
    }

    public String getLoginUrl() {
        // For example, a base "B/" yields "B/android/user/login.do"; all the getters below follow
        // this shape.
        return getData_url() + "android/user/login.do";
    }

    public String getComplementSjUrl() {
        return getData_url() + "android/user/complementInfo.do";
    }

    public String getModifyPsd() {
        return getData_url() + "android/user/modifyPasswd.do";
    }

    public String getDefenseListUrl() {
        return getData_url() + "android/task/queryTaskList.do";
    }

    public String getAttendUrl() {
        return getData_url() + "android/task/joinTask.do";
    }

    public String getUpdateTaskStateUrl() {
        return getData_url() + "android/task/updateTaskState.do";
    }

    public String getPatrolStartTimeUrl() {
        return getData_url() + "android/track/startTrack.do";
    }

    public String getLatLonUrl() {
        return getData_url() + "android/track/addTrackPoint.do";
    }

    public String getPatrolEndTimeUrl() {
        return getData_url() + "android/track/endTrack.do";
    }

    public String getHistoryLatLonUrl() {
        return getData_url() + "android/track/queryTrack.do";
    }

    public String getModifyInputUrl() {
        return getData_url() + "android/infoInformation/queryInformation.do";
    }

    public String getFile_url() {
        return getData_url() + "android/file/upload.do";
    }

    public String getExtraStr() {
        // A missing value defaults to "", giving "strAccount=&strToken=" before any login.
        String account = context.getSharedPreferences("user_account", Context.MODE_PRIVATE).getString("user_account", "");
        String token = context.getSharedPreferences("SHARE_TOKEN", Context.MODE_PRIVATE).getString("SHARE_TOKEN", "");
        return "strAccount=" + account + "&strToken=" + token;
    }
}
