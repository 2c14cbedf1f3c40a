/*
 * Wraps AlertDialog.Builder to show a message with two buttons that report back through the
 * ClickYes and ClickNo callbacks.
 */
package com.evtenor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class DialogUtil {

	private Context mContext;

	/** 点击确定 */
	public interface ClickYes {
		void onClickYes();
	}

	/** 点击取消 */
	public interface ClickNo {
		void onClickNo();
	}

	/**
	 * The context must be able to host a dialog window, such as an Activity.
	 */
	public DialogUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 两个按钮的对话框
	 * 
	 * @param message 提示内容
	 * @param yes 确定按钮文字
	 * @param no 取消按钮文字
	 */
	public void customTwoButtonDialog(String message, String yes, String no, final ClickYes clickYes,
			final ClickNo clickNo) {
		new AlertDialog.Builder(mContext).setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the callback runs. Either callback may be
						// null, and then the button only closes the dialog.
						dialog.dismiss();
						if (clickYes != null) {
							clickYes.onClickYes();
						}
					}
				}).setNegativeButton(no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (clickNo != null) {
							clickNo.onClickNo();
						}
					}
				}).show();
	}
}
