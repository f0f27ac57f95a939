/*
 * Sets up process-wide state when the app starts: it stores itself in a static field, creates the
 * activity list, and writes a device identifier and the saved login data into the SysBaseData
 * singleton. It then initializes the Baidu map SDK, registers a receiver for the SDK's error
 * broadcasts, and switches every LogUtils level on or off from AppConfig.logFlag. Activities
 * register through addActivity so that exit and exitClass can finish them all. getInstance returns
 * null until onCreate has run.
 */
package com.garnovik.egocar;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.utils.CommonUtils;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application {

	private static final String LTAG = AppApplication.class.getSimpleName();

	public final String MYACTION = "android.intent.action.STARTMYAP";

	private List<Activity> activities;

	private static AppApplication mApp;

	/**
	 * 此类用于监听网络状态
	 */
	private SDKReceiver mReceiver;


	@Override
	public void onCreate() {
		// Assigned first so that getInstance works for code reached from init() and for every
		// activity created later.
		AppApplication.mApp = this;
		// Must exist before any activity calls addActivity. No method here removes entries, so
		// finished activities stay in the list.
		activities = new ArrayList<Activity>();
		init();
		initAppConfig();
	}

	public void init() {
		initData();
		initMap();

	}

	private void initAppConfig() {
		setLogConfig(AppConfig.logFlag);
	}

	private void setLogConfig(boolean flag) {
		// One flag drives all six levels together; there is no per-level setting.
		LogUtils.allowD = flag; // 是否允许输出debug
		LogUtils.allowE = flag; // 是否允许输出error
		LogUtils.allowI = flag; // 是否允许输出info
		LogUtils.allowV = flag; // 是否允许输出verbose
		LogUtils.allowW = flag; // 是否允许输出warn
		LogUtils.allowWtf = flag; // 是否允许输出wtf
	}

	private void initMap() {
		// Any exception from SDK initialization or receiver registration is only logged, so
		// startup continues without the receiver.
		try {
			SDKInitializer.initialize(this);
			// 注册 SDK 广播监听者
			mReceiver = new SDKReceiver();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
			iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
			registerReceiver(mReceiver, iFilter);
		} catch (Exception e) {
			Log.d(LTAG, "SDKInitializer: " + e.getMessage());
		}
	}

	public void alert(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, 1000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	public void initData() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// When getDeviceId yields null, the serial number from CommonUtils is used instead; if
		// both are null, no identifier or IMSI is stored.
		String deviceNO = tm.getDeviceId();
		if (deviceNO == null) {

			deviceNO = CommonUtils.getDeviceSerialNum();
		}
		if (deviceNO != null) {

			// A 15-character identifier always replaces the stored one. Any other length is stored
			// only when none is saved yet: a 12-character serial is kept only if getDeviceNO()
			// returns "".
			if (deviceNO.length() == 15 || SysBaseData.getInstance().getDeviceNO().equals("")) {
				SysBaseData.getInstance().setDeviceNO(deviceNO);
			}

			// The IMSI is refreshed whenever an identifier was found, whatever the outcome of the
			// length check above.
			SysBaseData.getInstance().setIMSI(tm.getSubscriberId());

			LogUtils.i("DeviceId\uff1a" + tm.getDeviceId() + "，SubscriberId\uff1a" + tm.getSubscriberId());
		}

		// Saved login data is loaded even when no device identifier could be read.
		SysBaseData.getInstance().iniLoginDataFromPreferences(this);
	}

	public static AppApplication getInstance() {
		return mApp;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes each registered activity and then kills this process, so nothing after this call
	 * runs.
	 */
	public void exit() {
		for (Activity a : activities) {
			if (a != null) {
				a.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Runs the same finishing loop but leaves the process alive. The list is not cleared, so a
	 * later call calls finish on the same activities again.
	 */
	public void exitClass() {
		for (Activity a : activities) {
			if (a != null) {
				a.finish();
			}
		}

	}

	protected void onDestroy() {
		// 注销 SDK 广播监听者
		unregisterReceiver(mReceiver);
	}

	protected void uncaughtException(Thread thread, Throwable ex) {
		System.out.println("uncaughtException");
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(LTAG, "action: " + action);
			if (action.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
				// key 验证出错时不作提示
			} else if (action.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
				// Uses the enclosing Application's alert, a centered toast built on the
				// application context.
				alert("网络连接出错");
			}
		}
	}

}
