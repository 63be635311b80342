/*
 * Platform Dialog whose only content is an indeterminate ProgressBar; callers open it with
 * showDialog and close it with dismissAniDialog around a request.
 */
package com.pelmetix.jingwu.qingbao.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A spinner shown while a request runs. */
public class LoaddingDialog extends Dialog {

    public LoaddingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }

    public void showDialog() {
        show();
    }

    public void dismissAniDialog() {
        // Guarded, so calling it twice or before showing does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
