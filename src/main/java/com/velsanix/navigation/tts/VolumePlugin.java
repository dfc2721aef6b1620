/*
 * Handles a single bridge action, "setSystemVolume", which sets the music stream volume from a
 * fraction of its maximum and then completes the callback. Any other action returns false without
 * touching the callback.
 */
package com.velsanix.navigation.tts;

import android.content.Context;
import android.media.AudioManager;

import com.velsanix.wktinterface.Callback;
import com.velsanix.wktinterface.PluginBase;

import org.json.JSONArray;
import org.json.JSONException;

public class VolumePlugin extends PluginBase {

	@Override
	public boolean execute(String action, JSONArray args, Callback callback)
			throws JSONException {
		boolean ret = false;

		if (action.equals("setSystemVolume")) {
			double volume = args.getDouble( 0);
			
			setVolume(volume);

			callback.complete( );

			ret = true;
		}
		return ret;
	}

	/**
	 * For example, 0.5 on a stream whose maximum is 15 gives 7.5, which the cast truncates to 7.
	 */
	public void setVolume(double volume) {
		AudioManager mAudioManager = (AudioManager) ActivityHolder.get()
				.getSystemService(Context.AUDIO_SERVICE);

		// volume is a fraction of the maximum stream volume
		int current = (int) (mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

	}

}
