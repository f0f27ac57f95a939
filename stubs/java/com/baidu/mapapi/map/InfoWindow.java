// Stand-in for the Baidu map SDK's InfoWindow (not the real SDK): a view shown on the map; the stand-in map has
// no projection, so the point is taken but not drawn.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View view;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this(view, yOffset, null);
	}

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		// A resource bitmap has no view here, so nothing shows; the SDK draws it.
		this(bitmap.view, yOffset, listener);
	}

	private InfoWindow(View view, int yOffset, OnInfoWindowClickListener listener) {
		this.view = view;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
