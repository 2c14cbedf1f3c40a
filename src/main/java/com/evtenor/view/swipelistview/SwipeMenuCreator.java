package com.evtenor.view.swipelistview;

/**
 * 为每一行生成侧滑菜单
 */
public interface SwipeMenuCreator {

	/**
	 * 往菜单中加入菜单项
	 */
	void create(SwipeMenu menu);
}
