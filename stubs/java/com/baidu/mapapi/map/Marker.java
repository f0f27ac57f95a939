// Stand-in for the Baidu map SDK's Marker (not the real SDK): a point with an icon on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng mPosition;
	final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
