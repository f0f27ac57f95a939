/*
 * Caches child views by id in a SparseArray kept as the row's tag, so findViewById runs once per
 * id per row. The row's tag must not be used for anything else.
 */
package com.garnovik.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行内子控件缓存，存放在行 View 的 tag 中
 */
public class ViewHolderUtil {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		// A missing id caches null, so the lookup repeats on later calls.
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
