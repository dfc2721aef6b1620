package com.velsanix.wktinterface;

import org.json.JSONObject;

/**
 * An answer for the page: a status and a message, held as the JSON text that the page's script
 * receives.
 */
public class PluginResult {

	public enum ResultStatus {
		OK,
		ERROR
	}

	final ResultStatus status;
	final String message;
	boolean keepCallback = false;

	public PluginResult(ResultStatus status, int message) {
		this.status = status;
		this.message = String.valueOf(message);
	}

	public PluginResult(ResultStatus status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public PluginResult(ResultStatus status, JSONObject message) {
		this.status = status;
		this.message = message.toString();
	}

	/**
	 * A kept callback stays registered on the page, so the plug-in can answer it again.
	 */
	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}
}
