/*
 * Stand-in for the Android device and system that host the app, under Robolectric: it starts the
 * activities and services that the app asks for from their intents, hands results back, and plays
 * the device's Bluetooth LE, sensors and speech engine, and other apps with a launcher screen. It
 * prints what the app does: pages loaded and the answers and events they receive, activities and
 * services started and finished, other apps' activities started, toasts, the text the speech engine
 * is handed and the location engine's input.
 */
package com.velsanix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drarodor.cloud2.common.HexUtils;
import com.velsanix.wktinterface.CordovaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Device {
	public static final int[] SENSORS = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_ORIENTATION, Sensor.TYPE_PRESSURE };

	final PrintStream out;
	final Application app = RuntimeEnvironment.getApplication();
	/** The back stack, top last, and the request code each was started with. */
	final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	final List<Integer> requestCodes = new ArrayList<Integer>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	int logsSeen = 0;
	int toastsSeen = 0;
	int calls = 0;
	TextToSpeech speech = null;
	int spokenSeen = 0;

	/** Bluetooth LE on, and an accelerometer, magnetic, orientation and pressure sensor. */
	public Device(PrintStream out) {
		this.out = out;
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		for (int type : SENSORS)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		logsSeen = ShadowLog.getLogs().size();
	}

	public Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/** The app as the launcher starts it, or a VIEW of the URI by the activity whose filter takes it. */
	public void open(String uri) {
		Intent intent = uri == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(intent, 0);
		if (handlers.isEmpty()) {
			out.println("nothing handles " + describe(intent));
			return;
		}
		// Takes the first matching activity, whereas Android shows a chooser when several match
		// and none is the default.
		ActivityInfo handler = handlers.get(0).activityInfo;
		launch(intent.setClassName(handler.packageName, handler.name), -1);
		settle();
	}

	/** Another app on the phone, with a launcher screen. */
	public void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(info);
		ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
		packages.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(launcher, filter);
	}

	/** A call from the page shown, through its JavaScript interface. */
	public void call(String service, String action, String json) {
		out.println("page calls " + service + "." + action + " " + json);
		CordovaActivity.PageBridge bridge = (CordovaActivity.PageBridge) shadowOf(webView(top()))
				.getJavascriptInterface("wktHost");
		// Runs exec on the calling thread, whereas Android runs a page's JavaScript interface
		// calls on a background thread of the WebView.
		bridge.exec(service, action, json, service + (++calls));
		settle();
	}

	public static WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The Bluetooth device reports an LE scan record to each running scan. */
	public void beacon(String hex, int rssi) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Every report comes from this one fixed address, whereas Android passes the address of
		// whichever device was seen.
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks())
			scan.onLeScan(device, rssi, HexUtils.fromHexString(hex));
		settle();
	}

	/** A sensor of the type reports a reading to its listeners. */
	public void sensor(int type, float x, float y, float z) {
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(new float[] { x, y, z })
				.setTimestamp(System.nanoTime()).build());
		settle();
	}

	/** The speech engine goes through what it has queued: it starts and finishes the utterance. */
	public void spoken() {
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	/** The back key on the screen shown. */
	public void back() {
		top().onBackPressed();
		settle();
	}

	/** Time passes, in step with the clock, and the loopers run. */
	public void waitMs(long ms) throws InterruptedException {
		// Time passes in 10 ms steps, so an amount that is not a multiple of 10 rounds up: 25
		// waits 30 ms.
		for (long waited = 0; waited < ms; waited += 10) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			settle();
		}
	}

	void launch(Intent intent, int requestCode) {
		out.println("start " + intent.getComponent().getShortClassName() + " " + describe(intent)
				+ (requestCode >= 0 ? " for result " + requestCode : ""));
		if (top() != null)
			screens.get(screens.size() - 1).pause();
		try {
			screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		requestCodes.add(requestCode);
	}

	static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null)
			sb.append(" ").append(intent.getData());
		if (intent.getExtras() != null)
			for (String key : intent.getExtras().keySet())
				sb.append(" ").append(key).append("=").append(intent.getExtras().get(key));
		return sb.toString();
	}

	/** The top screen has finished: its result goes to the one below, which comes back. */
	void finishTop() {
		ActivityController<? extends Activity> controller = screens.remove(screens.size() - 1);
		int requestCode = requestCodes.remove(requestCodes.size() - 1);
		ShadowActivity finished = shadowOf(controller.get());
		out.println("finish " + controller.get().getLocalClassName() + " result " + finished.getResultCode());
		controller.pause().stop().destroy();
		if (top() == null)
			return;
		if (requestCode >= 0)
			shadowOf(top()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
		if (!top().isFinishing())
			screens.get(screens.size() - 1).resume();
	}

	/**
	 * Does what Android does after the app acts: starts the activities and services that it asked
	 * for, stops services, finishes screens, brings up the speech engine; and prints what happened.
	 */
	public void settle() {
		boolean busy = true;
		while (busy) {
			busy = false;
			printNews();
			ShadowActivity.IntentForResult started = top() == null ? null
					: shadowOf(top()).getNextStartedActivityForResult();
			if (started != null) {
				busy = true;
				ComponentName target = started.intent.getComponent();
				if (target != null && target.getPackageName().equals(app.getPackageName()))
					launch(started.intent, started.requestCode);
				else
					out.println("start " + (target == null ? "" : target.flattenToShortString() + " ")
							+ describe(started.intent));
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				busy = true;
				startService(service);
			}
			service = shadowOf(app).getNextStoppedService();
			if (service != null) {
				busy = true;
				ServiceController<? extends Service> controller = services.remove(service.getComponent().getClassName());
				out.println("stop service " + service.getComponent().getShortClassName());
				if (controller != null)
					controller.destroy();
			}
			if (top() != null && top().isFinishing()) {
				busy = true;
				finishTop();
			}
			for (; speech != null && spokenSeen < shadowOf(speech).getSpokenTextList().size(); spokenSeen++)
				out.println("speech " + shadowOf(speech).getSpokenTextList().get(spokenSeen));
			TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (last != null && last != speech) {
				speech = last;
				spokenSeen = 0;
				// Each new engine is told at once that it initialised with SUCCESS, whereas
				// Android calls onInit later, once the engine has bound, and may report ERROR.
				shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
		}
	}

	void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		out.println("start service " + intent.getComponent().getShortClassName());
		if (!services.containsKey(name)) {
			try {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Every start passes flags 0 and start id 1, whereas Android gives each start request a
		// new, rising start id.
		services.get(name).startCommand(0, 1);
	}

	/** Prints the pages' news, the location engine's input and the toasts since last time. */
	void printNews() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsSeen < logs.size(); logsSeen++) {
			ShadowLog.LogItem item = logs.get(logsSeen);
			if (item.tag.equals("CordovaActivity"))
				out.println("page " + item.msg);
			else if (item.tag.equals(ShadowLocationEvaluator.TAG))
				out.println("engine " + item.msg);
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
	}
}
