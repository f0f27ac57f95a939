// Stand-in for the Baidu map SDK's MapView (not the real SDK), used in layouts as <com.baidu.mapapi.map.MapView>:
// draws no tiles; shows each marker's icon (a click goes to the marker listener) and the shown info window's view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!SDKInitializer.isInitialized()) {
			throw new IllegalStateException("call SDKInitializer.initialize(Context) before creating a MapView");
		}
	}

	public BaiduMap getMap() {
		return mMap;
	}

	void show(List<Marker> markers, InfoWindow infoWindow) {
		removeAllViews();
		for (final Marker marker : markers) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(marker.icon.resourceId);
			icon.setOnClickListener(v -> mMap.onMarkerClick(marker));
			// Every marker sits at the centre whatever its position; the SDK places each by its
			// coordinates.
			addView(icon, centred());
		}
		if (infoWindow != null && infoWindow.view != null) {
			View view = infoWindow.view;
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			if (infoWindow.listener != null) {
				view.setOnClickListener(v -> infoWindow.listener.onInfoWindowClick());
			}
			view.setTranslationY(infoWindow.yOffset);
			addView(view, centred());
		}
	}

	private static LayoutParams centred() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}

	// no tiles are loaded, so there is nothing to pause or resume
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}
}
