/*
 * Stand-in for the speech vendor's SDK (com.iflytek.cloud), which no registry serves: only what
 * TtsPlugin calls. Speech goes to Android's own TextToSpeech; see SpeechSynthesizer.
 */
package com.iflytek.cloud;

import android.content.Context;

/**
 * The SDK's set-up. It keeps the parameters it is given ("appid=...,engine_mode=..."); nothing
 * checks the appid.
 */
public class SpeechUtility {
	final String params;

	SpeechUtility(String params) {
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility(params);
	}
}
