// Stand-in for the Baidu location SDK's LocationClient (not the real SDK): on start() and then every scan span
// until stop(), gives its listeners the LocationManager's last known location (GPS first, then network).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Only cached fixes are read, and the GPS one only when openGps is set; with no cached fix the
 * listeners get no call this round and the next scan tries again.
 */
public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mLocate = new Runnable() {
		@Override
		public void run() {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location location = mOption.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(new BDLocation(location));
				}
			}
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) return;
		mStarted = true;
		mHandler.post(mLocate);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mLocate);
	}

	public boolean isStarted() {
		return mStarted;
	}
}
