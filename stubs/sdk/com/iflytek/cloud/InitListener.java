/*
 * Stand-in for the speech vendor's SDK (com.iflytek.cloud): the listener of SpeechSynthesizer's
 * set-up.
 */
package com.iflytek.cloud;

public interface InitListener {
	/** code is 0 when the speech engine is ready. */
	void onInit(int code);
}
