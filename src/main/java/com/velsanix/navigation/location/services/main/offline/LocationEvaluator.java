/*
 * Static bridge to the native library named by LocationConfig.LIBRARY_NAME, loaded once at class
 * initialization; most methods forward their arguments to a native counterpart and return its
 * code. getLocalizationResult instead builds a FlatBuffers LocalizationResult template, lets
 * native code fill that same byte array, then reads it back into a PositionResult. Along the way
 * it tracks geofence enter and leave events across calls in static fields and numbers each
 * message, so that state is shared by every caller.
 */
package com.velsanix.navigation.location.services.main.offline;

import android.os.SystemClock;
import android.util.Log;

import com.google.flatbuffers.FlatBufferBuilder;
import com.velsanix.navigation.localization.LocalizationResult;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.services.LocationConfig;

import java.nio.ByteBuffer;

public class LocationEvaluator {
	public static native int initializeJni(Object context, String path);

	public static native int setConfigFilePathJni(String path);

	public static native void setPositionRequestJni(String request);

	public static native int putSensorDataJni(int type, int size, byte[] data);

	public static native int putBeaconScanJni(int size, byte[] data);

	public static native String getPositionResultJni(int mode);

	/**
	 * 直接返回 PositionResult 对象
	 */
	public static PositionResult getLocalizationResult(int mode) {
		byte[] buffer;
		PositionResult res = new PositionResult();

		FlatBufferBuilder builder = new FlatBufferBuilder(1);

		// Three hundred zeros reserve room in the samples vector for native code to fill.
		int floats_number = 300;
		double[] floats_array = new double[floats_number];
		long timestamp = SystemClock.uptimeMillis();

		// Forces fields equal to their defaults to be written anyway, so every field, like the
		// 256-byte string below, has a slot native code can overwrite in place.
		builder.forceDefaults(true);
		// @formatter:off
		int result = LocalizationResult.createLocalizationResult(builder, timestamp,
				128.0, 0.0, 128.0F, 0,
				128, 0, 128.0F, 0.0F,
				128, 0, 128, 0,
				128.0, 0.0, 128.0, 0.0,
				128, 0, 128.0,
				LocalizationResult.createSamplesVector(builder, floats_array),
				0, builder.createString(ByteBuffer.allocate(256)));

		// @formatter:on
		LocalizationResult.finishLocalizationResultBuffer(builder, result);
		// Copies exactly the finished bytes, since the builder writes from the end of its buffer
		// and offset() counts what was written.
		ByteBuffer buf = builder.dataBuffer();
		buffer = new byte[builder.offset()];
		buf.get(buffer, 0, builder.offset());

		// A failed call leaves the template in the array, so only its code is handed on, in an
		// otherwise empty result. Otherwise the record is read back from the same array.
		int code = LocationEvaluator.getLocalizationResultJni(mode, buffer);
		if (code != 0) {
			res.errorCode = code;
			return res;
		}

		// Reads from the array the native call wrote into, not from the builder's buffer.
		LocalizationResult l = LocalizationResult
				.getRootAsLocalizationResult(ByteBuffer.wrap(buffer));

		res.posX = l.x();
		res.posY = l.y();
		res.posZ = l.z();
		res.xStdDev = l.xStdDev();
		res.yStdDev = l.yStdDev();
		res.accuracy = l.accuracy();
		res.sampleCount = l.sampleCount();
		res.floorId = l.floorId();
		res.buildingId = l.buildingId();
		res.environmentState = l.environmentState();
		res.timestamp = l.timestamp();
		res.velocityX = l.velocityX();
		res.velocityY = l.velocityY();
		res.velocityZ = l.velocityZ();
		res.headingDegrees = l.heading();
		res.scenario = l.scenario();
		res.geofenceName = l.geofenceName();
		// 4: 进入围栏, 5: 离开围栏
		if (l.event() == 4) {
			if (hasLastGeofence) {
				if (!"".equals(l.geofenceName()) && !l.geofenceName().equals(lastGeofence)) {
					res.sensorEvent = 4;
					res.geofenceName = l.geofenceName();
					lastGeofence = l.geofenceName();
					hasLastGeofence = true;
				}
			} else {
				if (!"".equals(l.geofenceName())) {
					res.sensorEvent = 4;
					res.geofenceName = l.geofenceName();
					lastGeofence = l.geofenceName();
					hasLastGeofence = true;
				}
			}

		} else if (l.event() == 5) {
			// A leave is reported only if a fence was remembered, and it names that fence; both
			// fields are cleared either way.
			if (!"".equals(lastGeofence)) {
				res.sensorEvent = 5;
				res.geofenceName = lastGeofence;
			}
			lastGeofence = "";
			hasLastGeofence = false;
		}
		res.confidence = l.confidence();
		res.motionState = l.motionState();
		int sample_num = l.samplesLength();
		for (int i = 0; i < sample_num; i += 1) {
			res.samples.add(l.samples(i));
		}
		// sequence advances only on successful reads, since failures return earlier; the first
		// message starts with 0.
		res.message = String.format(
				"%d <%f %f %f> <%f %f> ac %d w %d <%f %f> <%f %f> <%d %d>",
				sequence++, res.posX, res.posY, res.posZ, res.xStdDev,
				res.yStdDev, res.accuracy, res.sampleCount, res.velocityX,
				res.velocityY, res.velocityZ, res.velocityZ, res.scenario,
				res.sensorEvent);
		return res;
	}

