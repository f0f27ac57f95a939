// Stand-in for the Baidu map SDK's BaiduMap (not the real SDK): keeps the markers, the map status, my-location
// data and the shown info window, and has its MapView show them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mMapView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;
	private LatLng mTarget;
	private float mZoom = 12f; // the SDK's starting level
	private boolean mMyLocationEnabled;
	private MyLocationConfiguration mLocationConfig;
	private MyLocationData mLocationData;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) mTarget = update.target;
		if (update.zoom != null) mZoom = update.zoom;
	}

	// the stand-in draws no tiles, so there is nothing to animate
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		// The target stays null until a status or a FOLLOWING location sets it; the SDK always
		// reports a centre.
		return new MapStatus(mTarget, mZoom);
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.newOverlay();
		mMarkers.add(marker);
		mMapView.show(mMarkers, mInfoWindow);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
		mInfoWindow = null;
		mMapView.show(mMarkers, null);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mMapView.show(mMarkers, infoWindow);
	}

	public void hideInfoWindow() {
		showInfoWindow(null);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	void onMarkerClick(Marker marker) {
		if (mMarkerClickListener != null) {
			mMarkerClickListener.onMarkerClick(marker);
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfig = config;
	}

	// in FOLLOWING mode the map centres on each new location while the layer is on
	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
		if (mMyLocationEnabled && mLocationConfig != null
				&& mLocationConfig.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			mTarget = new LatLng(data.latitude, data.longitude);
		}
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}
}
