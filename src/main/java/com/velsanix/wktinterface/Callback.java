package com.velsanix.wktinterface;

import org.json.JSONObject;

/**
 * The page's callback for one call: whatever is sent here reaches the page's script under the
 * call's callback id.
 */
public class Callback {

	private final CordovaActivity activity;
	private final String callbackId;

	Callback(CordovaActivity activity, String callbackId) {
		this.activity = activity;
		this.callbackId = callbackId;
	}

	public void sendPluginResult(PluginResult result) {
		activity.sendJavascript("wkt.callback(" + JSONObject.quote(callbackId) + ","
				+ (result.status == PluginResult.ResultStatus.OK) + "," + result.message + ","
				+ result.keepCallback + ")");
	}

	public void success(int message) {
		sendPluginResult(new PluginResult(PluginResult.ResultStatus.OK, message));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.ResultStatus.OK, message));
	}

	public void complete() {
		sendPluginResult(new PluginResult(PluginResult.ResultStatus.OK, ""));
	}

	/**
	 * Raises the event on the page, beside any answer to the call.
	 */
	public void notifyEvent(JSONObject event) {
		activity.sendJavascript("wkt.event(" + event + ")");
	}
}
