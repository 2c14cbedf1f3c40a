/*
 * Gives callers the title bar's views: left and right images, title text with a setter, a class
 * view, a sliding list, and a right text layout requested by name and size.
 */
package com.evtenor.jnxq.activity.fragment.interfaces;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public interface ITitleLayoutListener {
	public View getLeftImg();
	public View getRelSliding(); //右上角的布局
	public View getRightImg();
	public TextView getTitleTextView();
	public void setTitleText(String text);
	public View getClassLin();
	public LinearLayout getRightTvLin(String name,float size);
	public ListView getSlidingListView();
}
