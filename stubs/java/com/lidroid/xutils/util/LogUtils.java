// Replacement for xUtils 2's LogUtils: logs through android.util.Log, tagged with the caller, when its switch is on.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;
	public static boolean allowWtf = true;

	public static void i(String content) {
		if (!allowI) return;
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		String tag = className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
				+ "(L:" + caller.getLineNumber() + ")";
		Log.i(tag, content);
	}
}
