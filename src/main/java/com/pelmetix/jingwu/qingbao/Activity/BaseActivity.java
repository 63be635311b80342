/*
 * Shared base for the app's screens: it declares the three init steps that each subclass runs from
 * its own onCreate, and it wires the common title bar.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.IsNullOrEmpty;

/**
 * Base of every screen. Each layout includes the title bar (layout/titlebar), which
 * initTitlebar fills after setContentView.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Exposed so that subclasses can change or replace the back behaviour set in initTitlebar.
     */
    protected View backView;
    protected TextView rightTextView;

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    /**
     * Sets the title, makes the back view close the screen and shows the right text only when it
     * is not empty. An empty left keeps the back view's own word.
     */
    public void initTitlebar(String title, String left, String right) {
        // Views are looked up by id, so the layout holding the title bar must already be set.
        backView = findViewById(R.id.title_back);
        rightTextView = findViewById(R.id.title_right);
        ((TextView) findViewById(R.id.title_text)).setText(title);
        // backView is cast to TextView only when left is non-empty.
        if (!IsNullOrEmpty.isEmpty(left)) {
            ((TextView) backView).setText(left);
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!IsNullOrEmpty.isEmpty(right)) {
            rightTextView.setText(right);
            rightTextView.setVisibility(View.VISIBLE);
        }
    }
}
