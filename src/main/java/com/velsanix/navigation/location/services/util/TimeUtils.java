package com.velsanix.navigation.location.services.util;

public class TimeUtils {

	/** Milliseconds since the epoch. */
	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
