/*
 * Contract for the form widgets below: initInputView sets up the widget from its field, and
 * updateInputView then takes a raw string whose format each widget parses for itself.
 */
package com.pelmetix.jingwu.qingbao.CustomView;

import com.pelmetix.jingwu.qingbao.Bean.Input.InputItemBean;

/** A form field: set up from its field bean, filled from a string value. */
public interface InputView {

    void initInputView(InputItemBean bean);

    void updateInputView(String str);
}
