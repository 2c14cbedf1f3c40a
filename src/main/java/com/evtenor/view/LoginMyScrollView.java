/*
 * A ScrollView that forwards each change of its vertical scroll offset to one listener; horizontal
 * offsets are dropped.
 */
package com.evtenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动距离的ScrollView,用来设置悬浮布局
 */
public class LoginMyScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public LoginMyScrollView(Context context) {
		super(context);
	}

	public LoginMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置滚动监听
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first. The listener then gets the new top offset t on every change,
		// including programmatic scrollTo calls.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * 滚动的回调接口
	 */
	public interface OnScrollListener {
		/**
		 * @param scrollY 当前在Y方向滚动的距离
		 */
		void onScroll(int scrollY);
	}
}
