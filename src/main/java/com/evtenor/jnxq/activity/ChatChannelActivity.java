/*
 * Shows a web page for a message item passed in the intent, with a loading dialog and a one-minute
 * slow-load warning. Only when the socket is connected does it show the dialog, set the title from
 * the item name and build the url from the item's local url. Each page start creates a timer;
 * after the timeout, the timer thread posts MSG_PAGE_TIMEOUT to the handler. The handler warns
 * only if the page is still incomplete. Page finish cancels the timer and dismisses the dialog,
 * and links keep loading inside the same WebView.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.jnxq.R;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ChatChannelActivity extends HFBaseActivity{

    private Activity mContext = this;
    private WebView mDescription;
    public final static String DESCRIPTION_URI = "uri";
    public final static String TITLE = "title";

    private CustomProgressDialog mProgressDialog;
    private String TAG = this.getClass().getSimpleName();
    private Timer timer;
    /**
     * Page-load limit in milliseconds: 1000 * 60 = 60,000, which is one minute.
     */
    private long timeout = 1000 * 60;
    private String url = "";
    private MsgItem mMsgItem;

    int MSG_PAGE_TIMEOUT = 1;
    /**
     * Created while the activity is constructed on the main thread, so messages from the timer
     * thread are handled on the UI thread. A timeout shows the slow-loading toast only when the
     * WebView's progress is still below 100.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what==MSG_PAGE_TIMEOUT){
                if(mDescription.getProgress() < 100){
                    //加载时间未完成，链接超时
                    Log.e(TAG,"链接超时");
                    T.showShort(mContext,getString(R.string.slow_loading));
                }
            }
        };
    };


    /** 隐藏 显示加载提示Dialog**/
    public void dismissProgressDialog(){
        // Does nothing when no dialog was ever created or when the activity is already finishing.
        if(mProgressDialog != null && !mContext.isFinishing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Creates the dialog on first use and shows that same instance again on later calls.
     */
    public void showLoadingProgressDialog(){
        T.showShort(mContext,getString(R.string.under_loading));
        if(mProgressDialog == null){
            mProgressDialog = CustomProgressDialog.createDialog(mContext);
        }
        mProgressDialog.show();
    }

    @Override
    public void initView() {
        mDescription = (WebView) findViewById(R.id.description);
        // Without a connection, url stays empty, but the WebView is still configured and asked to
        // load it below.
        if(SocketConnection.getInstance().isConnection()){
            showLoadingProgressDialog();
            Intent intent = getIntent();
            if (intent != null){
                mMsgItem = (MsgItem)intent.getSerializableExtra("msgItem");
            }
            if(mMsgItem != null && !TextUtils.isEmpty(mMsgItem.getName())){
                setTitleText(mMsgItem.getName());
            }

            if(mMsgItem != null && !TextUtils.isEmpty(mMsgItem.getLocalUrl())){
                // The local url is parsed as an integer and passed with ResUrlType.AD_GET to
                // ResManager to build the address; a non-numeric value throws
                // NumberFormatException here.
                url = ResManager.getdownLoadHtml(ResUrlType.AD_GET,Integer.parseInt(mMsgItem.getLocalUrl()));
                Log.e(TAG,"服务频道Url"+url);
            }
        }else{
            T.showShort(mContext,R.string.login_can_not);
        }

        WebSettings ws = mDescription.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        mDescription.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Stops the pending timeout. If timer is null because no page start was seen,
                    // the exception is caught and the login message is shown instead.
                    timer.cancel();
                    timer.purge();
                    dismissProgressDialog();
                } catch (Exception e) {
                    T.showShort(mContext,R.string.login_can_not);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG,"开始链接");
                // A new timer is made on every page start. Its task fires once after timeout,
                // posts MSG_PAGE_TIMEOUT, then cancels its own timer.
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        android.os.Message message = new android.os.Message();
                        message.what = MSG_PAGE_TIMEOUT;
                        mHandler.sendMessage(message);
                        timer.cancel();
                        timer.purge();
                    }
                };
                timer.schedule(task, timeout);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Loads every clicked link in this same WebView and returns true, so the link is
                // not handed to another app.
                view.loadUrl(url);
                return true;
            }
        });

        mDescription.loadUrl(url);

    }



    @Override
    public int layoutResID() {
        return R.layout.description_activity;
    }

}
