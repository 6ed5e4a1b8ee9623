package com.ralmevel.cloud.app;

/**
 * Device and app description shared by the process. AuthRequestsManager sends it when requesting a
 * primary device token. Fields stay empty or false until set.
 */
public class AppInfo {

	public final static AppInfo shared = new AppInfo();

	public String deviceId = "";

	public String deviceOS = ""; // i.e. Android

	public String deviceOSVersion = ""; // i.e. 2.1

	public String deviceModel = ""; // i.e. HTC One

	public String userfriendlyName = ""; // As set by user or default, i.e. HTC
											// One

	public String appName = ""; // i.e. RalmevelCloud, BBPlayer, etc

	public String appVersion = "";

	public boolean deviceIsSTB = false;

	public boolean hasHDMI = false;

	public boolean hasHDCP = false;
}
