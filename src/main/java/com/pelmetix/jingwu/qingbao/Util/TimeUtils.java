/*
 * Turns today's Calendar.DAY_OF_WEEK into a display name.
 */
package com.pelmetix.jingwu.qingbao.Util;

import java.util.Calendar;

/** Date helpers. */
public class TimeUtils {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getWeekDay() {
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), and minus 1 gives indexes 0 to 6;
        // Monday, value 2, reads index 1.
        return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
