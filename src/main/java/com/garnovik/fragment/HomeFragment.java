/*
 * Shows the selected vehicle on a map: the fragment fetches the vehicle's latest position over
 * HTTP, stores it in vEntity, and redraws a single marker with an info window from it. The
 * selected device's id, name, alarm number and SIM number, and the token, live in the SysBaseData
 * singleton; the title-bar picker writes them and each request reads them. On every resume a
 * PositionThread waits for a device name, then posts message 3 to the handler, which triggers a
 * fetch. The find-car dialog sends an SMS and starts a RefreshThread that fetches up to three more
 * times. A one-off version-check thread posts message 1 to the same handler, and a toggleable
 * location client shows the phone's own position.
 */
package com.garnovik.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.config.UpgradeHelper;
import com.garnovik.egocar.MainActivity;
import com.garnovik.egocar.R;
import com.garnovik.entity.VehicleEntity;
import com.garnovik.http.WebServiceHelper;
import com.garnovik.utils.CommonUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 *
 */
public class HomeFragment extends BaseFragment {
	
	private TextView tvTitle;
	private ImageButton imgMenu;
	private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Built by initOverlay after a successful fetch and shown again by the marker click listener;
     * it stays null until then.
     */
    private InfoWindow mInfoWindow = null; // 每一个Ibfowindow代表一个信息窗，可容纳一个文本或者一个view。
    
    private ImageButton mRefresh;
    private ImageButton mMyPosition;
    private ImageButton mFindCar;
    
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    
    /**
     * Both thread references are kept so onDestroy can set their stopThread flags.
     */
    private PositionThread mPositionThread;
    private RefreshThread mRefreshThread;
    
    // 弹窗中的信息控件
    private TextView tvDeviceName;
    private TextView tvCreatTime;
    private TextView tvSpeed;
    private TextView tvTrajectory;
    private TextView tvStatus;
    private TextView tvAddress;
    
    // 添加一个Marker坐标
    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    /**
     * The only marker the click listener reacts to; it is replaced on every redraw because
     * initOverlay clears the map first.
     */
    private Marker mMarker;
    
    private String defaultTitle = "选择车辆";
    
    /**
     * mView and mInflater are set in onCreateView. initOverlay inflates its popup with mInflater,
     * so it must not run before onCreateView.
     */
    View mView = null;
    LayoutInflater mInflater = null;
    
	// 下拉列表车辆数据
	private String[] arrDeviceName = null;
	// 标记当前车辆基本信息
	private VehicleEntity vEntity = new VehicleEntity();
	// 当前弹窗
	private View mPopView = null;
	
	// 定位
	LocationClient mLocClient;
	/**
	 * Registered on each new LocationClient; isFirstLoc below is shared across all of them.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;// 是否首次定位
	
	// 地图点的点击事件
	InfoWindow.OnInfoWindowClickListener markerlistener = new InfoWindow.OnInfoWindowClickListener() {
		// Tapping the info window hides it; tapping the marker again brings it back through the
		// marker click listener.
		public void onInfoWindowClick() {
			mBaiduMap.hideInfoWindow();
		}
	};
	
	// 请求当前位置
	private int iReqCount = 0;
	
	/**
	 * One listener handles the title, menu, find-car, refresh and my-position views, dispatching
	 * on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.tvTitle:
				
				// The name array is rebuilt from the vehicle list on every click, so the dialog
				// reflects the list as it is at that moment.
				arrDeviceName = new String[SysBaseData.getInstance().getVehiclelist().size()];
				for (int i = 0; i < SysBaseData.getInstance().getVehiclelist().size(); i++) {
					Map<String, String> mapDevice = SysBaseData.getInstance().getVehiclelist().get(i);
					arrDeviceName[i] = mapDevice.get("DeviceName");
				}
				
				Dialog alertDialog = new AlertDialog.Builder(getActivity()).
		            setTitle("请选择车辆").
		            setIcon(R.drawable.ic_launcher).
		            setItems(arrDeviceName, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	
		                	// which is a position in the same vehicle list the names were read
		                	// from, so the picked row's id, name, alarm number and SIM code are
		                	// copied together before the refetch.
		                	SysBaseData.getInstance().setDeviceID(SysBaseData.getInstance().getVehiclelist().get(which).get("DeviceID"));
		                	SysBaseData.getInstance().setDeviceName(SysBaseData.getInstance().getVehiclelist().get(which).get("DeviceName"));
		                	SysBaseData.getInstance().setAlarmMobile(SysBaseData.getInstance().getVehiclelist().get(which).get("AlarmMobile"));
		                	SysBaseData.getInstance().setSimCode(SysBaseData.getInstance().getVehiclelist().get(which).get("SimCode"));
		                	
		                	tvTitle.setText(arrDeviceName[which]);
		                	
		                	// 重新加载服务器数据
		                	GetVehiclePosition();
		                }
		            }).
		            setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                }
		            }).create();
		        alertDialog.show();
				
				break;
			case R.id.imgMenu:
				
				MainActivity parentActivity = (MainActivity) getActivity();
				parentActivity.showMenu();
				
				break;
			case R.id.btn_find_car:
				// 寻车
				promptPosition();
				break;
			case R.id.btn_refresh:
				// 刷新
				GetVehiclePosition();
				break;
			case R.id.btn_my_position:

				// Acts as a toggle: a running client is stopped and the location layer hidden;
				// otherwise the layer is configured, enabled and zoomed, and a fresh client is
				// started.
				if (mLocClient != null && mLocClient.isStarted()) {
					mBaiduMap.setMyLocationEnabled(false);
					mLocClient.stop();
				} else {
					mBaiduMap.setMyLocationConfigeration(
							new MyLocationConfiguration(mCurrentMode, true,
									mCurrentMarker));
					// 开启定位图层
					mBaiduMap.setMyLocationEnabled(true);
					
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(AppConfig.FIND_POSITION_ZOOM);
					mBaiduMap.setMapStatus(msu);
					
					// 定位初始化
					mLocClient = new LocationClient(getActivity());
					mLocClient.registerLocationListener(myListener);
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);// 打开gps
					option.setCoorType("bd09ll"); // 设置坐标类型
					// Requests a location fix every 1000 ms while the client runs.
					option.setScanSpan(1000);
					mLocClient.setLocOption(option);
					mLocClient.start();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 定时刷新当前位置任务线程
	 * 
	 */
	class RefreshThread extends Thread {

