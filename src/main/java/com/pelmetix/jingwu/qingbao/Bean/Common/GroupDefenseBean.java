/*
 * Serializable task record, so DefenseAdapter can pass a whole task as one intent extra; all
 * fields are strings set through plain setters.
 */
package com.pelmetix.jingwu.qingbao.Bean.Common;

import java.io.Serializable;

/** A group-defense task as the task list answers it. */
public class GroupDefenseBean implements Serializable {

    /**
     * Sent as strTaskGuid when joining a task in AttendAdapter.
     */
    private String strGuid;
    /**
     * The row title in both adapters.
     */
    private String strTitle;
    private String strContent;
    /**
     * Shown in the attend row.
     */
    private String strAddress;
    /**
     * The rows show start and end joined as "start - end", e.g. "08:00 - 12:00".
     */
    private String strStartTime;
    private String strEndTime;
    private String strName;
    private String strCreateTime;
    private String strReportUrl;
    private String strTypeGuid;
    /**
     * Shown on DefenseAdapter's state button and passed on as the btnStr extra.
     */
    private String strTaskState;

    public String getStrGuid() {
        return strGuid;
    }

    public void setStrGuid(String strGuid) {
        this.strGuid = strGuid;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrContent() {
        return strContent;
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public String getStrStartTime() {
        return strStartTime;
    }

    public void setStrStartTime(String strStartTime) {
        this.strStartTime = strStartTime;
    }

    public String getStrEndTime() {
        return strEndTime;
    }

    public void setStrEndTime(String strEndTime) {
        this.strEndTime = strEndTime;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrCreateTime() {
        return strCreateTime;
    }

    public void setStrCreateTime(String strCreateTime) {
        this.strCreateTime = strCreateTime;
    }

    public String getStrReportUrl() {
        return strReportUrl;
    }

    public void setStrReportUrl(String strReportUrl) {
        this.strReportUrl = strReportUrl;
    }

    public String getStrTypeGuid() {
        return strTypeGuid;
    }

    public void setStrTypeGuid(String strTypeGuid) {
        this.strTypeGuid = strTypeGuid;
    }

    public String getStrTaskState() {
        return strTaskState;
    }

    public void setStrTaskState(String strTaskState) {
        this.strTaskState = strTaskState;
    }
}
