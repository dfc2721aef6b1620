/*
 * Stand-in for the speech vendor's SDK (com.iflytek.cloud): a failed utterance.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