		/**
		 * Set by onDestroy. It only suppresses the request; the loop itself still runs until the
		 * counter reaches 3.
		 */
		boolean stopThread = false;
		
		public void run() {
			
			// Each pass sleeps 5 s, counts, requests, then sleeps 5 s more. Starting from 0,
			// requests go out at about 5 s, 15 s and 25 s, and the loop ends near 30 s once
			// iReqCount reaches 3.
			while (iReqCount < 3) {

				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				
				++iReqCount;
				 
				if (!stopThread) {
					// 发送请求
					GetVehiclePosition();
				}
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 定时刷新车辆车辆默认信息
	 *
	 */
	class PositionThread extends Thread {

		boolean stopThread = false;
		
		public void run() {
			
			// Message 3 makes the handler copy the device name into the title and fetch the
			// position.
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "";
			
			// With no device name yet, the thread rechecks after 2 s, 3 s and 5 s, about 10 s at
			// most, and posts only if a name appeared in that time.
			if (SysBaseData.getInstance().getDeviceName().equals("")) {
				try {
					
					// wait must be called while holding this object's monitor; otherwise Java
					// throws IllegalMonitorStateException.
					synchronized (this) {
						wait(2000);
						if (SysBaseData.getInstance().getDeviceName().equals("")) {
							wait(3000);
						}
						if (SysBaseData.getInstance().getDeviceName().equals("")) {
							wait(5000);
						}
						// Nothing is posted if onDestroy flagged the thread or the name is still
						// empty after the last wait.
						if (!stopThread && !SysBaseData.getInstance().getDeviceName().equals("")) {
							handler.sendMessage(msg);
						}
					}
					
				} catch (InterruptedException e) {
				}
			} else {
				if (!TextUtils.isEmpty(SysBaseData.getInstance().getDeviceName()) && !stopThread) {
					handler.sendMessage(msg);
				}
			}
		}
	}
	
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
    	
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null){
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
            .accuracy(location.getRadius())
            .direction(100).latitude(location.getLatitude())
            .longitude(location.getLongitude()).build();
            
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix this fragment receives recenters the map, because isFirstLoc is
            // cleared here and not set back anywhere shown.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
                
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
        
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mInflater = inflater;
		
		// The layout must be inflated first, because iniControl and initMap look up their views in
		// mView.
		mView = inflater.inflate(R.layout.fragment_home, container, false);
		iniControl();
		
		initMap();

        // 检测是否需要更新
        detectionUpgrade();
		return mView;
	}
	
	/**
	 * 初始化控件
	 */
	private void iniControl() {
		
		tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
		imgMenu = (ImageButton) mView.findViewById(R.id.imgMenu);
		
		tvTitle.setOnClickListener(listener);
		tvTitle.setText(defaultTitle);
		imgMenu.setOnClickListener(listener);
		
		// A device chosen earlier replaces the default title straight away, before PositionThread
		// confirms it.
		if (!SysBaseData.getInstance().getDeviceID().equals("")) {
			tvTitle.setText(SysBaseData.getInstance().getDeviceName());
		}
		
		mFindCar = (ImageButton) mView.findViewById(R.id.btn_find_car);
		mRefresh = (ImageButton) mView.findViewById(R.id.btn_refresh);
		mMyPosition = (ImageButton) mView.findViewById(R.id.btn_my_position);
		
		mFindCar.setOnClickListener(listener);
		mRefresh.setOnClickListener(listener);
		mMyPosition.setOnClickListener(listener);
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap() {
		
		// 地图初始化
        mMapView = (MapView) mView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        
        //设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(AppConfig.INIT_ZOOM);
        mBaiduMap.setMapStatus(msu);
        
        // 定义Maker坐标点
        // 确定给定经纬度在当前视图中的位置
        LatLng ll = new LatLng(AppConfig.INIT_LAT, AppConfig.INIT_LNG);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
        
        // Shows the info window only for the vehicle marker. Returning true consumes the tap for
        // every marker.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				if (marker == mMarker) {
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				return true;
			}
		});

