/*
 * Stand-in for the speech vendor's SDK (com.iflytek.cloud): what SpeechSynthesizer reports of an
 * utterance.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	/** error is null when the text was spoken. */
	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
