/*
 * Reads and writes typed values in one private preferences file named after the package, so every
 * caller in the application shares the same keys.
 */
package com.garnovik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写
 */
public class PreferencesUtils {

	private static SharedPreferences prefs(Context context) {
		// The package name doubles as the file name. Values stored under another name are not seen
		// here.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static void setStringPreferences(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored,
		// unlike apply.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getStringPreference(Context context, String key, String defValue) {
		// Returns defValue when the key is absent.
		return prefs(context).getString(key, defValue);
	}

	public static void setBooleanPreference(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setIntPreference(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getIntPreference(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}
}
