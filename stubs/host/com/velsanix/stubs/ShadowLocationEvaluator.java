/*
 * Stand-in for the native positioning library that LocationEvaluator loads
 * (LocationConfig.LIBRARY_NAME), which cannot be had here: a Robolectric shadow of the native
 * methods that its wrappers reach, registered in robolectric.properties. It places the device at
 * the RSSI-weighted centroid of the beacons in the latest scan that the building's beacon list
 * names: the file beacons.txt in the building's map folder resDir/<bdid>/, a line "key x y floor"
 * a beacon, the key being the hex of the beacon's scan record.
 */
package com.velsanix.stubs;

import android.os.Handler;
import android.util.Log;

import com.google.flatbuffers.FlatBufferBuilder;
import com.velsanix.navigation.beacon.Beacon;
import com.velsanix.navigation.beacon.BeaconScan;
import com.velsanix.navigation.localization.LocalizationResult;
import com.velsanix.navigation.location.services.main.offline.LocalizationHandler;
import com.velsanix.navigation.sensor.SensorBatch;
import com.velsanix.navigation.sensor.Vector3;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps all engine state in static fields that every call shares: the config setters only store
 * their arguments, putBeaconScanJni replaces the latest scan, and putSensorDataJni appends
 * readings that locate never uses. Each updatePositionResultJni call rereads the beacon list named
 * by the resDir and bdid options and, if a scan has come, recomputes the result from the latest
 * scan. If the context given to initializeJni is a Handler, it then sends MSG_GET_RESULT so that
 * the caller fetches the result. getLocalizationResultJni and getPositionResultJni build that
 * stored result into a flatbuffer or JSON. initializeJni and relocationJni both clear the result,
 * so a position appears only after a scan followed by an update.
 */
@Implements(className = "com.velsanix.navigation.location.services.main.offline.LocationEvaluator")
public class ShadowLocationEvaluator {
	static final String TAG = "LocationEngine";
	public static final String BEACON_LIST = "beacons.txt";

	/** What the engine was given: options, device config, context, map path, request. */
	public static final Map<String, Object> options = new HashMap<String, Object>();
	public static final Map<String, String> deviceConfig = new HashMap<String, String>();
	static Object context = null;
	public static String configPath = null;
	static String positionRequest = null;
	/** Readings handed in, each type, x, y, z. */
	public static final List<float[]> readings = new CopyOnWriteArrayList<float[]>();
	public static boolean running = false;
	public static String launched = null;
	public static String route = null;

	/** The latest scan, key to RSSI; null until one comes. */
	static Map<String, Integer> scan = null;
	// the latest result
	static long time = 0;
	static double x = 0, y = 0;
	static int floor = 0, accuracy = 0, state = 0, event = 0;
	static double[] samples = new double[0];
	static String geofence = "";
	static boolean inside = false;

	@Implementation
	protected static int initializeJni(Object context, String path) {
		ShadowLocationEvaluator.context = context;
		scan = null;
		inside = false;
		return relocationJni();
	}

	@Implementation
	protected static int setConfigFilePathJni(String path) {
		configPath = path;
		return 0;
	}

	@Implementation
	protected static void setPositionRequestJni(String request) {
		positionRequest = request;
	}

	@Implementation
	protected static int setConfigOptionsTextJni(String target, String key, String value) {
		options.put(key, value);
		return 0;
	}

	@Implementation
	protected static int setConfigOptionsInteger32Jni(String target, String key, int value) {
		options.put(key, value);
		return 0;
	}

	@Implementation
	protected static int setConfigOptionsFloat64Jni(String target, String key, double value) {
		options.put(key, value);
		return 0;
	}

	@Implementation
	protected static int setDeviceConfigJni(String key, String value) {
		deviceConfig.put(key, value);
		return 0;
	}

	@Implementation
	protected static int putSensorDataJni(int type, int size, byte[] data) {
		SensorBatch batch = SensorBatch.getRootAsSensorBatch(ByteBuffer.wrap(data));
		for (int i = 0; i < batch.samplesLength(); i++) {
			Vector3 v = batch.samples(i).value();
			float[] reading = { batch.type(), v.x(), v.y(), v.z() };
			readings.add(reading);
			Log.d(TAG, "sensor reading " + Arrays.toString(reading));
		}
		return 0;
	}

