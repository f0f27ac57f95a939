/*
 * Shows one alarm on a Baidu map, built from the values placed in the launching Intent. initView
 * sets up the map and its zoom, then initOverlay reads the extras. When a device name is present,
 * it adds a marker, fills a popup view with the alarm's fields, shows that view as an info window
 * at the marker and pans the map there. The back button and the back key both go through
 * toMsgListActivity, whose behavior depends on openType.
 */
package com.garnovik.egocar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovik.config.AppConfig;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBack;
	private TextView mTitle;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker mMarker;
	private InfoWindow mInfoWindow;
	private LinearLayout mMsgLayout;
	
	private BitmapDescriptor descriptor = null;
	
	/**
	 * Read from the openType extra with a default of 1; 0 means the list screen is started on
	 * leaving, and any other value just finishes.
	 */
	private int openType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_activity);
		initView();
		initOverlay();
	}
	
	private void initView() {
		mBack = (ImageButton)findViewById(R.id.base_left_btn);
		mTitle = (TextView)findViewById(R.id.base_title_name);
		mMapView = (MapView)findViewById(R.id.msg_baidu_view);
		mBaiduMap = mMapView.getMap();
		
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(AppConfig.FIND_POSITION_ZOOM);
		mBaiduMap.setMapStatus(msu);
		
		mBack.setOnClickListener(this);
		mTitle.setText(R.string.menu_msg_detail);
	}
	
	private void initOverlay() {
		Intent intent = getIntent();
		String deviceName = intent.getStringExtra("deviceName");
		// Missing extras fall back to alarmType 1, openType 1 and the AppConfig initial
		// coordinates, so the marker still has a position.
		int alarmType = intent.getIntExtra("alarmType", 1);
		String reportingTime = intent.getStringExtra("reportingTime");
		String content = intent.getStringExtra("content");
		double longitude = intent.getDoubleExtra("longitude", AppConfig.INIT_LNG);
		double latitude = intent.getDoubleExtra("latitude", AppConfig.INIT_LAT);
		openType = intent.getIntExtra("openType", 1);
		
		View mPopView = LayoutInflater.from(this).inflate(R.layout.alarm_pop_view, null);
		mMsgLayout = (LinearLayout)mPopView.findViewById(R.id.msg_det_layout);
		// Without a device name, no marker, info window or pan is created and descriptor stays
		// null; only the popup's layout is hidden.
		if (TextUtils.isEmpty(deviceName)) {
			mMsgLayout.setVisibility(View.GONE);
		} else {
			LatLng ll = new LatLng(latitude, longitude);
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			OverlayOptions options = new MarkerOptions().position(ll)
					.icon(descriptor).anchor(0.5f, 0.5f).zIndex(7);
			mMarker = (Marker)mBaiduMap.addOverlay(options);
			
			TextView id = (TextView)mPopView.findViewById(R.id.msg_det_id);
			TextView type = (TextView)mPopView.findViewById(R.id.msg_det_type);
			TextView mMsgcontent = (TextView)mPopView.findViewById(R.id.msg_det_content);
			TextView date = (TextView)mPopView.findViewById(R.id.msg_det_date);
			id.setText(deviceName);
			// Type 1 selects the first label; any other value, for example 2 or 0, selects the
			// second.
			type.setText(alarmType == 1 ? "异常震动报警" : "非法移动报警");
			mMsgcontent.setText(content);
			date.setText(reportingTime);
			
			LatLng llInfo = mMarker.getPosition();
			mInfoWindow = new InfoWindow(mPopView, llInfo, -47);
			mBaiduMap.showInfoWindow(mInfoWindow);
			
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_left_btn:
			toMsgListActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			toMsgListActivity();
		}
		// The back key runs the same exit path, then still passes the event on to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}
	
	private void toMsgListActivity() {
		// Coming from MessageActivity, openType is 1, so only finish runs; with 0, the list screen
		// is started before this one finishes.
		if(0 == openType) {
			Intent intent = new Intent(MessageDetailActivity.this, MessageActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The MapView's lifecycle is forwarded here, and the marker icon is recycled only when
		// initOverlay created it.
		mMapView.onDestroy();
		if (descriptor != null) {
			descriptor.recycle();
		}
	}
}
