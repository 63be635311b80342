/*
 * Mutable holder handed to InputView.initInputView. Of its two fields, only strFieldName is read
 * by the views shown, which copy it into their label TextView; fields stay null until set.
 */
package com.pelmetix.jingwu.qingbao.Bean.Input;

/** One form field: its key and label. */
public class InputItemBean {

    private String strField;
    private String strFieldName;

    public String getStrField() {
        return strField;
    }

    public void setStrField(String strField) {
        this.strField = strField;
    }

    public String getStrFieldName() {
        return strFieldName;
    }

    public void setStrFieldName(String strFieldName) {
        this.strFieldName = strFieldName;
    }
}
