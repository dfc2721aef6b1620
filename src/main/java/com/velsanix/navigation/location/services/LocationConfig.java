/*
 * Holds public, non-final static settings, so any caller may reassign them and readers see
 * whatever value is current when they read. In the shown code they supply the poll interval, the
 * native library name, the parse-failure error code, and the device values placed into offline
 * requests.
 */
package com.velsanix.navigation.location.services;

import android.hardware.SensorManager;

public class LocationConfig {
	// 轮询任务的延迟（毫秒）
	public static int POLL_INTERVAL_MS = 500;

	/**
	 * Read once, when LocationEvaluator's class initializes and loads the native library, so
	 * reassigning it after that point has no effect on the load.
	 */
	public static String LIBRARY_NAME = "LocationSdk";
	public static int BEACON_BUFFER_SIZE = 100;
	public static int SENSOR_BUFFER_SIZE = 100;
	
	public static int REPORT_INTERVAL = 30;
	public static int BEACON_INTERVAL = 30;
	
	public static int SERVER_MODE = 1;
	public static int LOG_LEVEL = 1;
	public static int ENABLE_OFFLINE = 1;
	public static int PRESSURE_RATE = SensorManager.SENSOR_DELAY_NORMAL;
	public static int SCAN_MODE = 1;
	public static int UPLOAD_MODE = 1;
	public static boolean ENABLE_SENSORS = true;
	public static boolean ENABLE_BEACONS = true;
	public static boolean ENABLE_PRESSURE = true;
	// SensorController fails the set-up without a required module; IMUManager runs only when required
	public static boolean beaconRequired = true;
	public static boolean imuRequired = true;
	public static int accelerometerRate = SensorManager.SENSOR_DELAY_GAME;
	public static int magnetometerRate = SensorManager.SENSOR_DELAY_GAME;
	public static int orientationRate = SensorManager.SENSOR_DELAY_GAME;

	/**
	 * These three are concatenated as-is into the ver, u and k elements built by
	 * LocationEvaluationService.buildRequest.
	 */
	public static String DEVICE_VERSION = "NULL";
	public static String DEVICE_ID = "NULL";
	public static String DEVICE_KEY = "NULL";

	public static int LAST_ERROR = 0; 
	/**
	 * Becomes errorCode when ResultParser cannot parse the engine's JSON result text.
	 */
	public static int ERROR_PARSE = 404;
	public static int MAX_BATCH = 50;

	public static String PRIMARY_HOST = "203.0.113.1";
	public static String BACKUP_HOST = "203.0.113.2";
	public static String PROXY_HOST = "";
	public static int SERVER_PORT = 8300;
	public static int TIMEOUT_MS = 1000;
	
	public static int retryCount = 0;
}
