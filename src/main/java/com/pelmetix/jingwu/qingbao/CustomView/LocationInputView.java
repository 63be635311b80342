/*
 * Horizontal row with a label and an EditText that takes the remaining width. The address is held
 * in two places: the EditText has what the user typed, and selectbean has the whole place parsed
 * from the server's JSON. getSelectbean copies the typed text into selectbean before returning it,
 * so the other parsed values are kept and only the address changes. updateNetDataView and
 * updateInputView are the same path.
 */
package com.pelmetix.jingwu.qingbao.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetix.jingwu.qingbao.Bean.Common.SearchAddressBean;
import com.pelmetix.jingwu.qingbao.Bean.Input.InputItemBean;
import com.pelmetix.jingwu.qingbao.Util.IsNullOrEmpty;

/** A label and an address field the user types; the other place values come from the server. */
public class LocationInputView extends LinearLayout implements InputView {

    private TextView labelTV;
    private EditText addressET;
    /**
     * Starts as an empty bean so getSelectbean has something to fill before any server value
     * arrives.
     */
    private SearchAddressBean selectbean = new SearchAddressBean();

    public LocationInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelTV = new TextView(context);
        addView(labelTV);
        addressET = new EditText(context);
        addressET.setHint("请输入地址");
        // Width 0 with weight 1 makes the field fill whatever width the label leaves.
        addView(addressET, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void initInputView(InputItemBean bean) {
        labelTV.setText(bean.getStrFieldName());
    }

    public SearchAddressBean getSelectbean() {
        // Synced at read time, so later edits show up only on the next call.
        selectbean.setAddress(addressET.getText().toString());
        return selectbean;
    }

    public void updateNetDataView(String str) {
        updateInputView(str);
    }

    @Override
    public void updateInputView(String str) {
        // Null or empty input keeps the previous bean and text.
        if (IsNullOrEmpty.isEmpty(str)) {
            return;
        }
        // Replaces the bean wholesale, so values from an earlier parse are dropped.
        selectbean = JSON.parseObject(str, SearchAddressBean.class);
        addressET.setText(selectbean.getAddress());
    }
}