	/**
	 * Asks the native side rather than the lastGeofence field kept here.
	 */
	public static String getLastGeofenceName() {
		return getLastGeofenceNameJni();
	}

	public static native int getLocalizationResultJni(int mode, byte[] buffer);

	public static native int getLocalizationResultJniByteBuffer(ByteBuffer buffer);

	public static native int startJni();

	public static native int relocationJni();

	public static native int stopJni();

	public static native int launchJni(String name);

	public static native int shutdownJni();

	public static native int finalizeJni();

	public static native int createConfigOptionsJni(String targetConfig, String group);

	public static native int setConfigOptionsInteger32Jni(String targetConfig,
			String key, int value);

	public static native int setConfigOptionsFloat64Jni(String targetConfig,
			String key, double value);

	public static native int setConfigOptionsTextJni(String targetConfig, String key,
			String value);

	public static native int setDeviceConfigJni(String key, String value);

	public static native int startRouteMatchJni(String trackName);

	public static native int stopRouteMatchJni();

	public static native int updatePositionResultJni();

	public static native int getLocationStateJni();

	public static native String getLastGeofenceNameJni();

	/**
	 * LocalizationHandler passes itself as the context.
	 */
	public static int initialize(Object context, String path) {
		return LocationEvaluator.initializeJni(context, path);
	}

	public static void setConfigFilePath(String path) {
		LocationEvaluator.setConfigFilePathJni(path);
	}

	public static void setPositionRequest(String path) {
		LocationEvaluator.setPositionRequestJni(path);
	}

	public static void putSensorData(int type, int length, byte[] data) {
		LocationEvaluator.putSensorDataJni(type, length, data);
	}

	public static void putBeaconScan(int size, byte[] data) {
		LocationEvaluator.putBeaconScanJni(size, data);
	}

	public static String getPositionResult(int mode) {
		return getPositionResultJni(mode);
	}

	public static int start() {
		return LocationEvaluator.startJni();
	}

	public static int relocate() {
		return LocationEvaluator.relocationJni();
	}

	public static int stop() {
		return LocationEvaluator.stopJni();
	}

	public static int release() {
		return LocationEvaluator.finalizeJni();
	}

	public static int launch(String routeName) {
		return launchJni(routeName);
	}

	public static int shutdown() {
		return shutdownJni();
	}

	public static int createConfigOptions(String targetConfig, String option) {
		return createConfigOptionsJni(targetConfig, option);
	}

	public static int setConfigOptionsInteger32(String targetConfig,
			String option, int value) {
		return setConfigOptionsInteger32Jni(targetConfig, option, value);
	}

	public static int setConfigOptionsFloat64(String targetConfig,
			String option, double value) {
		return setConfigOptionsFloat64Jni(targetConfig, option, value);
	}

	public static int setConfigOptionsText(String targetConfig, String option,
			String value) {
		return setConfigOptionsTextJni(targetConfig, option, value);
	}

	/**
	 * Booleans are sent as 32-bit integers, 1 for true and 0 for false.
	 */
	public static int setConfigOptionsBoolean(String targetConfig,
			String option, boolean value) {
		return setConfigOptionsInteger32Jni(targetConfig, option, value ? 1 : 0);
	}

	public static int setDeviceConfig(String key, String value) {
		return setDeviceConfigJni(key, value);
	}

	public static int startRouteMatch(String trackName) {
		return startRouteMatchJni(trackName);
	}

	public static int stopRouteMatch() {
		return stopRouteMatchJni();
	}

	public static int updatePositionResult() {
		return updatePositionResultJni();
	}

	public static int getLocationState() {
		return getLocationStateJni();
	}

	public static final String TAG = LocationEvaluator.class.getSimpleName();
	static {
		try {
			System.loadLibrary(LocationConfig.LIBRARY_NAME);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	static int sequence = 0;

	/**
	 * Remember the last fence entered; a leave event clears both.
	 */
	static boolean hasLastGeofence = false;
	static String lastGeofence = "";
}
