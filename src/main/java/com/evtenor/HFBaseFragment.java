/*
 * Abstract fragment base requiring initViews and initData, neither called here.
 */
package com.evtenor;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * fragment 基类
 *
 */
public abstract class HFBaseFragment extends Fragment{
	public abstract void initViews(View view);
	public abstract void initData();
}
