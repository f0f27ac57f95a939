package com.garnovik.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds, but does not show, a ProgressDialog with the tip text. Touching outside does not close
 * it, though the back key still can.
 */
public class DialogFactory {

	/**
	 * 显示提示文字的等待对话框
	 */
	@SuppressWarnings("deprecation")
	public static Dialog creatRequestDialog(Context context, String tip) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(tip);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
