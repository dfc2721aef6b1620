/*
 * Singleton IMU module that checks for accelerometer, magnetic-field and orientation sensors. It
 * registers one listener on all three and forwards each reading's values array to
 * LocalizationHandler.sendSensorFloats, tagged with an id for each type. init must run before
 * start or stop, because it stores the required flag as enabled, the availability result, and the
 * SensorManager those methods use. start and stop return 1 without touching any sensor when the
 * module is disabled or unavailable.
 */
package com.velsanix.navigation.location.services.sensors.imu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.location.services.main.offline.LocalizationHandler;
import com.velsanix.navigation.location.services.sensors.module.SensorModule;

public class IMUManager implements SensorModule {
	public static final String TAG = "IMUManager";

	private static IMUManager instance = null;

	private Sensor accelerometer = null;
	private Sensor orientation = null;
	private Sensor magnetometer = null;
	private Sensor auxSensorOne = null;
	private Sensor auxSensorTwo = null;
	
	private Context context = null;
	/**
	 * Overwritten by init with LocationConfig.imuRequired, so a module that is not required never
	 * starts, even when its sensors exist.
	 */
	private boolean enabled = true;
	/**
	 * Result of isAvailable at init time; start and stop do not check again.
	 */
	private boolean available;
	
	final SensorEventListener listener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// readings are forwarded with the channel id the localization handler expects
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				LocalizationHandler.sendSensorFloats(event.values, 5);
            }
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				LocalizationHandler.sendSensorFloats(event.values, 8);
            }	
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				LocalizationHandler.sendSensorFloats(event.values, 7);
	        }
			if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
				
			}
			return;
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	private SensorManager sensorManager = null;

	public static IMUManager getInstance() {
		if (instance == null) {
			instance = new IMUManager();
		}

		return instance;
	}


	/**
	 * Only drops references. Listeners are removed by stop, which needs sensorManager, so stop has
	 * to run before this.
	 */
	public void releaseSensors() {
		if (this.sensorManager != null) {
			this.sensorManager = null;
		}

		if (this.accelerometer != null) {
			this.accelerometer = null;
		}
		if (this.magnetometer != null) {
			this.magnetometer = null;
		}
		if (this.orientation != null) {
			this.orientation = null;
		}
		if (this.auxSensorOne != null) {
			this.auxSensorOne = null;
		}
		if (this.auxSensorTwo != null) {
			this.auxSensorTwo = null;
		}
	}


	@Override
	public int start() {
		if (!this.enabled || !this.available)
			return 1;

		// Sensors are looked up on each start and kept in fields that stop later passes to
		// unregisterListener, so stop removes what this call registered.
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);


        // The three sensors share one listener, so all their readings arrive through the same
        // onSensorChanged at the rates set in LocationConfig.
        sensorManager.registerListener(listener, accelerometer, LocationConfig.accelerometerRate);
        sensorManager.registerListener(listener, magnetometer, LocationConfig.magnetometerRate);
        sensorManager.registerListener(listener, orientation, LocationConfig.orientationRate);

		return 0;
	}
	
	@Override
	public int stop() {
		if (!this.enabled || !this.available)
			return 1;

		sensorManager.unregisterListener(this.listener, accelerometer);
		sensorManager.unregisterListener(this.listener, magnetometer);
		sensorManager.unregisterListener(this.listener, orientation);
		
		return 0;
	}
	
	@Override
	public boolean isRequired() {
		return LocationConfig.imuRequired;
	}

	@Override
	public boolean isAvailable(Context context) {
		
		boolean hasAccelerometer = false;
		boolean hasMagnetometer = false;
		boolean hasOrientation = false;



        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Sensors are matched by type; one sensor of each of the three types is enough.
        for (Sensor s : sm.getSensorList(Sensor.TYPE_ALL)) {
			if (s.getType() == Sensor.TYPE_ACCELEROMETER)
				hasAccelerometer = true;
			else if (s.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				hasMagnetometer = true;
			else if (s.getType() == Sensor.TYPE_ORIENTATION)
				hasOrientation = true;
		}
		
		// All three types are needed; e.g. a device with an accelerometer and magnetometer but no
		// orientation sensor is reported as unavailable.
		if (!hasAccelerometer || !hasMagnetometer || !hasOrientation)
			return false;

		return true;
	}

	@Override
	public int init(Context context) {

		this.context = context;
		this.enabled = LocationConfig.imuRequired;
		this.available = isAvailable(context);

		// The manager is fetched even when the sensors are unavailable; start and stop then return
		// early without using it.
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);


		if (!this.available)
			return 1;

		return 0;
	}

	@Override
	public String getName() {
		return TAG;
	}
}
