// Stand-in for the Baidu location SDK's LocationClientOption (not the real SDK). The stand-in passes the device's
// coordinates on as they are, so the coordinate type is taken but not applied.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	// below 1000 ms the client locates once, as the SDK does
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
