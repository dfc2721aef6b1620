package com.velsanix.navigation.location.services.sensors.base;

import android.content.Context;

/**
 * A sensor source that is on by a setting and present when the device has its sensor. The int
 * methods answer 0 on success.
 */
public interface SensorModule {
	boolean isEnabled();

	boolean hasPressureSensor(Context context);

	int init(Context context);

	int start();

	int stop();

	String getName();
}
