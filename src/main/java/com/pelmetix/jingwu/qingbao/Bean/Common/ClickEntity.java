/*
 * Serializable holder for one function entry, passed as an intent extra.
 */
package com.pelmetix.jingwu.qingbao.Bean.Common;

import java.io.Serializable;

/** A function entry: its address, icon and title. */
public class ClickEntity implements Serializable {

    /**
     * InputActivity appends this to the data address as is.
     */
    private String strUrl;
    private String strIco;
    /**
     * Used as the form screen's title.
     */
    private String strTitle;

    public String getStrUrl() {
        return strUrl;
    }

    public void setStrUrl(String strUrl) {
        this.strUrl = strUrl;
    }

    public String getStrIco() {
        return strIco;
    }

    public void setStrIco(String strIco) {
        this.strIco = strIco;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }
}
