/*
 * Checks a server response: parses the body as a JSON object and returns true only when resultCode
 * is 0. Every other path shows a toast and returns false, so callers just branch on the boolean.
 */
package com.pelmetix.jingwu.qingbao.Util;

import android.content.Context;
import android.widget.Toast;

import com.pelmetix.jingwu.qingbao.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Checks an answer envelope: accepts resultCode 0, otherwise toasts the reason. */
public class CodeExceptionUtil {

    private final Context context;

    public CodeExceptionUtil(Context context) {
        this.context = context;
    }

    public boolean dealException(String response) {
        String msg;
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-numeric resultCode falls back to -1 and so counts as failure.
            if (json.optInt("resultCode", -1) == 0) {
                return true;
            }
            // optString gives "" when resultMsg is absent, so that toast is blank.
            msg = json.optString("resultMsg");
        } catch (JSONException e) {
            // A body that is not a JSON object, such as an HTML error page, shows the generic
            // netError string.
            msg = context.getString(R.string.netError);
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        return false;
    }
}
