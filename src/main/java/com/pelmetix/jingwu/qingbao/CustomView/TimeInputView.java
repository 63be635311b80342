/*
 * Form row that chains two platform dialogs. Tapping the time text opens a date picker set to
 * today. Its callback opens a 24-hour time picker set to the current hour and minute, and that
 * callback formats the result and passes it to updateInputView. Values pushed from outside take
 * the same method, so every value reaches time and timeTV by one path. getTime stays "" until a
 * non-empty value arrives.
 */
package com.pelmetix.jingwu.qingbao.CustomView;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmetix.jingwu.qingbao.Bean.Input.InputItemBean;
import com.pelmetix.jingwu.qingbao.Util.IsNullOrEmpty;

import java.util.Calendar;

/** A label and a time picked with a date then a time dialog, kept as "yyyy-MM-dd HH:mm". */
public class TimeInputView extends LinearLayout implements InputView {

    private TextView labelTV, timeTV;
    /**
     * Empty rather than null before any pick, so getTime never returns null.
     */
    private String time = "";

    public TimeInputView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        labelTV = new TextView(context);
        addView(labelTV);
        timeTV = new TextView(context);
        timeTV.setText("请选择时间");
        // The padding enlarges the tappable area around the text.
        timeTV.setPadding(24, 24, 24, 24);
        addView(timeTV);
        timeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once per tap, so both dialogs start from the moment of the tap.
                final Calendar c = Calendar.getInstance();
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                // DatePicker months count from 0, hence month + 1. For example,
                                // year Y, month 0, day 5, hour 9, minute 7 gives "Y-01-05 09:07".
                                updateInputView(String.format("%d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute));
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void initInputView(InputItemBean bean) {
        labelTV.setText(bean.getStrFieldName());
    }

    public String getTime() {
        return time;
    }

    @Override
    public void updateInputView(String str) {
        // Empty input keeps the previous time and the placeholder text.
        if (IsNullOrEmpty.isEmpty(str)) {
            return;
        }
        time = str;
        timeTV.setText(str);
    }
}
