package com.velsanix.navigation.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velsanix.navigation.bridge.building.BuildingBridge;
import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.mapdata.MapUpdater;

/**
 * The SDK's entry: holds the launch settings, checks the building's map data and opens the pages
 * in NaviActivity.
 */
public class LocationSdkManager {

	/**
	 * The states MapUpdater sends to the handler given to init: the map is ready, there is no
	 * map, it is downloading, the network failed.
	 */
	public static final int MAP_READY = 0;
	public static final int MAP_MISSING = 1;
	public static final int MAP_DOWNLOADING = 2;
	public static final int NETWORK_FAILED = 3;

	public static final String PATH_SEPARATOR = "/";
	public static final String MAP_INDEX_URL_ASSET = "file:///android_asset/LocationSDK.bundle/index.html";

	/** Saved by a MsgPage launch for the MainPage launches after it. */
	public static String msgTitle = "";
	public static String msgContent = "";
	public static String msgJson = "";

	/** 1 asks MAP_DATA_VER_URL and DEVICE_TRACK_URL, 0 the server lists and trackUrl. */
	public static int ipMode = 1;

	static String server(String host) {
		return "http://" + host + ":" + LocationConfig.SERVER_PORT;
	}

	// Map data and tracking servers; each URL is followed by the building id or the query.
	public static String MAP_DATA_VER_URL = server(LocationConfig.PRIMARY_HOST) + "/map/version/";
	public static String MAP_DATA_DOWNLOAD_URL = server(LocationConfig.PRIMARY_HOST) + "/map/download/";
	public static String[] CHECK_MD5_SERVERS = { MAP_DATA_VER_URL,
			server(LocationConfig.BACKUP_HOST) + "/map/version/" };
	public static String[] DOWNLOAD_SERVERS = { MAP_DATA_DOWNLOAD_URL,
			server(LocationConfig.BACKUP_HOST) + "/map/download/" };
	public static String trackUrl = server(LocationConfig.BACKUP_HOST) + "/track?";
	public static String DEVICE_TRACK_URL = server(LocationConfig.PRIMARY_HOST) + "/track?";

	private static LocationSdkManager instance = null;

	public static LocationSdkManager getInstance() {
		if (instance == null)
			instance = new LocationSdkManager();
		return instance;
	}

	/** Receives MapUpdater's states; set by init. */
	public Handler messageHandler = null;
	/** The page that listens for commands (BuildingBridge's addMessageListener). */
	public BuildingBridge viewCallback = null;

	Context context = null;
	String bdid = "";
	String app = "";
	boolean wbrsEnabled = true;
	boolean simulate = false;
	boolean autoMode = false;
	boolean depend = true;
	boolean mapEncrypted = false;
	String token = "";
	int logLevel = 0;
	int requestCode = 1020;

	public void setWbrsEnabled(boolean wbrsEnabled) {
		this.wbrsEnabled = wbrsEnabled;
	}

	public void setSimulate(boolean simulate) {
		this.simulate = simulate;
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public void setDepend(boolean depend) {
		this.depend = depend;
	}

	public void setMapEncrypted(boolean mapEncrypted) {
		this.mapEncrypted = mapEncrypted;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public void setIpMode(int mode) {
		ipMode = mode;
	}

	/**
	 * Keeps the activity that opens the pages and the building, then checks the building's map
	 * data; the handler hears the outcome. The three strings are the host app's and unused here.
	 */
	public void init(Context context, String appName, String appCode, String phone, String bdid,
			Handler handler) {
		this.context = context;
		this.bdid = bdid;
		this.messageHandler = handler;
		MapUpdater.updateMap(bdid, handler);
		MapUpdater.loadLocationHeader(bdid);
	}

	public void showMainPage(String mainContentId) {
		Bundle bundle = new Bundle();
		bundle.putString("showPage", "MainPage");
		bundle.putString("mainContentID", mainContentId);
		showPage(bundle);
	}

	public void startNavigation(String targetId, String app) {
		this.app = app;
		Bundle bundle = new Bundle();
		bundle.putString("showPage", "NavigationPage");
		bundle.putString("targetID", targetId);
		bundle.putString("app_pkg", app);
		showPage(bundle);
	}

	public void showMapTargetId(String targetId) {
		Bundle bundle = new Bundle();
		bundle.putString("showPage", "MapPage");
		bundle.putString("targetID", targetId);
		showPage(bundle);
	}

	/** Starts NaviActivity with the page's Bundle and the settings, for a result. */
	void showPage(Bundle bundle) {
		bundle.putString("bdid", bdid);
		bundle.putString("simulate", String.valueOf(simulate));
		bundle.putString("auto", String.valueOf(autoMode));
		bundle.putString("wbrs", String.valueOf(wbrsEnabled));
		bundle.putString("depend", String.valueOf(depend));
		bundle.putString("token", token);
		bundle.putString("logLevel", String.valueOf(logLevel));
		Intent intent = new Intent(context, NaviActivity.class);
		intent.putExtra("tag", bundle);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/** Hands a command and its content to the page that listens. */
	public void handleCommand(String command, String content) {
		if (viewCallback == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putString("command", command);
		bundle.putString("content", content);
		viewCallback.sendBundle(bundle);
	}

	/** Brings back the app that startNavigation named, if any. */
	public void goBackApp(Context context) {
		if (app == null || app.equals(""))
			return;
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(app);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
