/*
 * Base for screens: each instance registers with the application on creation. Each screen keeps at
 * most one waiting dialog, which is replaced on every showRequestDialog and dismissed by
 * closeRequestDialog or onDestroy.
 */
package com.garnovik.egocar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.garnovik.utils.DialogFactory;

/**
 * 普通页面基类：加入 AppApplication 的页面列表（注销、退出时一并关闭），提供提示与等待对话框
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses are registered only if their own onCreate calls super.
		AppApplication.getInstance().addActivity(this);
	}

	/**
	 * 显示正在加载对话框
	 */
	private Dialog mDialog = null;

	/**
	 * 请求对话框
	 * 
	 * @param msg
	 */
	public void showRequestDialog(String msg) {
		// The earlier dialog is dismissed first; otherwise it would stay on screen with no
		// reference left to close it.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, msg);
		mDialog.show();
	}

	/**
	 * 关闭请求对话框
	 */
	public void closeRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void alert(String msg) {
		// The application context lets the toast outlive this screen. Gravity centres it instead
		// of placing it at the default bottom position.
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps a pending waiting dialog from outliving its window when the screen closes
		// mid-request.
		closeRequestDialog();
	}
}
