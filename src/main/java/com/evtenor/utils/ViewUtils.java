/*
 * Converts dp to pixels and sizes a ListView, ExpandableListView or GridView to fit all its rows.
 * It does this by measuring every adapter item and writing the total into the view's layout
 * params.
 */
package com.evtenor.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 尺寸换算，以及嵌套在ScrollView中的列表按内容设置高度
 */
public class ViewUtils {

	/**
	 * dp转为px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
		// plus 0.5 gives 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return HFUtil.getScreenResolutionWidth(context);
	}

	/**
	 * 按2倍屏幕尺寸请求的像素值还原为1倍（减半）
	 */
	public static int px200Display2dip(Context context, int pxValue) {
		return (int) (pxValue / 2f + 0.5f);
	}

	/**
	 * 按所有行的高度设置ListView的高度
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is built fresh from the adapter with no recycled view. A ListView with
			// headers or footers returns a wrapping adapter, so those are measured too.
			totalHeight += measureHeight(adapter.getView(i, null, listView), listView);
		}
		// n items have n - 1 dividers, so 5 items with a 2px divider add 8px. An empty list adds
		// none and ends up with only its padding.
		int dividers = listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		setHeight(listView, totalHeight + dividers + listView.getPaddingTop() + listView.getPaddingBottom());
	}

	/**
	 * 按当前展开的组和子项设置ExpandableListView的高度
	 */
	public static void setExListViewHeight(ExpandableListView listView) {
		// getAdapter()返回的是展开后的扁平列表（组和已展开的子项）
		setListViewHeight(listView);
	}

	/**
	 * 按行数设置GridView的高度
	 */
	public static void setGridViewHeight(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null || numColumns <= 0) {
			return;
		}
		// Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last holding only item 6.
		// Each row counts as tall as its tallest item.
		int rows = (adapter.getCount() + numColumns - 1) / numColumns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int i = row * numColumns; i < Math.min(adapter.getCount(), (row + 1) * numColumns); i++) {
				rowHeight = Math.max(rowHeight, measureHeight(adapter.getView(i, null, gridView), gridView));
			}
			totalHeight += rowHeight;
		}
		int spacing = gridView.getVerticalSpacing() * Math.max(0, rows - 1);
		setHeight(gridView, totalHeight + spacing + gridView.getPaddingTop() + gridView.getPaddingBottom());
	}

	private static int measureHeight(View item, ViewGroup parent) {
		// Before the parent is laid out its width is 0, so items are measured with unlimited
		// width. Height is always unlimited, so each item reports its full content height.
		int widthSpec = parent.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(),
				View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		view.setLayoutParams(params);
	}
}