	@Implementation
	protected static int putBeaconScanJni(int size, byte[] data) {
		BeaconScan beaconScan = BeaconScan.getRootAsBeaconScan(ByteBuffer.wrap(data));
		Map<String, Integer> heard = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < beaconScan.beaconsLength(); i++) {
			Beacon beacon = beaconScan.beacons(i);
			heard.put(beacon.mac(), beacon.rssi());
		}
		scan = heard;
		Log.d(TAG, "beacon scan " + heard);
		return 0;
	}

	/** The building's beacons, key to x, y, floor; none when it has no list. */
	static Map<String, double[]> beaconList() {
		Map<String, double[]> list = new HashMap<String, double[]>();
		File file = new File(options.get("resDir") + "" + options.get("bdid"), BEACON_LIST);
		try {
			for (String line : Files.readAllLines(file.toPath())) {
				String[] f = line.trim().split("\\s+");
				if (f.length == 4)
					list.put(f[0], new double[] { Double.parseDouble(f[1]), Double.parseDouble(f[2]),
							Double.parseDouble(f[3]) });
			}
		} catch (IOException e) {
			Log.e(TAG, "no beacon list " + file);
		}
		return list;
	}

	@Implementation
	protected static int updatePositionResultJni() {
		if (scan != null)
			locate(scan, beaconList());
		if (context instanceof Handler)
			((Handler) context).sendEmptyMessage(LocalizationHandler.MSG_GET_RESULT);
		return 0;
	}

	static void locate(Map<String, Integer> heard, Map<String, double[]> list) {
		double sum = 0, sx = 0, sy = 0;
		int strongest = Integer.MIN_VALUE;
		List<double[]> used = new ArrayList<double[]>();
		List<Double> weights = new ArrayList<Double>();
		for (Map.Entry<String, Integer> e : heard.entrySet()) {
			double[] b = list.get(e.getKey());
			if (b == null)
				continue;
			double w = Math.pow(10, e.getValue() / 20.0); // dBm to amplitude
			sum += w;
			sx += w * b[0];
			sy += w * b[1];
			if (e.getValue() > strongest) {
				strongest = e.getValue();
				floor = (int) b[2];
			}
			used.add(b);
			weights.add(w);
		}
		time = System.currentTimeMillis();
		if (used.isEmpty()) {
			x = y = 0;
			state = 2;
			event = 5;
			inside = false;
			geofence = "";
			samples = new double[0];
			return;
		}
		x = sx / sum;
		y = sy / sum;
		state = 1;
		event = inside ? 0 : 4;
		inside = true;
		geofence = (String) options.get("bdid");
		samples = new double[used.size() * 3];
		double spread = 0;
		for (int i = 0; i < used.size(); i++) {
			double[] b = used.get(i);
			System.arraycopy(b, 0, samples, i * 3, 3);
			spread += weights.get(i) * ((b[0] - x) * (b[0] - x) + (b[1] - y) * (b[1] - y));
		}
		accuracy = (int) Math.round(Math.sqrt(spread / sum));
	}

	/** The result as a LocalizationResult buffer, copied into the caller's array. */
	@Implementation
	protected static int getLocalizationResultJni(int mode, byte[] buffer) {
		FlatBufferBuilder builder = new FlatBufferBuilder(256);
		int name = builder.createString(geofence);
		int points = LocalizationResult.createSamplesVector(builder, samples);
		LocalizationResult.startLocalizationResult(builder);
		LocalizationResult.addTimestamp(builder, time);
		LocalizationResult.addX(builder, x);
		LocalizationResult.addY(builder, y);
		LocalizationResult.addZ(builder, floor);
		LocalizationResult.addFloorId(builder, floor);
		LocalizationResult.addAccuracy(builder, accuracy);
		LocalizationResult.addSampleCount(builder, samples.length / 3);
		LocalizationResult.addEvent(builder, event);
		LocalizationResult.addSamples(builder, points);
		LocalizationResult.addGeofenceName(builder, name);
		LocalizationResult.finishLocalizationResultBuffer(builder,
				LocalizationResult.endLocalizationResult(builder));
		byte[] result = builder.sizedByteArray();
		System.arraycopy(result, 0, buffer, 0, result.length);
		return 0;
	}

	/** The same result as the JSON that LocationEvaluationService's ResultParser reads. */
	@Implementation
	protected static String getPositionResultJni(int mode) {
		try {
			return new JSONObject().put("BuildingId", 0).put("FloorId", floor).put("X", x).put("Y", y)
					.put("Accuracy", accuracy).put("Timestamp", time).put("EnvironmentState", 0)
					.put("Error", state == 1 ? 0 : state).put("Message", state == 1 ? "located"
							: state == 2 ? "no listed beacon heard" : "locating")
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 0 while locating, 1 with a position, 2 when the latest scan heard no listed beacon. */
	@Implementation
	protected static int getLocationStateJni() {
		return state;
	}

	@Implementation
	protected static String getLastGeofenceNameJni() {
		return inside ? geofence : "";
	}

	@Implementation
	protected static int startJni() {
		running = true;
		return 0;
	}

	@Implementation
	protected static int stopJni() {
		running = false;
		return 0;
	}

	@Implementation
	protected static int launchJni(String name) {
		launched = name;
		return 0;
	}

	@Implementation
	protected static int shutdownJni() {
		launched = null;
		return 0;
	}

	@Implementation
	protected static int finalizeJni() {
		context = null;
		return 0;
	}

	/** Forgets the position, to locate afresh. */
	@Implementation
	protected static int relocationJni() {
		time = 0;
		x = y = 0;
		floor = accuracy = state = event = 0;
		samples = new double[0];
		geofence = "";
		return 0;
	}

	@Implementation
	protected static int startRouteMatchJni(String trackName) {
		route = trackName;
		return 0;
	}

	@Implementation
	protected static int stopRouteMatchJni() {
		route = null;
		return 0;
	}
}
