package com.velsanix.wktinterface;

import android.app.Activity;

/**
 * What a plug-in is given at initialize: the activity that hosts it.
 */
public interface PluginContext {
	Activity getActivity();
}
