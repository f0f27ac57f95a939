package com.garnovik.utils;

import android.os.Build;
import android.telephony.SmsManager;

/**
 * Returns the Build serial, and sends one SMS with no sent or delivery notification.
 */
public class CommonUtils {

	/**
	 * 设备序列号（无 IMEI 时作为设备号）
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceSerialNum() {
		return Build.SERIAL;
	}

	/**
	 * 发送短信
	 */
	public static void SendMessage(String mobile, String text) {
		SmsManager.getDefault().sendTextMessage(mobile, null, text, null, null);
	}
}
