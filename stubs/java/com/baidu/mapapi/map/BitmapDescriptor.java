// Stand-in for the Baidu map SDK's BitmapDescriptor (not the real SDK): the image of a marker or info window,
// a drawable resource or a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	int resourceId;
	View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public void recycle() {
		resourceId = 0;
		view = null;
	}
}
