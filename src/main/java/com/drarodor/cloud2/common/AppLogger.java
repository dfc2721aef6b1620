package com.drarodor.cloud2.common;

import android.util.Log;

public class AppLogger {
	static final String TAG = "cloud2";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
