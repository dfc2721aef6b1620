/*
 * Checks TtsPlugin and VolumePlugin through page calls on the launcher screen, against
 * Robolectric's TextToSpeech and AudioManager. Each test starts with the music stream at raw
 * volume 9. The plugins take and report volume in percent, and the tests' numbers fit a maximum of
 * 15: 9 of 15 is 60%, 40% of 15 is 6, and 0.2 of 15 is 3.
 */
package com.velsanix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

public class SpeechTest extends AppTestCase {
	static final String OPTIONS = "[{\"VOICE_NAME\":\"xiaoyan\",\"SPEED\":\"60\",\"PITCH\":\"40\",\"KEY_REQUEST_FOCUS\":\"true\"}]";
	AudioManager audio;

	@Before
	public void openSelector() {
		audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		device.open(null);
	}

	int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void initAnswersTheVolumeInPercent() {
		device.call("TtsPlugin", "init", OPTIONS);
		assertTrue(printed().contains("wkt.callback(\"TtsPlugin1\",true,60,false)"));
	}

	@Test
	public void speakHandsTheTextToTheEngineAndTheEndEventComesWhenItIsSpoken() {
		device.call("TtsPlugin", "init", OPTIONS);
		// The text reaches the engine at once, but the end callback, under speak's own id, and the
		// end event only follow device.spoken, which runs the main looper.
		device.call("TtsPlugin", "speak", "[{\"text\":\"Lifts ahead\"}]");
		assertEquals("Lifts ahead", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		device.spoken();
		assertTrue(printed().contains("wkt.callback(\"TtsPlugin2\",true,{\"type\":\"end\"},false)"));
		assertTrue(printed().contains("wkt.event({\"type\":\"end\"})"));
	}

	@Test
	public void cancelShutsTheEngineDown() {
		device.call("TtsPlugin", "init", OPTIONS);
		device.call("TtsPlugin", "cancel", "[]");
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void silenceMutesMusicEvenWhileSpeakingUntilARawVolumeUnmutesIt() {
		device.call("TtsPlugin", "init", OPTIONS);
		device.call("TtsPlugin", "silence", "[{\"silence\":true}]");
		// Silence sets music to 0 and holds it there: neither a percent volume set while silent
		// nor a finished utterance lifts it.
		assertEquals(0, volume());
		device.call("TtsPlugin", "setSystemVolume", "[50]");
		device.call("TtsPlugin", "speak", "[{\"text\":\"Exit left\"}]");
		device.spoken();
		assertEquals(0, volume());
		// Leaving silence with systemVolume 11 sets the raw value 11, not a percent.
		device.call("TtsPlugin", "silence", "[{\"silence\":false,\"systemVolume\":11}]");
		device.call("TtsPlugin", "speak", "[{\"text\":\"Exit right\"}]");
		device.spoken();
		assertEquals(11, volume());
	}

	@Test
	public void systemVolumeIsSetAndReadInPercent() {
		device.call("TtsPlugin", "setSystemVolume", "[40]");
		assertEquals(6, volume());
		// getSystemVolume is call 2, hence TtsPlugin2, and it reads 6 of 15 back as 40.
		device.call("TtsPlugin", "getSystemVolume", "[]");
		assertTrue(printed().contains("wkt.callback(\"TtsPlugin2\",true,40,false)"));
	}

	@Test
	public void volumePluginSetsAFractionAndCompletes() {
		// A fraction here, not a percent: 0.2 of 15 is 3, and the plugin answers with an empty
		// string.
		device.call("VolumePlugin", "setSystemVolume", "[0.2]");
		assertEquals(3, volume());
		assertTrue(printed().contains("wkt.callback(\"VolumePlugin1\",true,\"\",false)"));
	}
}
