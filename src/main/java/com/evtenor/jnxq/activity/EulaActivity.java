/*
 * Shows the terms of use bundled in the app's assets in a WebView, under a fixed title.
 */
package com.evtenor.jnxq.activity;

import android.webkit.WebView;

import com.evtenor.HFBaseActivity;
import com.evtenor.jnxq.R;

/**
 * 用户协议
 */
public class EulaActivity extends HFBaseActivity {
    private WebView mWbContent;

    @Override
    public int layoutResID() {
        return R.layout.euda;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.euda_titile));
        mWbContent = (WebView) findViewById(R.id.web_euda_text_content);
        mWbContent.loadUrl("file:///android_asset/terms_of_use.html");
    }
}
