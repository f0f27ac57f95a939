/*
 * Keeps the current user's session in one shared instance: token, user fields, device fields,
 * alarm number and vehicle list. setLoginData fills memory from a login JSON object and, when
 * remembered, also stores the fields in preferences under "mrearviewmirror_" keys.
 * iniLoginDataFromPreferences restores memory from those keys when a token is stored.
 * clearLoginDataFromPreferences empties most of them in both places. The one-argument setters
 * change memory only; the Context overloads also persist.
 */
package com.garnovik.config;

import android.content.Context;

import com.garnovik.utils.PreferencesUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SysBaseData {
	/**
	 * Created eagerly, and the shown code never sets it back to null, so getInstance returns this
	 * same object.
	 */
	private static SysBaseData baseData = new SysBaseData();
	private boolean isLogin = false;
	private String UserID = "";
	private String UserName = "";
	private String Token = "";
	private String Mobile = "";
	private String TrueName = "";
	private String DeviceID = "";
	private String DeviceName = "";
	private String DeviceNO = "";
	private String SimCode = "";
	private String AlarmMobile = "";
	private String IMSI = "";
	/**
	 * getVehiclelist hands out the live list, so callers' changes apply here directly;
	 * setVehiclelist replaces the reference.
	 */
	private ArrayList<Map<String, String>> mVehiclelist = new ArrayList<Map<String, String>>();

	public ArrayList<Map<String, String>> getVehiclelist() {
		return mVehiclelist;
	}

	public void setVehiclelist(ArrayList<Map<String, String>> vehiclelist) {
		mVehiclelist = vehiclelist;
	}

	public static SysBaseData getInstance() {
		if (baseData == null) {
			baseData = new SysBaseData();
		}
		return baseData;
	}



	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getSimCode() {
		return SimCode;
	}

	public void setSimCode(String simCode) {
		SimCode = simCode;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	/**
	 * Persists to preferences first, then updates memory, so the name also survives a restart.
	 */
	public void setTrueName(Context context, String trueName) {
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_TrueName", trueName);
		TrueName = trueName;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		this.DeviceName = deviceName;
	}

	public void setDeviceName(Context context, String deviceName) {
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_DeviceName", deviceName);
		this.DeviceName = deviceName;
	}

	public String getDeviceNO() {
		return DeviceNO;
	}

	public void setDeviceNO(String deviceNO) {
		this.DeviceNO = deviceNO;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		this.DeviceID = deviceID;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		this.IMSI = iMSI;
	}

	public String getAlarmMobile() {
		return AlarmMobile;
	}

	public void setAlarmMobile(String alarmMobile) {
		AlarmMobile = alarmMobile;
	}

	/**
	 * The registration flag exists only in preferences, with no field in memory; it reads false
	 * until set.
	 */
	public boolean getIsRegister(Context context) {
		return PreferencesUtils.getBooleanPreference(context, "mrearviewmirror_IsRegister", false);
	}

	public void setIsRegister(Context context, boolean isRegister) {
		PreferencesUtils.setBooleanPreference(context, "mrearviewmirror_IsRegister", isRegister);
	}

	public String getDecodeToken(){
		// Decodes the shared instance's token, not necessarily this object's, using the platform
		// default encoding; an empty token gives "".
		return URLDecoder.decode(getInstance().getToken());
	}
	//CollectLoginData		从接口返回的数据保存到系统
	public void setLoginData(Context context,JSONObject jsonLoginData,boolean isRemember){
		// Keys are written one at a time, so a missing key throws midway. Keys already written
		// stay changed, and the later ones keep their old values.
		if(isRemember){
			try {
				PreferencesUtils.setStringPreferences(context,"mrearviewmirror_Token",jsonLoginData.getString("token"));
				PreferencesUtils.setStringPreferences(context,"mrearviewmirror_UserID",jsonLoginData.getString("userID"));
				PreferencesUtils.setStringPreferences(context,"mrearviewmirror_UserName",jsonLoginData.getString("userName"));
				PreferencesUtils.setStringPreferences(context,"mrearviewmirror_TrueName",jsonLoginData.getString("trueName"));
				PreferencesUtils.setStringPreferences(context,"mrearviewmirror_Mobile",jsonLoginData.getString("mobile"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//同时附加到内存中
		try {
			// Login is marked true only after every field is read, so a missing key leaves it as it was.
			getInstance().setToken(jsonLoginData.getString("token"));
			getInstance().setUserID(jsonLoginData.getString("userID"));
			getInstance().setUserName(jsonLoginData.getString("userName"));
			getInstance().setTrueName(jsonLoginData.getString("trueName"));
			getInstance().setMobile(jsonLoginData.getString("mobile"));
			getInstance().setLogin(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//SetLoginDataFromPreferences		从记录中读取登录数据到系统
	public void iniLoginDataFromPreferences(Context context){
		// The stored token decides whether anything is restored; with none, memory stays as it is.
		// DeviceID, DeviceName and AlarmMobile are restored here, although setLoginData never
		// writes them.
		if(!PreferencesUtils.getStringPreference(context, "mrearviewmirror_Token", "").equals("")){
			getInstance().setLogin(true);
			getInstance().setToken(PreferencesUtils.getStringPreference(context, "mrearviewmirror_Token", ""));
			getInstance().setLogin(true);
			getInstance().setUserID(PreferencesUtils.getStringPreference(context, "mrearviewmirror_UserID", ""));
			getInstance().setUserName(PreferencesUtils.getStringPreference(context, "mrearviewmirror_UserName", ""));
			getInstance().setTrueName(PreferencesUtils.getStringPreference(context, "mrearviewmirror_TrueName", ""));
			getInstance().setMobile(PreferencesUtils.getStringPreference(context, "mrearviewmirror_Mobile", ""));
			getInstance().setDeviceID(PreferencesUtils.getStringPreference(context, "mrearviewmirror_DeviceID", ""));
			getInstance().setDeviceName(PreferencesUtils.getStringPreference(context, "mrearviewmirror_DeviceName", ""));
			getInstance().setAlarmMobile(PreferencesUtils.getStringPreference(context, "mrearviewmirror_AlarmMobile", ""));
		}
	}

	//clearLoginDataFromPreferences		清空用户登录数据（注销）
	public void clearLoginDataFromPreferences(Context context){
		// The UserName key, stored separately by saveUserName, is left alone, so a remembered user
		// name survives logout. In memory, UserName, DeviceNO, SimCode, IMSI and the vehicle list
		// are not reset either.
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_Token", "");
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_UserID", "");
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_TrueName", "");
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_Mobile", "");
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_DeviceID", "");
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_DeviceName", "");
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_LicensePlate", "");
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_AlarmMobile", "");
		getInstance().setLogin(false);
		getInstance().setToken("");
		getInstance().setAlarmMobile("");
		getInstance().setUserID("");
		getInstance().setTrueName("");
		getInstance().setMobile("");
		getInstance().setDeviceID("");
		getInstance().setDeviceName("");
		getInstance().setAlarmMobile("");
	}

	/**
	 * Writes to preferences only; the in-memory UserName stays as it was.
	 */
	public void saveUserName(Context context,String userName){
		PreferencesUtils.setStringPreferences(context, "mrearviewmirror_UserName", userName);
	}
}
