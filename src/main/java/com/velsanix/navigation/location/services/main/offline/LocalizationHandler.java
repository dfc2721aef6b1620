/*
 * Runs one dedicated Looper thread whose Handler processes engine messages one at a time and
 * forwards them to native calls in LocationEvaluator. Static helpers post to the single shared
 * instance, and handleMessage dispatches each code to a handler. These handlers either advance
 * currentState or encode sensor floats and beacon lists as FlatBuffers for the engine. Sensor,
 * beacon and result messages are ignored unless the state is running. startWithConfig must come
 * first, since it creates the thread and queues the init message; while no instance exists, the
 * other posting helpers do nothing or return false.
 */
package com.velsanix.navigation.location.services.main.offline;

import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import com.google.flatbuffers.FlatBufferBuilder;
import com.velsanix.navigation.beacon.Beacon;
import com.velsanix.navigation.beacon.BeaconScan;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.engine.LocationManager;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconMacRssRecord;
import com.velsanix.navigation.sensor.SensorBatch;
import com.velsanix.navigation.sensor.SensorSample;
import com.velsanix.navigation.sensor.Vector3;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalizationHandler extends Handler {

	/**
	 * Casts the bundle's list to whatever element type the caller expects without a check, so a
	 * mismatched type only fails when elements are used; a missing key yields null.
	 */
	@SuppressWarnings("unchecked")
	<T extends Parcelable> ArrayList<T> getParcelableList(String key,
			Message msg) {
		return (ArrayList<T>) msg.getData()
				.getParcelableArrayList(key);
	}

	public static final String TAG = LocalizationHandler.class
			.getSimpleName();

	public static final int MSG_INIT = 1;
	public static final int MSG_START = 2;
	public static final int MSG_STOP = 3;
	public static final int MSG_DESTROY = 4;
	public static final int MSG_PUT_INERTIAL = 5;
	public static final int MSG_PUT_BAROMETER = 6;
	public static final int MSG_PUT_MAGNETIC = 7;
	public static final int MSG_PUT_STEP = 8;
	public static final int MSG_PUT_BEACONS = 9;
	public static final int MSG_GET_RESULT = 10;
	public static final int MSG_START_ROUTING = 11;
	public static final int MSG_SHUTDOWN_ENGINE = 12;
	public static final int MSG_UPDATE = 14;
	/**
	 * Dispatched to handleShutdownEngine just like MSG_SHUTDOWN_ENGINE, so it only acts in the
	 * stopped state.
	 */
	public static final int MSG_SHUTDOWN = 110;

	/**
	 * These values reach the engine both as the putSensorData type and inside each encoded batch;
	 * beacon scans are tagged SENSOR_TYPE_WIFI (2).
	 */
	public static int SENSOR_TYPE_INERTIAL = 1;
	public static int SENSOR_TYPE_WIFI = 2;
	public static int SENSOR_TYPE_MAGNETIC = 3;
	public static int SENSOR_TYPE_BAROMETER = 4;
	public static int SENSOR_TYPE_STEP = 5;

	/**
	 * Init, start and stop set their state from any state; start routing acts only from
	 * INITIALIZED, engine shutdown only from STOPPED, and destroy only while a looper is held. A
	 * typical path is IDLE, INITIALIZED, STARTED, RUNNING, STOPPED, SHUTDOWN, DESTROYED.
	 */
	public static int STATE_IDLE = 0;
	public static int STATE_INITIALIZED = 1;
	public static int STATE_STARTED = 2;
	public static int STATE_RUNNING = 3;
	public static int STATE_STOPPED = 4;
	public static int STATE_SHUTDOWN = 5;
	public static int STATE_DESTROYED = 6;

	/**
	 * Written only by the message handlers, so it reflects messages already handled, not ones
	 * still queued; publishIfRunning reads it from the caller's thread.
	 */
	public static int currentState = STATE_IDLE;

	/**
	 * Returns only once a handler thread exists, then queues MSG_INIT with the path under the key
	 * handleInit reads. A second call reuses the running thread and simply re-initializes with the
	 * new path.
	 */
	public static void startWithConfig(final String path) {
		if (instance == null) {
			final ConditionVariable ready = new ConditionVariable();
			ready.close();
			new Thread() {
				public void run() {
					try {
						Looper.prepare();
						// Created after Looper.prepare because the no-argument Handler constructor
						// binds to the current thread's looper and throws when there is none.
						instance = new LocalizationHandler();
						// Opened only after instance is assigned, so the caller released from
						// ready.block reads a non-null instance.
						ready.open();
						// Kept so handleDestroy can quit this loop.
						instance.setLooper(Looper.myLooper());
						// Blocks until handleDestroy quits the looper; clearInstance then drops
						// the shared reference so a later startWithConfig builds a fresh thread.
						Looper.loop();
						clearInstance();
					} catch (Throwable t) {
						// Any failure on the thread stops and releases the engine and clears the
						// instance, which turns the posting helpers into no-ops.
						LocationEvaluator.stop();
						LocationEvaluator.release();
						instance = null;
						Log.d(TAG, t.toString());
						t.printStackTrace();
					}
				}
			}.start();
			// Waits until the worker thread has assigned instance, so the send below does not see
			// null.
			ready.block();
			Message msg = new Message();
			msg.what = MSG_INIT;
			Bundle data = new Bundle();
			data.putString("config_path", path);
			msg.setData(data);
			instance.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = MSG_INIT;
			Bundle data = new Bundle();
			data.putString("config_path", path);
			msg.setData(data);
			instance.sendMessage(msg);
		}

	}

	public static void startRouting() {
		if (instance != null) {
			instance.sendEmptyMessage(MSG_START_ROUTING);
		}
	}

	public static void shutdownEngine() {
		if (instance != null) {
			instance.sendEmptyMessage(MSG_SHUTDOWN_ENGINE);
		}
	}

	/**
	 * Null before startWithConfig and after the handler thread ends.
	 */
	public static LocalizationHandler getInstance() {
		return instance;
	}

	LocalizationHandler() {
		super();
	}

	/**
	 * Null until setLooper runs and again after handleDestroy, which makes repeated destroy
	 * messages do nothing.
	 */
	public Looper looper = null;

	void setLooper(Looper looper) {
		this.looper = looper;
	}

	private static void clearInstance() {
		if (instance != null) {
			instance.sendEmptyMessage(MSG_DESTROY);
			instance = null;
		}
	}

	/**
	 * Assigned on the handler thread and read by every static helper; callers must tolerate null.
	 */
	public static LocalizationHandler instance = null;

	/**
	 * Packs the values under the key "Floats" that the sensor handlers read; msg should be one of
	 * the MSG_PUT_* sensor codes. Returns false with no instance or when the queue rejects the
	 * message, as it does once the looper is quitting.
	 */
	public static boolean sendFloats(float[] values, int msg) {
		if (instance != null) {
			Message m = instance.obtainMessage(msg);
			Bundle b = new Bundle();
			b.putFloatArray("Floats", values);
			m.setData(b);
			return instance.sendMessage(m);
		}
		return false;
	}

	public static boolean sendSensorFloats(float[] values, int msg) {
		return sendFloats(values, msg);
	}

	public static boolean sendParcelables(int msg, String key,
			ArrayList<? extends Parcelable> beaconList) {
		if (instance != null) {
			Message m = instance.obtainMessage(msg);
			Bundle b = new Bundle();
			b.putParcelableArrayList(key, beaconList);
			m.setData(b);
			return instance.sendMessage(m);
		}
		return false;
	}

	/**
	 * The key "beacons" must match the one handleBeacons reads back.
	 */
	public static boolean sendBeacons(ArrayList<BeaconMacRssRecord> beacons) {
		return sendParcelables(LocalizationHandler.MSG_PUT_BEACONS, "beacons",
				beacons);
	}

	public static boolean requestUpdate() {
		if (instance == null) {
			return false;
		}
		return instance.sendEmptyMessage(LocalizationHandler.MSG_UPDATE);
	}

	/**
	 * Calls the engine directly on the caller's thread; requestUpdate routes the same call through
	 * the handler thread instead.
	 */
	public static int updatePosition() {
		return LocationEvaluator.updatePositionResult();
	}

	/**
	 * Returns null for an empty list, which handleBeacons treats as nothing to send. Otherwise it
	 * sorts the given list in place and writes one Beacon table per record into a BeaconScan
	 * stamped with uptime milliseconds and SENSOR_TYPE_WIFI. It then returns the finished bytes.
	 */
	private byte[] encodeBeacons(ArrayList<BeaconMacRssRecord> beaconList) {
		byte[] buffer = null;
		int beacons = 0;
		int size = 0;
		FlatBufferBuilder builder = new FlatBufferBuilder(1);
		if (beaconList.size() == 0) {
			return buffer;
		}

		// 按 rssi 由大到小排序
		Collections.sort(beaconList, new Comparator<Object>() {
			public int compare(Object a, Object b) {
				if (((BeaconMacRssRecord) a).rssi > ((BeaconMacRssRecord) b).rssi)
					return -1;
				else if (((BeaconMacRssRecord) a).rssi < ((BeaconMacRssRecord) b).rssi)
					return 1;
				else
					return 0;
			}
		});

		size = beaconList.size();

		int[] ilist = new int[size];
		BeaconMacRssRecord beaconfromList = null;
		for (int index = 0; index < size; ++index) {
			beaconfromList = beaconList.get(index);
			// The mac string is written before createBeacon opens its table, because FlatBuffers
			// does not allow building a nested object while a table is open.
			int mac_int = builder.createString(beaconfromList.mac);
			beacons = Beacon.createBeacon(builder,
					beaconfromList.timestamp, beaconfromList.count, mac_int,
					beaconfromList.rssi);
			ilist[index] = beacons;
		}

		// The vector keeps the sorted order, so the strongest beacon comes first.
		int beacon_vector = BeaconScan.createBeaconsVector(builder, ilist);
		BeaconScan.finishBeaconScanBuffer(builder, BeaconScan.createBeaconScan(
				builder, SystemClock.uptimeMillis(), SENSOR_TYPE_WIFI, beacon_vector));

		// The builder fills its buffer from the end; after finishing, dataBuffer is positioned at
		// the first written byte and offset() counts the written bytes, so this copies exactly the
		// finished message.
		ByteBuffer buf = builder.dataBuffer();
		buffer = new byte[builder.offset()];
		buf.get(buffer, 0, builder.offset());
		return buffer;
	}

	/**
	 * Reads only the first three values, so a shorter array throws and extra values are dropped.
	 * Each call yields a SensorBatch holding a single sample, stamped with wall-clock milliseconds
	 * rather than the uptime clock used for beacons.
	 */
	private byte[] encodeFloats(float[] inertialData, int type) {
		byte[] buffer = null;
		int sensor = 0;
		FlatBufferBuilder builder = new FlatBufferBuilder(1);

		long timestamp_long = System.currentTimeMillis();
		int data = Vector3.createVector3(builder, inertialData[0], inertialData[1],
				inertialData[2]);
		SensorSample.startSensorSample(builder);
		SensorSample.addTimestamp(builder, timestamp_long);
		SensorSample.addValue(builder, data);
		sensor = SensorSample.endSensorSample(builder);

		int[] ilist = new int[] { sensor };
		int sensor_vector = SensorBatch.createSamplesVector(builder, ilist);
		SensorBatch.finishSensorBatchBuffer(builder, SensorBatch.createSensorBatch(
				builder, timestamp_long, type, sensor_vector));

		ByteBuffer buf = builder.dataBuffer();
		buffer = new byte[builder.offset()];
		buf.get(buffer, 0, builder.offset());
		return buffer;
	}

	float[] getFloatArray(String key, Message msg) {
		return msg.getData().getFloatArray(key);
	}

	private void handleInertial(Message msg) {
		// Samples that arrive before start or after stop are discarded, not kept for later.
		if (currentState != STATE_RUNNING) {
			return;
		}

		float[] aArray = getFloatArray("Floats", msg);

		byte[] buffer = encodeFloats(aArray, SENSOR_TYPE_INERTIAL);

		// The 1 is passed as the size argument; each buffer carries one sample.
		LocationEvaluator.putSensorData(SENSOR_TYPE_INERTIAL, 1, buffer);
	}

	private void handleBarometer(Message msg) {
		if (currentState != STATE_RUNNING) {
			return;
		}

		float[] aArray = getFloatArray("Floats", msg);

		byte[] buffer = encodeFloats(aArray, SENSOR_TYPE_BAROMETER);
		LocationEvaluator.putSensorData(SENSOR_TYPE_BAROMETER, 1, buffer);
	}

	private void handleMagnetic(Message msg) {
		if (currentState != STATE_RUNNING) {
			return;
		}

		float[] aArray = getFloatArray("Floats", msg);

		byte[] buffer = encodeFloats(aArray, SENSOR_TYPE_MAGNETIC);

		LocationEvaluator.putSensorData(SENSOR_TYPE_MAGNETIC, 1, buffer);
	}

	private void handleStep(Message msg) {
		if (currentState != STATE_RUNNING) {
			return;
		}
		float[] aArray = getFloatArray("Floats", msg);

		byte[] buffer = encodeFloats(aArray, SENSOR_TYPE_STEP);

		LocationEvaluator.putSensorData(SENSOR_TYPE_STEP, 1, buffer);
	}

	private void handleBeacons(Message msg) {
		if (currentState != STATE_RUNNING) {
			return;
		}

		ArrayList<BeaconMacRssRecord> beaconList = getParcelableList(
				"beacons", msg);

		byte[] buffer = encodeBeacons(beaconList);

		// An empty beacon list produces no buffer, so the engine is not called.
		if (buffer == null) {
			return;
		}

		LocationEvaluator.putBeaconScan(1, buffer);
	}

	/**
	 * Reads the mode-0 result and delivers it to LocationManager synchronously on this handler
	 * thread.
	 */
	private void handleGetResult(Message msg) {
		if (currentState != STATE_RUNNING) {
			return;
		}
		PositionResult res = LocationEvaluator.getLocalizationResult(0);
		LocationManager.getInstance().notifyPosition(res);
	}

	public static void startEngine() {
		if (instance != null) {
			instance.sendEmptyMessage(MSG_START);
		}
	}

	public static void sendShutdown() {
		if (instance != null) {
			instance.sendEmptyMessage(MSG_SHUTDOWN);
		}
	}

	/**
	 * Enters RUNNING from any state, which is what lets the sensor, beacon and result handlers
	 * act.
	 */
	private void handleStart(Message msg) {
		Log.d(TAG, String.format("Thread %d started",
				Thread.currentThread().getId()));
		LocationEvaluator.start();
		currentState = STATE_RUNNING;
	}

	private void handleRelocate(Message msg) {
		LocationEvaluator.relocate();
	}

	public static void stopEngine() {
		if (instance != null) {
			instance.sendEmptyMessage(MSG_STOP);
		}
	}

	/**
	 * Leaving RUNNING stops data handling, and STOPPED is the only state in which
	 * handleShutdownEngine acts.
	 */
	private void handleStop(Message msg) {
		Log.d(TAG, String.format("Thread %d stopped",
				Thread.currentThread().getId()));
		LocationEvaluator.stop();
		currentState = STATE_STOPPED;
	}

	/**
	 * Passes this handler as the engine's context object, with the path stored by startWithConfig;
	 * runs from any state, so a repeated init resets the state to INITIALIZED.
	 */
	private void handleInit(Message msg) {
		Log.d(TAG, String.format("Thread %d initialized",
				Thread.currentThread().getId()));
		LocationEvaluator.initialize(this, msg.getData().getString(
				"config_path"));
		currentState = STATE_INITIALIZED;
	}

	/**
	 * Launches the "main" route only right after init; in any other state the message is ignored.
	 * handleStart does not require STARTED, so RUNNING can also be reached straight from
	 * INITIALIZED.
	 */
	private void handleStartRouting(Message msg) {
		if (currentState == STATE_INITIALIZED) {
			LocationEvaluator.launch("main");
			currentState = STATE_STARTED;
		}
	}

	private void handleShutdownEngine(Message msg) {
		if (currentState == STATE_STOPPED) {
			LocationEvaluator.shutdown();
			currentState = STATE_SHUTDOWN;
		}
	}

	/**
	 * Releases the engine and quits the looper, which lets Looper.loop return in the thread
	 * started by startWithConfig.
	 */
	private void handleDestroy(Message msg) {
		if (looper != null) {
			Log.d(TAG, String.format("Thread %d destoried",
					Thread.currentThread().getId()));
			LocationEvaluator.release();
			looper.quit();
			looper = null;
			currentState = STATE_DESTROYED;
		}
	}

	public static void reset() {
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_INIT:
			handleInit(msg);
			break;
		case MSG_START:
			handleStart(msg);
			break;
		case MSG_STOP:
			handleStop(msg);
			break;
		case MSG_DESTROY:
			handleDestroy(msg);
			break;
		case MSG_PUT_INERTIAL:
			handleInertial(msg);
			break;
		case MSG_PUT_BAROMETER:
			handleBarometer(msg);
			break;
		case MSG_PUT_MAGNETIC:
			handleMagnetic(msg);
			break;
		case MSG_PUT_STEP:
			handleStep(msg);
			break;
		case MSG_PUT_BEACONS:
			handleBeacons(msg);
			break;
		case MSG_GET_RESULT:
			handleGetResult(msg);
			break;
		case MSG_START_ROUTING:
			handleStartRouting(msg);
			break;
		case MSG_SHUTDOWN_ENGINE:
			handleShutdownEngine(msg);
			break;
		case MSG_UPDATE:
			updatePosition();
			break;
		case MSG_SHUTDOWN:
			handleShutdownEngine(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the caller's thread and publishes the mode-0 result only while the last handled
	 * lifecycle message has left the state RUNNING.
	 */
	public static void publishIfRunning() {
		if (currentState == STATE_RUNNING) {
			LocationEvaluationService.publishEvaluation();
		}
	}

}
