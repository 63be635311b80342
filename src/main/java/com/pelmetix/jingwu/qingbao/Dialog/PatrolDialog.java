/*
 * Confirmation dialog built from R.layout.patrol_dialog. Cancel only dismisses. Confirm hands
 * control to the patrolInterface given through setOnClickListener and does not dismiss the dialog
 * itself. That setter must be called before the user can press confirm, because the click reads
 * listener directly.
 */
package com.pelmetix.jingwu.qingbao.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelmetix.jingwu.qingbao.R;

/** Asks before leaving a patrol in progress; confirm calls the listener's finishView(). */
public class PatrolDialog extends Dialog {

    private patrolInterface listener;

    public PatrolDialog(Context context) {
        super(context);
        setContentView(R.layout.patrol_dialog);
        findViewById(R.id.patrol_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.patrol_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; what closes it is left to finishView.
                listener.finishView();
            }
        });
    }

    public void setOnClickListener(patrolInterface listener) {
        this.listener = listener;
    }

    public interface patrolInterface {
        void finishView();
    }
}
