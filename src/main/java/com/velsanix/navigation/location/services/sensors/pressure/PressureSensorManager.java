/*
 * Forwards barometer readings from the device's pressure sensor to LocalizationHandler as
 * MSG_PUT_BAROMETER messages, acting as one SensorModule. init stores the context. It also checks
 * both the LocationConfig.ENABLE_PRESSURE switch and whether any listed sensor reports
 * TYPE_PRESSURE. start then registers the shared sensorListener at LocationConfig.PRESSURE_RATE,
 * and stop unregisters it. The int results use 0 for done and 1 for skipped. The flags and context
 * set by init live on the instance, so start and stop must be called on that same instance, the
 * one getInstance hands out.
 */
package com.velsanix.navigation.location.services.sensors.pressure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.location.services.main.offline.LocalizationHandler;
import com.velsanix.navigation.location.services.sensors.base.SensorModule;

import java.util.List;

@SuppressLint("NewApi")
public class PressureSensorManager implements SensorModule {

	private static PressureSensorManager instance = null;
	
	
	private Context context = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PressureSensorManager getInstance() {
		if (null == instance)
			instance = new PressureSensorManager();
		return instance;
	}
	
	/**
	 * Only drops the SensorManager reference; after this, stop returns 1 until init or start
	 * fetches the service again.
	 */
	public void release() {
		if (null != sensorManager) {
			sensorManager = null;
		}
	}
	
	@Override
	public boolean isEnabled() {
		return LocationConfig.ENABLE_PRESSURE;
	}


	@Override
	public boolean hasPressureSensor(Context context) {
		SensorManager localSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = localSensorManager.getSensorList(Sensor.TYPE_ALL);
		boolean found = false;
		for (int j = 0; j < sensorList.size(); j++) {
			if (Sensor.TYPE_PRESSURE == sensorList.get(j).getType()) {
				found = true;
				break;
			}
		}
		return found;
	}

	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// The raw values array is forwarded as a barometer message, so the receiver can tell it
			// apart from other sensors' floats.
			if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
				LocalizationHandler.sendSensorFloats(event.values,
						LocalizationHandler.MSG_PUT_BAROMETER);
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private SensorManager sensorManager = null;
	private boolean sensorEnabled = false, sensorAvailable = false;
	/**
	 * Returns 1 and leaves sensorManager unset when the sensor is switched off or no pressure sensor
	 * exists; start() reuses both flags, so init must run first.
	 */
	@Override
	public int init(Context inContext) {
		context = inContext;
		sensorEnabled = LocationConfig.ENABLE_PRESSURE;
		sensorAvailable = hasPressureSensor(inContext);
		if (!sensorEnabled || !sensorAvailable) {
			return 1;
		}
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return 0;
	}

	@Override
	public int start() {
		// Both flags start false, so start returns 1 until a successful init has run.
		if (!sensorEnabled || !sensorAvailable)
			return 1;

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		// The default pressure sensor is requested only after init's scan has found that one
		// exists.
		Sensor pressureSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PRESSURE);
		sensorManager.registerListener(sensorListener, pressureSensor,
				LocationConfig.PRESSURE_RATE);

		return 0;
	}

	@Override
	public int stop() {
		// Returns 1 when no SensorManager is held, as after a refused init or after release.
		if (null != sensorManager) {
			sensorManager.unregisterListener(sensorListener);
		} else 
			return 1;
		
		return 0;
	}

	@Override
	public String getName() {
		return "PressureManager";
	}
}
