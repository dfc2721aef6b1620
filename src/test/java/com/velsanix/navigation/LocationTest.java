package com.velsanix.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.velsanix.navigation.location.common.LocationListener;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.engine.LocationManager;
import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.location.services.main.offline.LocalizationHandler;
import com.velsanix.navigation.location.services.sensors.SensorController;
import com.velsanix.navigation.navi.LocationSdkManager;
import com.velsanix.stubs.ShadowLocationEvaluator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationTest extends AppTestCase {
	// keys of the beacon list in stubs/maps/B1001
	static final String B1 = "0201061aff4c000215e2c56db5dffb48d2b060d0f5a71096e000010001c5";
	static final String B2 = "0201061aff4c000215e2c56db5dffb48d2b060d0f5a71096e000010002c5";
	static final String UNLISTED = "0201061aff4c000215000000000000000000000000000000000000000000";

	/** The main page of B1001, watching its location. */
	void watch() throws InterruptedException {
		device.open("indoornavi://open?bdid=B1001");
		assertTrue(waitFor("page load file:///android_asset/LocationSDK.bundle/index.html"));
		device.call("LocationBridge", "watchLocation", "[\"B1001\"]");
	}

	/** The device hears the beacon until the engine gets a scan of it alone. */
	void hear(String key, int rssi) throws InterruptedException {
		for (int i = 0; i < 40 && !printed().contains("beacon scan {" + key + "=" + rssi + "}"); i++) {
			device.beacon(key, rssi);
			device.waitMs(100);
		}
	}

	@Test
	public void watchLocationStartsTheEngineTheServiceAndTheSensors() throws Exception {
		watch();
		assertTrue(printed().contains("wkt.callback(\"LocationBridge1\",true,{\"code\":\"205\",\"msg\":\"\"},true)"));
		assertTrue(printed().contains("start service .location.services.main.offline.LocationEvaluationService"));
		assertTrue(waitFor("{\"code\":\"200\",\"msg\":\"islocating\"}"));
		assertEquals(LocalizationHandler.STATE_RUNNING, LocalizationHandler.currentState);
		assertEquals("B1001", ShadowLocationEvaluator.options.get("bdid"));
		assertEquals("/indoor.navigation/map_data/B1001/", ShadowLocationEvaluator.configPath);
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void positionReachesThePageAs220AndItsTraceTheServerOnceASecond() throws Exception {
		try {
			watch();
			LocationSdkManager.getInstance().setLogLevel(10);
			hear(B2, -65);
			assertTrue(printed(), waitFor("\"code\":\"220\""));
			assertTrue(printed().contains("\"auxPoints\":[20,8,1]"));
			String trace = "trace " + LocationConfig.PROXY_HOST + "|0|";
			assertTrue(waitFor("20.0,8.0,1,") && printed().contains(trace));
			int traces = server.log.size();
			device.waitMs(1100);
			assertTrue(server.log.subList(traces, server.log.size()).toString().contains(trace));
		} finally {
			LocationSdkManager.getInstance().setLogLevel(0);
		}
	}

	@Test
	public void setBdidThenGetBdid() {
		device.open(null);
		device.call("LocationBridge", "setBdid", "[\"B7\"]");
		device.call("LocationBridge", "getBdid", "[]");
		assertTrue(printed().contains("wkt.callback(\"LocationBridge2\",true,{\"msg\":\"B7\",\"code\":\"207\"},false)"));
	}

	@Test
	public void isLocatingUntilClearWatch() throws Exception {
		watch();
		device.call("LocationBridge", "isLocating", "[]");
		device.call("LocationBridge", "clearWatch", "[]");
		device.call("LocationBridge", "isLocating", "[]");
		assertTrue(printed().contains("wkt.callback(\"LocationBridge2\",true,1,false)"));
		assertTrue(printed().contains("wkt.callback(\"LocationBridge3\",true,{\"msg\":\"location end sendOk\",\"code\":\"207\"},false)"));
		assertTrue(printed().contains("wkt.callback(\"LocationBridge4\",true,0,false)"));
	}

	@Test
	public void routeMatchStartsAndStopsInTheEngine() {
		device.open(null);
		device.call("LocationBridge", "startMatchRoute", "[\"R12\"]");
		assertEquals("R12", ShadowLocationEvaluator.route);
		device.call("LocationBridge", "stopMatchRoute", "[]");
		assertNull(ShadowLocationEvaluator.route);
	}

	@Test
	public void beaconReadingsAreAveragedPerKeyAndSentOnceASecond() throws Exception {
		watch();
		hear(UNLISTED, -50);
		device.beacon(B1, -60);
		device.beacon(B1, -71);
		device.waitMs(1100);
		device.beacon(B2, -80);
		assertTrue(waitFor("beacon scan {" + B1 + "=-65, " + B2 + "=-80}"));
		assertFalse(printed().contains(B1 + "=-60"));
	}

	@Test
	public void sensorReadingsReachTheEngine() throws Exception {
		watch();
		assertTrue(waitFor("islocating"));
		ShadowLocationEvaluator.readings.clear();
		device.sensor(Sensor.TYPE_ACCELEROMETER, 1, 2, 3);
		device.sensor(Sensor.TYPE_MAGNETIC_FIELD, 4, 5, 6);
		device.sensor(Sensor.TYPE_ORIENTATION, 7, 8, 9);
		device.sensor(Sensor.TYPE_PRESSURE, 1013, 0, 0);
		assertTrue(waitFor("engine sensor reading [4.0, 1013.0, 0.0, 0.0]"));
		assertEquals(4, ShadowLocationEvaluator.readings.size());
		assertArrayEquals(new float[] { 1, 1, 2, 3 }, ShadowLocationEvaluator.readings.get(0), 0);
		assertTrue(printed().contains(", 4.0, 5.0, 6.0]") && printed().contains(", 7.0, 8.0, 9.0]"));
	}

	@Test
	public void enteringTheBuildingAnswers603AndLeavingIt604() throws Exception {
		watch();
		hear(UNLISTED, -50);
		printed.reset();
		hear(B1, -60);
		assertTrue(waitFor("{\"code\":\"603\",\"msg\":\"B1001\"}"));
		hear(UNLISTED, -52);
		assertTrue(waitFor("{\"code\":\"604\",\"msg\":\"B1001\"}"));
	}

	/** Lets time pass until the engine's state is the one given; false after five seconds. */
	boolean engineIn(int state) throws InterruptedException {
		for (int i = 0; i < 100 && LocalizationHandler.currentState != state; i++)
			device.waitMs(50);
		return LocalizationHandler.currentState == state;
	}

	@Test
	public void aStoppedEngineResumesAndShutsDown() throws Exception {
		watch();
		LocalizationHandler.stopEngine();
		assertTrue(engineIn(LocalizationHandler.STATE_STOPPED));
		LocationManager.getInstance().resumeEvaluator();
		assertTrue(engineIn(LocalizationHandler.STATE_RUNNING));
		assertTrue(ShadowLocationEvaluator.running);
		LocalizationHandler.stopEngine();
		LocalizationHandler.sendShutdown();
		assertTrue(engineIn(LocalizationHandler.STATE_SHUTDOWN));
		assertNull(ShadowLocationEvaluator.launched);
	}

	@Test
	public void releaseDropsAQueuedPosition() throws Exception {
		watch();
		assertTrue(waitFor("islocating"));
		LocationManager.getInstance().notifyPosition(new PositionResult());
		LocationManager.getInstance().release();
		device.waitMs(100);
	}

	/** The first result heard with the event, waiting up to five seconds; null if none. */
	PositionResult withEvent(List<PositionResult> results, int event) throws InterruptedException {
		for (int i = 0; i < 100; i++, device.waitMs(50))
			for (PositionResult result : results)
				if (result.sensorEvent == event)
					return result;
		return null;
	}

	@Test
	public void anAppListenerHearsTheBeaconsTheFenceLeftAndTheServicesPositions() throws Exception {
		device.open("indoornavi://open?bdid=B1001");
		assertTrue(waitFor("page load file:///android_asset/LocationSDK.bundle/index.html"));
		final List<PositionResult> results = new CopyOnWriteArrayList<PositionResult>();
		LocationManager engine = LocationManager.getInstance();
		engine.setBdid("B1001");
		engine.start(device.top(), new Handler(Looper.getMainLooper()), new LocationListener() {
			public void onErrorCode(int code) {
			}

			public void onPositionResult(PositionResult result) {
				results.add(result);
			}

			public void onStatusChanged(int status) {
			}
		});
		engine.startLocation();
		hear(UNLISTED, -50);
		hear(B1, -60);
		PositionResult entered = withEvent(results, 4);
		assertEquals(Arrays.asList(12.0, 8.0, 1.0), entered.samples);
		hear(UNLISTED, -51);
		assertEquals("B1001", withEvent(results, 5).geofenceName);
		int published = 0;
		for (PositionResult result : results)
			if ("located".equals(result.message))
				published++;
		assertTrue(published > 1);
		engine.stopLocation();
	}

	@Test
	public void afterASetUpWithoutARequiredModuleStartScansNothing() {
		Context app = RuntimeEnvironment.getApplication();
		SensorController sensors = SensorController.getInstance();
		sensors.setUp(app);
		sensors.start();
		sensors.stopAll();
		SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).removeSensor(manager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
		sensors.setUp(app);
		sensors.start();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}
}
