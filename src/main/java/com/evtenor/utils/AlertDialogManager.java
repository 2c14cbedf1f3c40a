/*
 * Static helpers that build or show simple dialogs: a loading dialog, a list chooser, a dialog
 * with an inflated layout, and an upgrade confirmation.
 */
package com.evtenor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;

/**
 *可以创建相关的Dialog类
 * 
 *
 */
public class AlertDialogManager {
	/**
	 * The dialog is returned without being shown; the caller shows and dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("Loading...");

		return progress;
	}
	/**
	 * 获取操作的选择的弹出式框
	 * @param mContext
	 * @param strTitle 提示标题
	 * @param intItemID items值
	 */
	public static void getOperatingDialog(Context mContext, String strTitle,
			int intItemID) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		// intItemID names an array resource for the list; the click handler does nothing, so
		// picking an item only closes the dialog.
		dialog.setTitle(strTitle).setItems(intItemID,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
//加载等待提示的
	public static void getUpLoadFailDialog(Context context) {
		// The inflated view has no parent, and the dialog is shown without buttons.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater
				.inflate(R.layout.class_pto_dialog, null);
		TextView pic = (TextView) view
				.findViewById(R.layout.class_pto_dialog);
		TextView tips = (TextView) view.findViewById(R.id.class_pto_uploading);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setView(view);
		builder.show();
		}
	
	//后期软件升级的提示框
	public static void updateApp(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage("您确定要升级吗");
		// The positive handler is empty; pressing it closes the dialog and does nothing else.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closes the dialog when Cancel is pressed.
				dialog.dismiss();
			}
		}).show();
	}
	
}
