/*
 * Checks the page host. The launcher screen loads the selector page through an android_crypt_asset
 * URL, and the WebViewClient serves the asset for it. Calls from the page reach plugins through
 * the wktHost JavaScript interface, and their answers come back as wkt.callback scripts whose id
 * is the service name plus Device's running call count.
 */
package com.velsanix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.velsanix.stubs.Device;

import org.junit.Test;

import java.io.InputStream;
import java.util.Scanner;

public class PageHostTest extends AppTestCase {

	static String read(InputStream in) {
		// \A matches only at the start of input, so next() returns the whole stream as one token;
		// an empty stream throws NoSuchElementException.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void launcherShowsTheSelectorThroughItsCryptAssetUrl() throws Exception {
		device.open(null);
		WebView webView = Device.webView(device.top());
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("file:///android_crypt_asset/LocationSDK.bundle/building_selector/build.html"
				+ "#platform=android&logLevel=10", url);
		// The WebViewClient must answer the crypt URL with the same text as the plain asset file.
		String page = read(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url).getData());
		assertEquals(read(device.top().getAssets().open("LocationSDK.bundle/building_selector/build.html")), page);
	}

	@Test
	public void pageCallReachesThePluginAndItsAnswerReachesThePage() {
		device.open(null);
		device.call("BuildingBridge", "encode", "[\"level 2\", \"\"]");
		assertEquals("wkt.callback(\"BuildingBridge1\",true,\"bGV2ZWwgMg==\",true)",
				shadowOf(Device.webView(device.top())).getLastEvaluatedJavascript());
	}

	@Test
	public void unknownActionOrServiceAnswersAnError() {
		device.open(null);
		device.call("BuildingBridge", "fly", "[]");
		// A known service with an unknown action and an unknown service both answer false with a
		// message, and the ids show that the call count carries across services.
		assertTrue(printed().contains("wkt.callback(\"BuildingBridge1\",false,\"unknown action BuildingBridge.fly\",false)"));
		device.call("Nowhere", "go", "[]");
		assertTrue(printed().contains("wkt.callback(\"Nowhere2\",false,\"unknown action Nowhere.go\",false)"));
	}
}
