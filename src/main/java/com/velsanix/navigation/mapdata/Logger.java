/*
 * Writes debug output to the Android log only while debugging is on. Debugging is on when
 * setDebugEnabled turns it on, or when the device serial matches a fixed list that is checked when
 * the class loads. Each call walks the current stack to tag the message with the caller's class,
 * method and line. The depth each helper passes to logAt must therefore match the number of
 * logging frames above the real caller.
 */
package com.velsanix.navigation.mapdata;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug logger; output is enabled on demand or for a fixed set of devices.
 * 
 */
@SuppressLint("NewApi")
public class Logger {
	static boolean debugEnabled;
	static {
		checkDevice();
	}

	static void checkDevice() {
		try {
			// The existing flag is ORed in, so a listed device stays enabled even after
			// setDebugEnabled(false); any failure reading the serial is swallowed.
			debugEnabled = debugEnabled
					|| Build.SERIAL.equals("8f652f70")
					|| Build.SERIAL.equals("4d00f1ee64b26087")
					|| Build.SERIAL.equals("4e56e231")
					|| Build.SERIAL.equals("JTJ4C16224011336");
			Log.e("MapLog.logd", debugEnabled + "," + Build.SERIAL + ","
					+ debugEnabled);
		} catch (Throwable e) {

		}
	}

	public static boolean setDebugEnabled(boolean debugEnabled) {
		Logger.debugEnabled = debugEnabled;
		checkDevice();
		return Logger.debugEnabled;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Output the message with a tag derived from the class name
	 * 
	 * @param className
	 * @param msg
	 */
	static void logPrint(String className, String msg) {
		String TAG = className.indexOf("Locating") >= 0 ? className : "Locating:" + className;
		Log.d(TAG, msg);
	}

	static public void logAt(String msg, int pos) {
		if (!isDebugEnabled()) {
			return;
		}
		// Frame 0 is logAt itself and frame 1 its direct caller; the helpers pass 2 so the frame
		// shown is whoever called them, and logCaller's 3 reaches one frame further up.
		String trace = new Error().getStackTrace()[(pos)].toString();
		String sp = trace.substring(0, trace.lastIndexOf("("));
		String className;
		int m = sp.lastIndexOf("$");
		String methodandLine;
		// With no inner-class marker the package is stripped: for com.x.Foo.bar(Foo.java:10) the
		// tag becomes .Foo.bar and the location becomes .Foo.bar(Foo.java:10).
		if (m < 0) {
			int n = sp.lastIndexOf(".");
			String methodName = sp.substring(n);
			String qualifiedClass = sp.substring(0, n);
			int l = qualifiedClass.lastIndexOf(".");
			methodandLine = trace.replace(qualifiedClass.substring(0, l), "");
			className = qualifiedClass.substring(l) + methodName;
		} else {
			className = sp.substring(m);
			methodandLine = trace.substring(m);
		}
		logPrint(className, msg + "\t(" + methodandLine + ")");
	}

	/**
	 * Output the message to log.
	 * 
	 * @param message
	 */
	static public void log(String message) {
		logAt(message, 2);
	}
	
	public static void logBytes(byte[] buf) {
		if (!isDebugEnabled()) {
			return;
		}
		if(buf == null || buf.length == 0) {
			logAt("buf=" + buf, 2);
			return;
		}
		StringBuilder sb = new StringBuilder();
		// At most the first 1024 bytes are dumped as hex pairs, and the trailing space is trimmed
		// afterwards; the empty case has already returned above.
		for (int i= 0; i < buf.length && i < 1024; i++) {
			sb.append(String.format("%02X ", buf[i] & 0xff));
		}
		sb.setLength(sb.length() - 1);
		logAt("[" + buf.length + "]:" + sb, 2);
	}
	
	static public void logCaller(String message) {
		if (!isDebugEnabled()) {
			return;
		}
		logAt(message, 2);
		logAt("Caller " + message, 3);
	}
	
	public static void logStack() {
		if (!isDebugEnabled()) {
			return;
		}
		new Error().printStackTrace();
	}
	
	/**
	 * Format and output a throwable to log.
	 * 
	 * @param throwable
	 */
	public static void logThrowable(Throwable throwable) {
		if (!isDebugEnabled()) {
			return;
		}
		logAt(throwable.getMessage(), 2);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		logAt(sw.toString(), 2);
	}

}
