// Replacement for xUtils 2's ViewUtils: fills an activity's @ViewInject fields with its views, by reflection.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {
	/**
	 * Unlike xUtils, event annotations are not bound here.
	 */
	public static void inject(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) continue;
			field.setAccessible(true);
			try {
				field.set(activity, activity.findViewById(viewInject.value()));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
