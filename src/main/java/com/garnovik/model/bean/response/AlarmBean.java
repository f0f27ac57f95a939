/*
 * Plain data holder for one device alarm: the plate, a numeric type, the text, the date as a
 * string and a position.
 */
package com.garnovik.model.bean.response;

/**
 * 设备报警消息
 */
public class AlarmBean {

	private String plateNum;
	/**
	 * Defaults to 0 when never set.
	 */
	private int alarmType;
	private String alarmContent;
	/**
	 * Kept as the text received; it is not parsed here.
	 */
	private String alarmDate;
	/**
	 * latitude and longitude default to 0.0 when unset, which cannot be told apart from a real
	 * zero position.
	 */
	private double latitude;
	private double longitude;

	public String getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmContent() {
		return alarmContent;
	}

	public void setAlarmContent(String alarmContent) {
		this.alarmContent = alarmContent;
	}

	public String getAlarmDate() {
		return alarmDate;
	}

	public void setAlarmDate(String alarmDate) {
		this.alarmDate = alarmDate;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
