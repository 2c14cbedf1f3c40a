/*
 * Bottom pop-up menu. The constructor inflates the layout once and wires the cancel row,
 * setStrArray rebuilds the item rows, and show pops the window at the bottom of the parent's
 * window. Tapping an item dismisses the menu and then reports its index; cancel dismisses without
 * a callback.
 */
package com.evtenor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;

/**
 * 自底部弹出的选择菜单（如“从相册选择 / 拍照”），最下方为“取消”。
 * 点击某一项后菜单关闭，并以该项的序号回调 {@link onItemClickListener#onItemClick(int)}。
 */
public class HomePageSelectedMenu {

	public interface onItemClickListener {
		void onItemClick(int position);
	}

	private Activity mActivity;
	private PopupWindow mPopup;
	private LinearLayout mLinItems;
	private onItemClickListener mListener;

	public HomePageSelectedMenu(Activity activity) {
		mActivity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.activity_circle_home_page_selected_menu3, null);
		mLinItems = (LinearLayout) view.findViewById(R.id.popup_widow_lin);
		view.findViewById(R.id.activity_circle_home_page_selected_menu_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopup.dismiss();
					}
				});
		// The last argument makes the window focusable, so the back key reaches it.
		mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击菜单外部或返回键才会关闭菜单
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
	}

	/** 菜单各项的文字，按顺序显示 */
	public void setStrArray(String[] strArray) {
		// Clears earlier rows first, so a second call replaces the menu rather than appending to
		// it.
		mLinItems.removeAllViews();
		float density = mActivity.getResources().getDisplayMetrics().density;
		for (int i = 0; i < strArray.length; i++) {
			// A 1px separator goes before every item except the first, so three items get two
			// lines.
			if (i > 0) {
				View line = new View(mActivity);
				line.setBackgroundColor(0xffdddddd);
				mLinItems.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView item = new TextView(mActivity);
			item.setText(strArray[i]);
			item.setTextColor(0xff333333);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			item.setGravity(Gravity.CENTER);
			// The callback index is the position in strArray; separator views do not count.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopup.dismiss();
					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			});
			// Rows are 50dp converted by density, so at density 2 each row is 100px tall.
			mLinItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (50 * density)));
		}
	}

	public void setListener(onItemClickListener listener) {
		mListener = listener;
	}

	/** 在 parent 所在窗口的底部弹出菜单 */
	public void show(View parent) {
		mPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
