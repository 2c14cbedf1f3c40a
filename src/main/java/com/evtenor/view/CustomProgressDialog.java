/*
 * Builds a centred Dialog with the CustomProgressDialog style and the dialog_customprogress
 * layout, which a touch outside does not close. The public constructor alone sets no content view,
 * so createDialog is what gives a ready dialog.
 */
package com.evtenor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.evtenor.jnxq.activity.R;

/**
 * 加载进度对话框：居中显示一个转动的进度圈和“正在加载…”文字，点击外部不消失。
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dialog_customprogress);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
