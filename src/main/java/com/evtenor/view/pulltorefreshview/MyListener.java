/*
 * Answers both pull callbacks of PullToRefreshLayout by posting a message that, after 5000 ms,
 * reports the operation finished with result 0.
 */
package com.evtenor.view.pulltorefreshview;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {
    //加载更多回调
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // The Handler binds to the calling thread's Looper, so that thread must have one.
        // loadmoreFinish then runs on that same thread once the delay has passed.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0,5000);
    }
    //下拉刷新回调
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Works the same way as onLoadMore, but ends the pull-down refresh instead of the
        // load-more.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 5000);
    }
}
