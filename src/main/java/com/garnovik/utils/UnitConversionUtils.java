package com.garnovik.utils;

import android.content.Context;

/**
 * Divides pixels by density and rounds: 300px at density 2.0 gives 150.
 */
public class UnitConversionUtils {

	/**
	 * px 转 dip
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
