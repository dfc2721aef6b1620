/*
 * Dispatches string actions from a JSON bridge to a cloud speech synthesizer and to the music
 * stream volume. "init" loads the app id and package details from the manifest, creates and
 * configures the synthesizer, and reports the current volume as a percentage. "speak" and "cancel"
 * rely on the synthesizer that "init" creates. Each execute call replaces the stored callback, and
 * the synthesis listener reports "end" on that callback when speech completes. The static silenced
 * flag, set by "silence", makes the listener force the stream to zero while speech plays.
 */
package com.velsanix.navigation.tts;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.velsanix.wktinterface.Callback;
import com.velsanix.wktinterface.PluginBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtsPlugin extends PluginBase {

	SpeechSynthesizer synthesizer = null;
	private Callback callback = null;

	String appId = "";
	String indoorNaviKey = "";
	String versionName = "";
	String packageName = "";
	String appName = "";
	/**
	 * Static, so it is shared by every instance of the plugin.
	 */
	static private boolean silenced = false;

	@Override
	public boolean execute(String action, JSONArray args, Callback callback)
			throws JSONException {
		boolean ret = false;
		
		Log.e("speak", "speak execute action:" + action);

		// Later events go to the most recent caller: a "getSystemVolume" sent during speech also
		// receives the "end" event.
		this.callback = callback;

		if (action.equals("init")) {
			ensureConfig();
			initSynthesizer(args.getJSONObject(0));
			ret = true;
		} else if (action.equals("speak")) {
			JSONObject req = args.getJSONObject(0);

			String text = req.getString("text");
			// synthesizer stays null until "init" has run.
			synthesizer.startSpeaking(text, synthesizerListener);
			ret = true;
		} else if (action.equals("cancel")) {
			// Destroys the whole synthesizer rather than stopping one utterance; only
			// initSynthesizer creates a new one.
			synthesizer.destroy();
			ret = true;
		} else if (action.equals("silence")) {
			setSilence(args.getJSONObject(0));
			ret = true;
		} else if( action.equals("setSystemVolume")) {
			
			// Takes a percentage from 0 to 100, whereas VolumePlugin takes a fraction from 0 to 1.
			setSystemVolume(args.getDouble( 0));
			ret = true;
		} else if( action.equals("getSystemVolume")) {
			
			callback.success(getSystemVolume());
			ret = true;
		}
		return ret;
	}

	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
		}

	};

	private SynthesizerListener synthesizerListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// keep the stream muted while silenced
			if(silenced )
				setSystemVolume(0);
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			Log.e("speak", "speak execute onCompleted error=" + (error == null ? null : error.getMessage()));
			sendResult( callback, "end");
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

	};

	/**
	 * appId must already be filled, which "init" does through ensureConfig, because it goes into
	 * the utility's "appid=...,engine_mode=auto" setup string.
	 */
	public void initSynthesizer(JSONObject options) {
		Activity act = ActivityHolder.get();
		SpeechUtility.createUtility(act, "appid=" + appId + ",engine_mode=auto");

		// 得到SpeechSynthesizer实例，传入上下文语境和初始化监听器
		synthesizer = SpeechSynthesizer.createSynthesizer(act, initListener);

		// 设置合成引擎，可设置"cloud"或"local"。其中"cloud"为在线，"local"为本地 "cloud"
		synthesizer.setParameter("engine_type", "cloud");

		// 设置合成发音人。发音人对应在线合成支持的发音人
		String voiceName = "xiaoyan";

		String pitch = "50";
		String speed = "50";
		String requestFocus = "true";

		try {
			voiceName = options.getString("VOICE_NAME");
			speed = options.getString("SPEED");
			pitch =  options.getString("PITCH");
			requestFocus = options.getString("KEY_REQUEST_FOCUS");
		} catch (JSONException e) {
			// the first missing option and all after it keep their defaults
		}

		synthesizer.setParameter("voice_name",
				voiceName);

		// 合成音调 参数为0-100的数字。
		synthesizer.setParameter("pitch", pitch);
		// 合成语速 参数为0-100的数字。
		synthesizer.setParameter("speed", speed);

		// 设置播放器音频流类型。
		synthesizer.setParameter("stream_type", String.valueOf(AudioManager.STREAM_MUSIC));
		synthesizer.setParameter("request_audio_focus",
				requestFocus);

		// The current volume is reported as the success result of "init".
		int volume = getSystemVolume();
		callback.success( volume);
	}

	private String buildResourcePaths(Context context) {
		StringBuffer tempBuffer = new StringBuffer();

		tempBuffer.append(ResourceUtil.generateResourcePath(context,
				ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));
		tempBuffer.append(";");

		tempBuffer.append(ResourceUtil.generateResourcePath(context,
				ResourceUtil.RESOURCE_TYPE.assets, "tts/xiaoyan.jet"));
		return tempBuffer.toString();
	}

	/**
	 * Sends the same {"type": type} object both as the success result and as an event.
	 */
	private void sendResult(Callback target, String type) {

		JSONObject event = new JSONObject();
		try {
			event.put("type", type);
		} catch (JSONException e) {
		}

		target.success(event);
		target.notifyEvent( event);

	}

	/**
	 * A "silence" of true mutes the stream. A false value restores "systemVolume" as a raw stream
	 * index, for example 7 on a stream whose maximum is 15, and not as a percentage. If a key is
	 * missing, the error is logged and the flag is left as it was.
	 */
	public void setSilence(JSONObject options)
	{
		AudioManager mAudioManager = (AudioManager) ActivityHolder.get().getSystemService(Context.AUDIO_SERVICE);
		try {
			if( options.getBoolean( "silence"))
			{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				silenced = true;
			}
			else
			{
				mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, options.getInt( "systemVolume"), 0);
				silenced = false;
			}
		} catch (JSONException e) {
			Log.e("speak", "silence err");
			e.printStackTrace();
		}
	}
	public void setSystemVolume(double volume)
	{
		AudioManager mAudioManager = (AudioManager) ActivityHolder.get().getSystemService(Context.AUDIO_SERVICE);
		// volume is a percentage of the maximum stream volume
		int current = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (volume / 100.0f));
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

	}
	public int getSystemVolume() {

		AudioManager mAudioManager = (AudioManager) ActivityHolder.get().getSystemService(Context.AUDIO_SERVICE);

		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// For example, 7 of a maximum of 15 gives 46.67, which truncates to 46.
		int volume = (int) ((current / (float) max) * 100);
		return volume;
	}

	public String getVoiceSdkKey() {
		String msg = "";
		Context context = ActivityHolder.get();
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the manifest has no meta-data, metaData is null and the catch returns "". If the
			// key is absent, getString returns null.
			msg = applicationInfo.metaData.getString("VOICE_SDK_KEY");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	public String getIndoorNaviKey() {
		String msg = "";
		Context context = ActivityHolder.get();
		try {

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			msg = applicationInfo.metaData.getString("INDOOR_NAVI_SDK_KEY");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	public String getVersionName() {
		String msg = "";
		Context context = ActivityHolder.get();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context
					.getApplicationContext().getPackageName(), 0);
			msg = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return msg;
	}

	public String getPackageName() {
		String msg = "";
		Context context = ActivityHolder.get();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context
					.getApplicationContext().getPackageName(), 0);
			msg = info.packageName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return msg;
	}

	public String getAppName() {
		String msg = "";
		Context context = ActivityHolder.get();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context
					.getApplicationContext().getPackageName(), 0);
			// The label is loaded from the application info through the package manager.
			msg = info.applicationInfo.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Fills only fields that are still null or empty, so each value is fetched once and kept
	 * across later "init" calls. A lookup that yields "" or null is retried on the next call.
	 */
	public void ensureConfig() {
		if (appId == null || appId.length() < 1)
			appId = getVoiceSdkKey();

		if (indoorNaviKey == null || indoorNaviKey.length() < 1)
			indoorNaviKey = getIndoorNaviKey();

		if (versionName == null || versionName.length() < 1)
			versionName = getVersionName();

		if (packageName == null || packageName.length() < 1)
			packageName = getPackageName();

		if (appName == null || appName.length() < 1)
			appName = getAppName();

		Log.e("speak", "ver=" + versionName +",pkg=" + packageName + ",appname=" + appName);
	}
}
