// Stand-in for the Baidu location SDK's BDLocation (not the real SDK): a fix taken from an android Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location mLocation;

	BDLocation(Location location) {
		mLocation = location;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public float getRadius() {
		return mLocation.getAccuracy();
	}
}
