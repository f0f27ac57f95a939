/*
 * Base screen for sliding-menu activities that need a logged-in user and a vehicle list. onCreate
 * registers the activity with AppApplication and, when SysBaseData reports no login, opens
 * LoginActivity and finishes. Otherwise iniVehicle uses the cached list in SysBaseData if it has
 * entries. If the cache is empty, it fetches the list over HTTP behind a loading dialog, parses
 * the JSON into maps, stores them and makes the first vehicle current. mDialog holds at most one
 * dialog at a time.
 */
package com.garnovik.egocar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.garnovik.config.SysBaseData;
import com.garnovik.utils.DialogFactory;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMainActivity extends SlidingFragmentActivity {
	/**
	 * Set to true only on the cached path. A successful HTTP fetch leaves it unchanged.
	 */
	public boolean isIniVehicle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		// Android requires window features to be requested before content is set, and subclasses
		// set their content after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		checkLogin();
		// checkLogin may already have called finish(). Skipping the vehicle load then avoids a
		// request and a dialog for a closing screen.
		if (!isFinishing()) {
			iniVehicle();
		}
	}

	// 检测登录状态
	private void checkLogin() {

		if (!SysBaseData.getInstance().isLogin()) {
			Intent ittset = new Intent(this, LoginActivity.class);
			startActivity(ittset);
			finish();
		}
	}

	// 获取车辆
	public void iniVehicle() {
		if (SysBaseData.getInstance().getVehiclelist().size() > 0) {
			isIniVehicle = true;
		} else {
			HttpUtils http = new HttpUtils();
			String url = "http://clw.vehicle-service.example/app/mobile/device/getlist/?token=" + SysBaseData.getInstance().getToken();

			// Shown before the request is sent. onSuccess and onFailure both close it.
			showRequestDialog("请稍侯...");

			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObj = new JSONObject(responseInfo.result);
						// A status of 1 means the list follows; any other value shows the server's
						// message. A missing field throws a JSONException, which the outer catch
						// logs.
						int status = jsonObj.getInt("status");
						if (status == 1) {
							try {
								JSONObject jdata = jsonObj.getJSONObject("data");
								JSONArray arrVehicle = jdata.getJSONArray("devices");
								ArrayList<Map<String, String>> vehiclelist = new ArrayList<Map<String, String>>();
								for (int i = 0; i < arrVehicle.length(); i++) {
									JSONObject jsonVehicle = (JSONObject) arrVehicle.opt(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("DeviceID", jsonVehicle.getString("deviceID"));
									// An empty deviceName falls back to deviceNO:
									// {"deviceName":"","deviceNO":"A1"} gives DeviceName "A1".
									if (!jsonVehicle.getString("deviceName").equals("")) {
										map.put("DeviceName", jsonVehicle.getString("deviceName"));
									} else {
										map.put("DeviceName", jsonVehicle.getString("deviceNO"));
									}
									map.put("AlarmMobile", jsonVehicle.getString("alarmMobile"));
									map.put("SimCode", jsonVehicle.getString("simCode"));
									// The first device becomes the current one in SysBaseData,
									// even if a later entry then fails to parse.
									if (i == 0) {
										SysBaseData.getInstance().setDeviceID(map.get("DeviceID"));
										SysBaseData.getInstance().setDeviceName(map.get("DeviceName"));
										SysBaseData.getInstance().setAlarmMobile(map.get("AlarmMobile"));
										SysBaseData.getInstance().setSimCode(map.get("SimCode"));
									}
									vehiclelist.add(map);
								}
								// The list is stored only after every entry has parsed. A
								// JSONException partway through drops the whole list but keeps the
								// current-device fields already set from entry 0.
								SysBaseData.getInstance().setVehiclelist(vehiclelist);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							alert(jsonObj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Placed after both catch blocks, so the dialog closes whether or not parsing
					// succeeded.
					closeRequestDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					alert("暂时无法连接网络!");
					closeRequestDialog();
				}
			});
		}

	}

	/**
	 * 显示正在加载对话框
	 */
	public Dialog mDialog = null;

	/**
	 * 请求对话框
	 * 
	 * @param msg
	 */
	public void showRequestDialog(String msg) {
		// Any earlier dialog is dismissed first, so repeated calls never stack dialogs.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, msg);
		mDialog.show();
	}

	/**
	 * 关闭请求对话框
	 */
	public void closeRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void alert(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, 1000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still open when the activity is destroyed, for example if a request
		// is still pending.
		closeRequestDialog();
	}

}
