/*
 * Declares three int-returning calls: a status query, start with a Context and Handler, and stop.
 */
package com.velsanix.navigation.location.common;

import android.content.Context;
import android.os.Handler;

public interface LocationLifecycle {
	public int getStatus();

	public int start(Context context, Handler handler);

	public int stop();
}
