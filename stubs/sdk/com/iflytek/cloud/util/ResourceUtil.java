/*
 * Stand-in for the speech vendor's SDK (com.iflytek.cloud): where a voice resource lies.
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

	public enum RESOURCE_TYPE {
		assets
	}

	/** The resource's URL: an asset path under file:///android_asset/. */
	public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
		return "file:///android_asset/" + path;
	}
}
