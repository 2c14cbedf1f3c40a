/*
 * Shows an HTML page in a WebView. The title comes from the TITLE extra, or a default string when
 * that extra is absent. The page address is built by ResManager from the numeric id passed in the
 * DESCRIPTION_URI extra.
 */
package com.evtenor.jnxq.activity;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtenor.HFBaseActivity;
import com.evtenor.jnxq.R;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

public class DescriptionActivity extends HFBaseActivity {

    public static final String DESCRIPTION_URI = "uri";
    public static final String TITLE = "title";
    private WebView mDescription;
    private String TAG = getClass().getSimpleName();

    @Override
    public int layoutResID() {
        return R.layout.description_activity;
    }

    @Override
    public void initView() {

        String title = getIntent().getStringExtra(TITLE);
        String uri = getIntent().getStringExtra(DESCRIPTION_URI);
        if (title == null) {
            setTitleText(getString(R.string.set_soft_description));
        } else {
            setTitleText(title);
        }
        mDescription = (WebView) findViewById(R.id.description);
        // The uri extra must hold a decimal integer; Integer.parseInt throws NumberFormatException
        // when it is missing or not numeric.
        String downLoadUrl = ResManager.getdownLoadHtml(ResUrlType.AD_GET, Integer.parseInt(uri));
        Log.e(TAG, "新闻URL  " + downLoadUrl);
        mDescription.loadUrl(downLoadUrl);
        WebSettings settings = mDescription.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Loading the URL and returning true keeps link clicks inside this WebView instead of
        // handing them to another app.
        mDescription.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

}
