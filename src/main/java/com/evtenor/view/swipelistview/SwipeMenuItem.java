package com.evtenor.view.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮:背景、宽度、图标
 */
public class SwipeMenuItem {

	private Drawable mBackground;
	private int mIcon;
	private int mWidth;

	/**
	 * 菜单的视图由SwipeMenuListView用它自己的Context创建
	 */
	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public int getIcon() {
		return mIcon;
	}

	/**
	 * @param icon 图标的资源ID
	 */
	public void setIcon(int icon) {
		mIcon = icon;
	}

	public int getWidth() {
		return mWidth;
	}

	/**
	 * @param width 宽度(像素)
	 */
	public void setWidth(int width) {
		mWidth = width;
	}
}
