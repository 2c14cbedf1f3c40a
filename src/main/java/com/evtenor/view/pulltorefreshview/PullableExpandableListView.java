package com.evtenor.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 放在PullToRefreshLayout中使用的ExpandableListView
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

	public PullableExpandableListView(Context context) {
		super(context);
	}

	public PullableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 没有内容,或者已经滚到顶部时可以下拉
	 */
	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	/**
	 * 通讯录没有上拉加载更多
	 */
	@Override
	public boolean canPullUp() {
		return false;
	}
}