		// Used by the my-position button when it builds the location layer configuration.
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
	}
	
	/**
	 * 初始化标注
	 */
	public void initOverlay() {
		
		// Skipped once onDestroy has released the map, for example when a late HTTP response
		// arrives.
		if (mMapView == null) {
			LogUtils.i("initOverlay method finish");
			return;
		}
		
		// A fresh popup view is inflated on each call, so the text views found below belong to the
		// window being built now.
		mPopView = mInflater.inflate(R.layout.custom_map_view, null);
		
		// Clearing removes the previous marker and info window, which keeps at most one vehicle
		// marker on the map.
		mBaiduMap.clear();
		
        // 设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(AppConfig.FIND_POSITION_ZOOM);
        mBaiduMap.setMapStatus(msu);
		
		// The marker is drawn only after a successful fetch has filled in DeviceId.
		if (!vEntity.DeviceId.equals("")) {
			// 定义Maker坐标点
	        // 确定给定经纬度在当前视图中的位置
	        LatLng ll = new LatLng(vEntity.Latitude, vEntity.Longitude);
	        
	        OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
	                .anchor(0.5f, 0.5f).zIndex(7);
	        
	        mMarker = (Marker) mBaiduMap.addOverlay(oo);
	        
	        tvDeviceName = (TextView) mPopView.findViewById(R.id.tvDeviceName1);
	        tvCreatTime = (TextView) mPopView.findViewById(R.id.tvCreatTime);
	        tvSpeed = (TextView) mPopView.findViewById(R.id.tvSpeed);
	        tvTrajectory = (TextView) mPopView.findViewById(R.id.tvTrajectory);
	        tvStatus = (TextView) mPopView.findViewById(R.id.tvStatus);
	        tvAddress = (TextView) mPopView.findViewById(R.id.tvAddress);
	        // 初始化信息
	        tvDeviceName.setText(vEntity.DeviceName);
	        tvCreatTime.setText(vEntity.ReportTime);
	        LogUtils.i("速度：" + vEntity.Speed);
	        tvSpeed.setText(vEntity.Speed + " km/h");
	        // An ExtIsGuard of 1 shows the armed label; any other value shows disarmed.
	        tvStatus.setText(" " + ((vEntity.ExtIsGuard == 1) ? "已设防" : "已撤防"));
	        tvAddress.setText(vEntity.Location);
	  
	        tvTrajectory.setOnClickListener(listener);
	     	 
	        LatLng llInfo = mMarker.getPosition();
	        // The texts are set before this line because the window is made from a bitmap of the
	        // popup view.
	        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopView), llInfo, -47, markerlistener);
	        
	        mBaiduMap.showInfoWindow(mInfoWindow);
	        
