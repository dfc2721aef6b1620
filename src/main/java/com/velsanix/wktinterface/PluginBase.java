package com.velsanix.wktinterface;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A plug-in that the pages call by its service name. CordovaActivity creates it on first use,
 * calls initialize once, then execute for each call; onReset when a page loads, onDestroy when the
 * activity goes.
 */
public abstract class PluginBase {

	/** Holds the activity that hosts the plug-ins while it is in front. */
	public static class ActivityHolder {
		static Activity activity = null;

		public static Activity get() {
			return activity;
		}
	}

	public void initialize(PluginContext context, PluginParams params) {
	}

	/**
	 * Answering false tells the page that the action is unknown.
	 */
	public abstract boolean execute(String action, JSONArray args, Callback callback)
			throws JSONException;

	public void onReset() {
	}

	public void onDestroy() {
	}
}
