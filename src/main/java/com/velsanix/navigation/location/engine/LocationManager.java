/*
 * Wraps the localization engine behind a lazily created shared instance. start configures the
 * evaluator under the name "main" with storage paths, building id, OS name and device model, then
 * sets up sensors and stores the listener and the handler that will deliver callbacks.
 * startLocation then starts the evaluation service, the engine and the sensors and begins a
 * repeating poll; stopLocation undoes those steps and drops queued callbacks. notifyPosition
 * delivers each result through the stored handler, and after release it delivers nothing until
 * start is called again.
 */
package com.velsanix.navigation.location.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import com.velsanix.navigation.location.common.LocationListener;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.services.main.offline.LocalizationHandler;
import com.velsanix.navigation.location.services.main.offline.LocationEvaluationService;
import com.velsanix.navigation.location.services.main.offline.LocationEvaluator;
import com.velsanix.navigation.location.services.sensors.SensorController;

import org.json.JSONObject;

public class LocationManager {
	private static LocationManager instance = null;
	public final static  String TAG = "LocationManager";

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LocationManager getInstance() {
		if (instance == null)
			instance = new LocationManager();
		return instance;
	}

	public void setKey( String key )
	{
		this.key = key;
	}

	/**
	 * The constructor is public, so instances built directly sit beside the one from getInstance
	 * and share none of its state.
	 */
	public LocationManager() {
		pollInterval = 3.0f;
	}

	/**
	 * bdid is read here, so setBdid must come before start. Spaces in the model name
	 * become underscores, so "A B" becomes "A_B".
	 */
	public int start(Context context, Handler handler,
			LocationListener callback) {

		this.context = context;

		String rootDir = Environment.getExternalStorageDirectory() + "/indoor_navi/";
		String resDir = rootDir + "map_data" + "/";
		String deviceName = Build.MODEL.replace(" ", "_");

		LocationEvaluator.initialize("main", null);
		LocationEvaluator.setConfigOptionsText("main", "rootDir", rootDir);
		LocationEvaluator.setConfigOptionsText("main", "resDir", resDir);
		LocationEvaluator.setConfigOptionsText("main", "bdid", getBdid());
		LocationEvaluator.setConfigOptionsText("main", "osName", "android");
		LocationEvaluator.setConfigOptionsText("main", "deviceName", deviceName);

		LocalizationHandler.startWithConfig("");
		SensorController.getInstance().setUp(context);

		this.callback = callback;
		this.callbackHandler = handler;
		LocalizationHandler.startRouting();
		return 0;
	}

	/**
	 * Returns without posting when start has not stored a handler and listener, or when release
	 * has cleared them.
	 */
	public void notifyPosition(final PositionResult result) {
		if (callbackHandler == null)
			return;

		if (callback == null)
			return;

		// Posted with this manager as the token, so stopLocation and release can remove it.
		callbackHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				callback.onPositionResult(result);
				callback.onStatusChanged(LocationEvaluator.getLocationState());
				callback.onErrorCode(result.sensorEvent);
			}
		}, this, SystemClock.uptimeMillis());
	}

	void startEvaluationService() {
		// startService
		Intent intent = new Intent(context, LocationEvaluationService.class);
		context.startService(intent);
	}

	void stopEvaluationService() {
		// stop service
		Intent intent = new Intent(context, LocationEvaluationService.class);
		context.stopService(intent);
	}

	/**
	 * Uses the context stored by start, so start must run first; the first poll comes 200 ms after
	 * this call and later ones follow every 333 ms.
	 */
	public int startLocation() {
		startEvaluationService();
		LocalizationHandler.startEngine();
		SensorController.getInstance().start();
		running = true;
		handler.postDelayed(pollTask, 200);

		return 0;
	}

	/**
	 * Removes only the queued poll runnable and the callbacks posted with this manager as token;
	 * the engine itself is not shut down here.
	 */
	public int stopLocation() {
		SensorController.getInstance().stopAll();
		stopEvaluationService();

		if (callbackHandler != null)
			callbackHandler.removeCallbacksAndMessages(this);

		handler.removeCallbacks(pollTask);

		running = false;

		return 0;
	}

	public int resumeEvaluator() {
		LocalizationHandler.startEngine();
		return 0;
	}
	
	/**
	 * Does not stop the sensors, the service or the poll loop, which stopLocation handles.
	 */
	public int release() {
		
		LocalizationHandler.shutdownEngine();
		LocalizationHandler.reset();
		
		if (callbackHandler != null)
			callbackHandler.removeCallbacksAndMessages(this);
		
		callbackHandler = null;
		callback = null;
		context = null;
		
		return 0;
	}

	public void setBdid(String bdid) {
		this.bdid = bdid;
	}

	public String getBdid() {
		return bdid;
	}

	public boolean isRunning() {

		return running;
	}

	/**
	 * running stays true only while the engine's thread is there.
	 */
	public void refreshStatus() {
		running = running && LocalizationHandler.getInstance() != null;
	}

	public void setMapPath(String path) {
		LocationEvaluator.setConfigFilePath(path);
	}

	public void setConfig(JSONObject config) {
		this.config = config;
	}

	public void startMatchRoute(String routeId) {

		LocationEvaluator.startRouteMatch(routeId);
	}

	public void stopMatchRoute() {
		LocationEvaluator.stopRouteMatch();
	}

	public void setTag(String tag) {
		

	}
	
	Context context;

	JSONObject config;
	boolean running = false;

	String bdid = "";

	LocationListener callback = null;
	Handler callbackHandler = null;
	String key = "";

	/**
	 * Built with no looper argument, so it uses the looper of the thread that constructs the
	 * manager, and the poll task runs on that thread.
	 */
	Handler handler = new Handler() {
	};

	// polls the localization engine every 333 ms while running
	Runnable pollTask = new Runnable() {
		public void run() {
			LocalizationHandler.requestUpdate();
			// Reposting itself keeps the loop going until stopLocation removes it.
			handler.postDelayed(this, 333);
		}
	};

	final float pollInterval;

}
