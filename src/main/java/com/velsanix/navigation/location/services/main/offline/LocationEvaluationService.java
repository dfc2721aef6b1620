/*
 * Android service that, for as long as it exists, polls the native engine from a Handler on the
 * thread that created it. Each tick builds an offline request string, hands it to
 * LocationEvaluator, and fetches the JSON result text. That text is parsed into a PositionResult
 * and forwarded to LocationManager. publishEvaluation offers a second path that reads the
 * FlatBuffers-based result instead. The LocationLifecycle methods return 0 without acting, and
 * binding returns null.
 */
package com.velsanix.navigation.location.services.main.offline;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.velsanix.navigation.location.common.LocationLifecycle;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.engine.LocationManager;
import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.location.services.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LocationEvaluationService extends Service implements LocationLifecycle {
	/**
	 * All nine keys are required; a missing key or malformed text ends parsing with ERROR_PARSE
	 * and a message holding the attempt count and raw text, while fields already filled stay set.
	 */
	protected static class ResultParser {
		public static PositionResult parse(String result) {
			PositionResult lcResult = new PositionResult();
			// Counts every attempt, so a failure on the third call yields "Exception: 3 " followed
			// by the input.
			++parseCount;
			try {
				JSONObject root = new JSONObject(result);

				lcResult.buildingId = root.getInt("BuildingId");
				lcResult.floorId = root.getInt("FloorId");
				lcResult.posX = root.getDouble("X");
				lcResult.posY = root.getDouble("Y");
				lcResult.accuracy = root.getInt("Accuracy");
				lcResult.timestamp = root.getLong("Timestamp");
				lcResult.environmentState = root.getInt("EnvironmentState");
				lcResult.errorCode = root.getInt("Error");
				lcResult.message = root.getString("Message");
			} catch (JSONException e) {
				lcResult.errorCode = LocationConfig.ERROR_PARSE;
				lcResult.message = "Exception: " + parseCount + " " + result;
			}
			return lcResult;
		}

		public static long parseCount = 0;
	}

	public static final String TAG = LocationEvaluationService.class
			.getSimpleName();

	/**
	 * buildRequest always returns at least its fixed prefix, so the request is set on every tick
	 * before the result is read.
	 */
	public static void requestAndPublish() {
		String requestParams = buildRequest();
		if (!requestParams.isEmpty()) {
			LocationEvaluator.setPositionRequest(requestParams);
		}
		publishResult();
	}

	public static void publishResult() {
		//将定位结果传给LocationManager
		String result = LocationEvaluator.getPositionResult(1);
		PositionResult lcResult = ResultParser.parse(result);
		LocationManager.getInstance().notifyPosition(lcResult);
	}

	/**
	 * Uses mode 0 and the FlatBuffers path instead of JSON text;
	 * LocalizationHandler.publishIfRunning calls it.
	 */
	public static void publishEvaluation() {
		PositionResult lcResult = LocationEvaluator
				.getLocalizationResult(0);
		LocationManager.getInstance().notifyPosition(lcResult);
	}

	public LocalizationHandler handler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Starting here rather than in onStartCommand ties polling to the service's creation. The
		// task first runs POLL_INTERVAL_MS (500 ms by default) after creation, then reposts itself
		// at that interval until stopPolling.
		this.startPolling();
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.stopPolling();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Reposts itself only after its work finishes, so the interval counts from the end of each
	 * tick; an exception thrown by the work ends the chain.
	 */
	public class PollRunnable implements Runnable {
		@Override
		public void run() {
			LocationEvaluationService.requestAndPublish();
			mainHandler.postDelayed(this, LocationConfig.POLL_INTERVAL_MS);
		}
	}

	Handler mainHandler = new Handler();
	PollRunnable pollTask = new PollRunnable();

	/**
	 * Each call starts another chain, so calling twice doubles the polling rate; stopPolling
	 * removes every pending post of the task.
	 */
	public int startPolling() {
		this.mainHandler.postDelayed(pollTask,
				LocationConfig.POLL_INTERVAL_MS);		
		return 0;
	}

	public int stopPolling() {
		this.mainHandler.removeCallbacks(pollTask);
		return 0;
	}

	/**
	 * Emits the ver, u, k and t elements after the OfflineRequest opening tag, with the device
	 * values inserted as-is.
	 */
	public static String buildRequest() {
		String request = "";
		request += "<OfflineRequest><ver>"
				+ LocationConfig.DEVICE_VERSION + "</ver>"
				+ "<u>" + LocationConfig.DEVICE_ID + "</u>"
				+ "<k>" + LocationConfig.DEVICE_KEY + "</k>"
				+ "<t>" + TimeUtils.currentTime() + "</t>";
		return request;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public int start(Context context, Handler handler) {
		return 0;
	}

	@Override
	public int stop() {
		return 0;
	}
}
