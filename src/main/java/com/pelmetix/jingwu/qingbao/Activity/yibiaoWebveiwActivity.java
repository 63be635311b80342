/*
 * Loads the address from the url extra into a WebView under an empty title bar.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmetix.jingwu.qingbao.R;

/**
 * Shows the web page given in the "url" extra.
 */
public class yibiaoWebveiwActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        setContentView(R.layout.yibiaolayout);
        initTitlebar("", "", "");
        webView = findViewById(R.id.wv_yibiao);
        // JavaScript is off by default in WebView, so pages that need scripts rely on this line.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, clicked links load inside this view instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initListener() {
    }
}
