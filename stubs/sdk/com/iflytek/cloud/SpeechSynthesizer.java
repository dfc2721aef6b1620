/*
 * Stand-in for the speech vendor's SDK (com.iflytek.cloud): the synthesizer, handing the work to
 * Android's own TextToSpeech. pitch and speed run 0 to 100, 50 the normal; stream_type is the
 * audio stream.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

public class SpeechSynthesizer {

	private final TextToSpeech tts;
	private final HashMap<String, String> params = new HashMap<String, String>();
	private SynthesizerListener listener = null;
	private int utterances = 0;

	SpeechSynthesizer(Context context, final InitListener initListener) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(String utteranceId) {
				listener.onSpeakBegin();
				// Progress is reported only once, as 0 with positions 0, when speech starts; the
				// vendor's own synthesizer reports the percent played as speech goes on, and also
				// calls onBufferProgress, which this stub never does.
				listener.onSpeakProgress(0, 0, 0);
			}

			public void onDone(String utteranceId) {
				listener.onCompleted(null);
			}

			public void onError(String utteranceId) {
				listener.onCompleted(new SpeechError("speech failed: " + utteranceId));
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer(context, listener);
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	float scale(String key) {
		return params.containsKey(key) ? Integer.parseInt(params.get(key)) / 50f : 1f;
	}

	/** Answers 0 when the text is queued; the listener then hears of it. */
	public int startSpeaking(String text, SynthesizerListener listener) {
		this.listener = listener;
		tts.setPitch(scale("pitch"));
		tts.setSpeechRate(scale("speed"));
		Bundle bundle = new Bundle();
		if (params.containsKey("stream_type"))
			bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.parseInt(params.get("stream_type")));
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, "utterance" + (++utterances));
	}

	public boolean destroy() {
		tts.shutdown();
		return true;
	}
}
