package com.velsanix.navigation.location.services.sensors.module;

import android.content.Context;

/**
 * A sensor source that SensorController checks, initialises, starts and stops. The int methods
 * answer 0 on success.
 */
public interface SensorModule {
	boolean isRequired();

	boolean isAvailable(Context context);

	int init(Context context);

	int start();

	int stop();

	String getName();
}
