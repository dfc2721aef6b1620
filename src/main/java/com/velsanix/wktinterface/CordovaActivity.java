package com.velsanix.wktinterface;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An activity that shows its pages in a WebView and answers their calls with plug-ins. The page's
 * script calls wktHost.exec(service, action, argumentsJson, callbackId); answers come back to it
 * through wkt.callback and wkt.event (assets/LocationSDK.bundle/bridge.js).
 */
public class CordovaActivity extends Activity implements PluginContext {
	static final String TAG = "CordovaActivity";
	static final String CRYPT_ASSET_PATH = "/android_crypt_asset/";

	/** The services the pages may call, and the plug-in class that answers each. */
	static final Map<String, String> SERVICES = new HashMap<String, String>();
	static {
		SERVICES.put("LocationBridge", "com.velsanix.navigation.bridge.location.LocationBridge");
		SERVICES.put("BuildingBridge", "com.velsanix.navigation.bridge.building.BuildingBridge");
		SERVICES.put("TtsPlugin", "com.velsanix.navigation.tts.TtsPlugin");
		SERVICES.put("VolumePlugin", "com.velsanix.navigation.tts.VolumePlugin");
	}

	protected WebView webView;
	final Map<String, PluginBase> plugins = new HashMap<String, PluginBase>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginBase.ActivityHolder.activity = this;
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new AssetClient());
		webView.addJavascriptInterface(new PageBridge(), "wktHost");
		setContentView(webView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginBase.ActivityHolder.activity = this;
	}

	@Override
	protected void onDestroy() {
		for (PluginBase plugin : plugins.values())
			plugin.onDestroy();
		super.onDestroy();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Loads a page; the plug-ins are reset first.
	 */
	public void loadUrl(String url) {
		for (PluginBase plugin : plugins.values())
			plugin.onReset();
		Log.d(TAG, "load " + url);
		webView.loadUrl(url);
	}

	void sendJavascript(final String script) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, script);
				webView.evaluateJavascript(script, null);
			}
		});
	}

	/**
	 * Creates the service's plug-in on first use; null for a service that is not listed.
	 */
	PluginBase getPlugin(String service) {
		PluginBase plugin = plugins.get(service);
		if (plugin == null && SERVICES.containsKey(service)) {
			try {
				plugin = (PluginBase) Class.forName(SERVICES.get(service)).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			plugins.put(service, plugin);
			plugin.initialize(this, new PluginParams());
		}
		return plugin;
	}

	void exec(String service, String action, String args, String callbackId) {
		Callback callback = new Callback(this, callbackId);
		try {
			PluginBase plugin = getPlugin(service);
			if (plugin == null || !plugin.execute(action, new JSONArray(args), callback))
				callback.sendPluginResult(new PluginResult(PluginResult.ResultStatus.ERROR,
						"unknown action " + service + "." + action));
		} catch (JSONException e) {
			callback.sendPluginResult(new PluginResult(PluginResult.ResultStatus.ERROR, e.toString()));
		}
	}

	/**
	 * The page's way in. Calls arrive on the WebView's thread and run on the main thread.
	 */
	public class PageBridge {
		@JavascriptInterface
		public void exec(final String service, final String action, final String args,
				final String callbackId) {
			runOnUiThread(new Runnable() {
				public void run() {
					CordovaActivity.this.exec(service, action, args, callbackId);
				}
			});
		}
	}

	/**
	 * Answers file:///android_crypt_asset/ URLs with the file at the same path under the assets,
	 * which the app ships plain.
	 */
	class AssetClient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			String path = Uri.parse(url).getPath();
			if (!url.startsWith("file://") || path == null || !path.startsWith(CRYPT_ASSET_PATH))
				return null;
			path = path.substring(CRYPT_ASSET_PATH.length());
			try {
				return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), "UTF-8",
						getAssets().open(path));
			} catch (IOException e) {
				Log.e(TAG, "no asset " + path);
				return null;
			}
		}
	}
}