	        // 自动移动到当前标注的地理位置
	        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
	        mBaiduMap.animateMapStatus(u);
		}
	}

	/**
	 * 清除标注
	 */
	public void clearOverlay(View view) {

		// Removes every overlay, including the info window; the view argument is not read.
		mBaiduMap.clear();
	}

	/**
	 * 重新添加标注
	 */
	public void resetOverlay(View view) {
		// Clears the map, then redraws the marker from the vEntity already held, without a new
		// request.
		clearOverlay(null);
		initOverlay();
	}
	
	@Override
	public void onPause() {
		// The map view is told of each lifecycle change alongside the fragment.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
		
		// A new thread is made on each resume because a finished Thread cannot be started again,
		// so each resume leads to one fresh fetch.
		mPositionThread = new PositionThread();
		mPositionThread.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * 提示寻车对话框
	 */
	private void promptPosition() {
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());  
        final View dialogView = inflater.inflate(R.layout.custom_dialog_edit, null);
        
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        final EditText etInput = (EditText) dialogView.findViewById(R.id.etInput);
       
        txtMessage.setText("温馨提示：\n" +
        	"1、本操作需要发一条短信到设备的手机卡号码上，费用由移动运营商收取；\n" +
        	"2、请确认输入框中的号码与设备上的手机卡号码一致，如果不一致可更改；\n" +
        	"3、设备的手机号码可以在后视镜的用户中心更改。");
        // Prefilled with the selected device's SIM code, and the user may edit it.
        etInput.setText(SysBaseData.getInstance().getSimCode());
        
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).  
                setTitle("远程请求设备上报当前位置").  
                setView(dialogView).
                setPositiveButton("确认", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {
                    	// The number is read when the button is pressed, so any edits the user
                    	// made are included.
                    	reqCurrPosition(etInput.getText().toString());
                    }  
                }).
                setNeutralButton("关闭", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    }  
                }) .create();
        
        dialog.show();
	}
	
	/**
	 * 远程请求当前位置
	 */
	private void reqCurrPosition(String mobile) {
		
		// Only the trimmed length is checked; a 10-character entry is rejected with an alert and
		// no SMS is sent.
		if (mobile.trim().length() != 11) {
			alert("手机号码不正确!");
		} else {
			CommonUtils.SendMessage(mobile, "wz");
			
			// The counter is reset before the new thread starts, giving it its full three
			// refreshes.
			iReqCount = 0;
			mRefreshThread = new RefreshThread();
			mRefreshThread.start();
		}
	}
	
	/**
	 * 获取车辆位置信息
	 */
	private void GetVehiclePosition() {
		
		// Guards against calls after onDestroy, where the map view has been set to null.
		if (mMapView == null) {
			LogUtils.i("GetVehiclePosition method finish");
			return;
		}
		
		// The r parameter adds the current time in milliseconds, so each request URL is different.
		String url = "http://clw.vendor.example/app/device/currloc/get/?token=" + SysBaseData.getInstance()
				.getToken() + "&deviceID=" + SysBaseData.getInstance()
					.getDeviceID() + "&r=" + System.currentTimeMillis();
		
		HttpUtils http = new HttpUtils();
		// The library calls onStart first, which shows the wait dialog, then either onSuccess or
		// onFailure, and both of those close it.
		http.send(HttpRequest.HttpMethod.GET,
			url,
			new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					JSONObject jsonObj;

					try {
						jsonObj = new JSONObject(responseInfo.result);
						
						LogUtils.i("查找车辆位置：" + jsonObj);
						
						int status = jsonObj.getInt("status");
						// Only status 1 carries data.currPosition; any other status resets the map
						// to the initial view.
						if (1 == status) {
							JSONObject jsonCurr = jsonObj.getJSONObject("data").getJSONObject("currPosition");
							
							vEntity.DeviceId = SysBaseData.getInstance().getDeviceID();
				        	vEntity.DeviceName = SysBaseData.getInstance().getDeviceName();
							vEntity.ExtIsGuard = jsonCurr.getInt("isDefence");
							vEntity.ExtIsOnline = jsonCurr.getInt("isOnline");
							vEntity.Latitude = jsonCurr.getDouble("latitude");
							vEntity.Longitude = jsonCurr.getDouble("longitude");
							vEntity.ReportTime = jsonCurr.getString("reportingTime");
							// 设置格式
							DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
							// 获取格式化对象
							double speed = jsonCurr.getDouble("speed");
							// Rounds to two decimals, for example a speed of 36.456 becomes the
							// text "36.46", which is stored as 36.46.
							vEntity.Speed = Double.valueOf(df.format(speed));
							
							// The address is left blank; the popup's address line shows empty
							// text.
							vEntity.Location = "";
							
							initOverlay();
						} else {
							// Exits early if the fragment was destroyed while the request was in
							// flight, closing the dialog first.
							if (mMapView == null) {
								LogUtils.i("GetVehiclePosition method onSuccess");
								closeRequestDialog();
								return;
							}
							
							mBaiduMap.clear();
							
					        // 设置缩放级别
					        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(AppConfig.INIT_ZOOM);
					        mBaiduMap.setMapStatus(msu);
					        
					        // 确定给定经纬度在当前视图中的位置
					        LatLng ll = new LatLng(AppConfig.INIT_LAT, AppConfig.INIT_LNG);
					        // 自动移动到当前标注的地理位置
					        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					        mBaiduMap.animateMapStatus(u);
							
							alert("没有找到位置信息!");
						}
						
					} catch (JSONException e) {
						
						alert("数据解析出错!");
						e.printStackTrace();
					}
					
					// Runs after both the parsed and the JSONException paths, so the wait dialog
					// closes either way.
					closeRequestDialog();
				}

				@Override
				public void onStart() {
					showRequestDialog("请稍侯...");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure leaves the current map and vEntity as they were.
					alert("暂时无法连接网络!");
					closeRequestDialog();
				}
			}
		);
	}
	
	/**
	 * 检测版本更新
	 */
	private void detectionUpgrade() {
        // A Thread can only be started once, so the state check keeps a second onCreateView from
        // throwing IllegalThreadStateException.
        if (checkVersionThread.getState() == Thread.State.NEW){
        	checkVersionThread.start();
        }
	}
	
	/**
	 * Created with no looper argument, so it runs its messages on the thread that builds the
	 * fragment. Both worker threads post here so that UI updates happen on that thread.
	 */
	Handler handler = new Handler() {

		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// The payload is the text fetched by checkVersionThread. It is parsed as a JSON array,
			// and only its first element's verCode is used.
			case 1:
				try {
					// 服务器返回的版本信息，JSON数组
					String strApkVersion = (String) msg.obj;                    
					if (!TextUtils.isEmpty(strApkVersion)) {
						JSONArray jsonArray = new JSONArray(strApkVersion);
						if (jsonArray.length() > 0) {
							JSONObject obj = (JSONObject) jsonArray.opt(0);
			
							UpgradeHelper.getInstance().mLatestVersionCode = obj.getInt("verCode");
							UpgradeHelper.getInstance().mLatestVersionUpdate = "发现新版本";
							// The download location is fixed here rather than taken from the
							// response.
							UpgradeHelper.getInstance().mLatestVersionDownload = "http://clw.vendor.example/mobile/android/AXEgoCar.apk";
							// 再判断一次要更新的版本下载地址是不是为空
							if (UpgradeHelper.getInstance().mLatestVersionDownload != null) {
								// 取出apk文件下载的URL                            
								UpgradeHelper.getInstance().mApkDownloadUrl = UpgradeHelper.getInstance().mLatestVersionDownload;
							}
							// --依据升级配置信息，判断升级               
							UpgradeHelper.getInstance().updateVision(getActivity());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Posted by PositionThread once a device name exists: the title is synced to it and
			// the position is fetched.
			case 3:

				LogUtils.i(SysBaseData.getInstance().getDeviceName() + "，" + tvTitle.getText().toString());
				
				tvTitle.setText(SysBaseData.getInstance().getDeviceName());
				GetVehiclePosition();
				
				break;
				
			default:
				break;
			}
		}
    };
    
    /**
     * 检测是否需要更新
     */
    Thread checkVersionThread = new Thread(new Runnable() {
		@Override
		public void run() {
			/*
			 * 这里需要注意的是，如果这个Handle是在子线程中实例话的，那么重写的handleMessage方法中便是在子线程中运行的
			 */
			Message msgUpdate = new Message();
			// ret stays empty if the fetch throws, and the handler then skips its parsing because
			// of the isEmpty check.
			String ret = "";
			try {
				ret = WebServiceHelper.getContent("http://clw.vendor.example/mobile/android/AXEgoCar.txt");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 在handler中发送message，因为数据传递过去，我们要处理数据       
			msgUpdate.what = 1;
			msgUpdate.obj = ret;
			// Parsing and any upgrade prompt are left to the handler rather than done on this
			// worker thread.
			handler.sendMessage(msgUpdate);
			LogUtils.i("检测服务器上的版本：" + ret);
		}
	});
	
	@Override
	public void onDestroy() {
		// The location client is stopped and the layer disabled before the map view is destroyed.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the field is the signal that GetVehiclePosition, initOverlay and the location
		// listener check before touching the map.
		mMapView = null;
		super.onDestroy();
		// 回收 bitmap 资源
        bd.recycle();
        
        // The flags keep any threads still running from posting messages or requesting after
        // destruction.
        if (mPositionThread != null) {
        	mPositionThread.stopThread= true;
		}
        if (mRefreshThread != null) {
        	mRefreshThread.stopThread= true;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
