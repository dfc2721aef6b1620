/*
 * Holds static settings for map data: fixed directory names, mutable mode flags, and a shared
 * instance that getInstance creates on first use.
 */
package com.velsanix.navigation.mapdata;

public class AppConfig {

	public final static String APP_DIR = "indoor.navigation";
	public final static String MAP_DATA_DIR = "map_data";
	public static boolean testMode = false;
	public static boolean offline = false;
	public static boolean encrypted = true;

	static AppConfig instance = null;

	AppConfig() {

	}

	static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

}
