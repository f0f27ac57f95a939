/*
 * Plain data holder for a device's position, location text, online and guard flags, speed, mileage
 * and report time.
 */
package com.garnovik.entity;

public class VehicleEntity {
	public String DeviceId = "";
	public String DeviceName = "";
	public double Longitude = 0.0;
	public double Latitude = 0.0;
	public String Location = "";
	public String City = "";
	public String RoadName = "";
	public int ExtIsOnline = 0;
	public int ExtIsGuard = 0;
	public double Speed = 0.0;
	public double Mileage = 0.0;
	public String ReportTime = "";
}
