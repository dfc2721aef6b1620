package com.velsanix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.velsanix.navigation.navi.BuildListActivity;
import com.velsanix.navigation.navi.LocationSdkManager;
import com.velsanix.navigation.navi.NaviActivity;
import com.velsanix.stubs.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTestCase {
	static final String MAIN = "file:///android_asset/LocationSDK.bundle/index.html#platform=android";
	/**
	 * The selector page, loaded by the launcher screen and also when a link has no usable bdid.
	 */
	static final String SELECTOR = "file:///android_crypt_asset/LocationSDK.bundle/building_selector/build.html#platform=android&logLevel=10";

	String url() {
		return shadowOf(Device.webView(device.top())).getLastLoadedUrl();
	}

	/** Opens the deep link and waits for the page it names. */
	String openPage(String query) throws InterruptedException {
		// Clears the output so each link's assertions see only its own requests and pages; the
		// awaited text is only the start of the URL, so any main-page load ends the wait.
		printed.reset();
		device.open("indoornavi://open?" + query);
		assertTrue(waitFor("page load " + MAIN));
		return url();
	}

	@Test
	public void viewIntentAppliesItsSettingsGetsTheMapAndOpensThePageItNames() throws Exception {
		// The expected URL shows how settings are normalised: simulate=TRUE becomes true, auto=yes
		// becomes false, ipMode is left out, and deviceId, logLevel and an empty mainContentID are
		// added.
		String url = openPage("bdid=B1001&wbrs=true&simulate=TRUE&auto=yes&token=t0k&depend=false&ipMode=1");
		assertTrue(printed().contains("GET /map/download/B1001"));
		assertEquals(MAIN + "&bdid=B1001&page=MainPage&deviceId=unknown&simulate=true&wbrs=true&depend=false"
				+ "&auto=false&token=t0k&logLevel=0&mainContentID=", url);
		// Device prints this when the app starts one of its own screens for result with request
		// code 1030.
		assertTrue(printed().contains("for result 1030"));
		// A NavigationPage target ends the URL; in the next link targetID=undefined is passed over
		// and tgid's T9 is used instead.
		assertTrue(openPage("bdid=B1001&page=NavigationPage&targetID=T7&app=com.other")
				.contains("&page=NavigationPage&") && url().endsWith("&targetID=T7"));
		assertTrue(openPage("bdid=B1001&page=MapPage&targetID=undefined&tgid=T9&ipMode=0").contains("&page=MapPage&")
				&& url().endsWith("&targetID=T9"));
	}

	@Test
	public void buildingWithNoMapAnywhereToastsNoValue() throws Exception {
		// B404 exists neither on the server nor on the device, so a toast is shown instead of a
		// screen, and its text is compared exactly as it stands.
		device.open("indoornavi://open?bdid=B404");
		assertTrue(waitFor("toast "));
		assertEquals("\ufffd\ufffd\u7248\ufffd\ufffd\ufffd\ufffd\ufffd\u675e\u85c9\u3051\u7490\ufffd",
				ShadowToast.getTextOfLatestToast());
		// Had NaviActivity been started or finished, Device would have printed its name.
		assertFalse(printed().contains("NaviActivity"));
	}

	@Test
	public void viewIntentWithoutAUsableBdidShowsTheSelector() {
		// bdid=undefined counts as no bdid, so the link ends on the selector, at the same URL the
		// launcher loads.
		device.open("indoornavi://open?bdid=undefined&page=MapPage");
		assertEquals(SELECTOR, url());
	}

	Activity navi(Bundle tag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("tag", tag);
		// setup() takes the activity through create, start and resume, so its page URL has been
		// loaded when this returns.
		return Robolectric.buildActivity(NaviActivity.class, intent).setup().get();
	}

	/**
	 * Pairs run key then value, so an odd count throws ArrayIndexOutOfBoundsException on the last
	 * key.
	 */
	static Bundle tag(String... pairs) {
		Bundle tag = new Bundle();
		for (int i = 0; i < pairs.length; i += 2)
			tag.putString(pairs[i], pairs[i + 1]);
		return tag;
	}

	String naviUrl(Bundle tag) {
		return shadowOf(Device.webView(navi(tag))).getLastLoadedUrl();
	}

	@Test
	public void naviActivityBuildsEachPagesUrlFromItsTag() {
		// Values are URL-encoded: 'B 1' gives B%201, 's&cret' gives s%26cret and '{}' gives
		// %7B%7D.
		String base = MAIN + "&bdid=B%201&page=";
		assertEquals(base + "MainPage&deviceId=unknown&token=s%26cret&logLevel=0&mainContentID=c1",
				naviUrl(tag("showPage", "MainPage", "bdid", "B 1", "token", "s&cret", "mainContentID", "c1")));
		// No WebViewDemo log line may hold the token, even in part.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebViewDemo"))
			assertFalse(item.msg, item.msg.contains("cret"));
		assertEquals(base + "SearchPage&deviceId=unknown&logLevel=0&keyword=lift",
				naviUrl(tag("showPage", "SearchPage", "bdid", "B 1", "keyword", "lift")));
		// logLevel is 0 unless the tag gives one, as 3 here; page keys such as targetID and
		// curFloor follow it.
		assertEquals(base + "MapPage&deviceId=unknown&logLevel=3&targetID=T1&curFloor=2",
				naviUrl(tag("showPage", "MapPage", "bdid", "B 1", "logLevel", "3", "targetID", "T1", "curFloor", "2")));
		Bundle navigation = tag("showPage", "NavigationPage", "bdid", "B 1", "targetID", "T2");
		// A double extra is appended in Java's decimal form, 116.3.
		navigation.putDouble("targetLon", 116.3);
		assertEquals(base + "NavigationPage&deviceId=unknown&logLevel=0&targetID=T2&targetLon=116.3", naviUrl(navigation));
		assertEquals(base + "RoutePage&deviceId=unknown&logLevel=0&targetFloorId=F3",
				naviUrl(tag("showPage", "RoutePage", "bdid", "B 1", "targetFloorId", "F3")));
		try {
			assertEquals(base + "MsgPage&deviceId=unknown&logLevel=0&title=Hi&content=Open&json=%7B%7D",
					naviUrl(tag("showPage", "MsgPage", "bdid", "B 1", "title", "Hi", "content", "Open", "json", "{}")));
			// MsgPage keeps title, content and json in LocationSdkManager's static fields, so a
			// later MainPage without them still carries them; the finally empties them for the
			// other tests.
			assertEquals(base + "MainPage&deviceId=unknown&logLevel=0&title=Hi&content=Open&json=%7B%7D",
					naviUrl(tag("showPage", "MainPage", "bdid", "B 1")));
		} finally {
			LocationSdkManager.msgTitle = LocationSdkManager.msgContent = LocationSdkManager.msgJson = "";
		}
	}

	@Test
	public void openBuildChecksTheMapThenShowsTheMainPage() throws Exception {
		device.open(null);
		// Called from the launcher's selector page; the map version is asked of the server before
		// the main page loads.
		device.call("BuildingBridge", "openBuild", "[\"B1001\"]");
		assertTrue(waitFor("page load " + MAIN + "&bdid=B1001&page=MainPage"));
		assertTrue(printed().contains("GET /map/version/B1001"));
	}

	@Test
	public void popWindowTellsTheListenerAndEndsTheScreenAs1030AsDoesOpenBuildList() throws Exception {
		openPage("bdid=B1001");
		// addMessageListener is call 1, and its id BuildingBridge1 receives the PopBackWindow
		// message that popWindow, call 2, sends.
		device.call("BuildingBridge", "addMessageListener", "[]");
		device.call("BuildingBridge", "popWindow", "[]");
		assertTrue(printed().contains("wkt.callback(\"BuildingBridge1\",true,{\"command\":\"PopBackWindow\",\"content\":\"\"},true)"));
		// popWindow also finishes NaviActivity with result 1030, just as openBuildList finishes
		// BuildListActivity from the launcher.
		assertTrue(printed().contains("finish navi.NaviActivity result 1030"));
		device.open(null);
		device.call("BuildingBridge", "openBuildList", "[]");
		assertTrue(printed().contains("finish navi.BuildListActivity result 1030"));
	}

	@Test
	public void postMessageReachesTheMessageListener() {
		device.open(null);
		device.call("BuildingBridge", "addMessageListener", "[]");
		// The two arguments reach the listener as command and content.
		device.call("BuildingBridge", "postMessage", "[\"floor\", \"2\"]");
		assertTrue(printed(), printed().contains("wkt.callback(\"BuildingBridge1\",true,{\"command\":\"floor\",\"content\":\"2\"},true)"));
	}

	@Test
	public void decodeGivesBackWhatEncodeMade() {
		device.open(null);
		device.call("BuildingBridge", "encode", "[\"Hall B, 2F\", \"k3y\"]");
		// The encode answer is wkt.callback(id,true,"text",true), so its third comma-separated
		// field is the quoted encoded text, passed on as decode's first JSON argument; this relies
		// on the encoded text holding no comma.
		String encoded = shadowOf(Device.webView(device.top())).getLastEvaluatedJavascript().split(",")[2];
		device.call("BuildingBridge", "decode", "[" + encoded + ", \"k3y\"]");
		// decode is the second call, hence BuildingBridge2, and must give back the original text.
		assertEquals("wkt.callback(\"BuildingBridge2\",true,\"Hall B, 2F\",true)",
				shadowOf(Device.webView(device.top())).getLastEvaluatedJavascript());
	}

	@Test
	public void screensEndOnTheResultsTheyHandle() {
		Activity list = Robolectric.buildActivity(BuildListActivity.class).setup().get();
		// BuildListActivity stays on for request 1020 returning OK and finishes when that request
		// is cancelled; a new one is built below because the first is already finishing.
		shadowOf(list).callOnActivityResult(1020, Activity.RESULT_OK, null);
		assertFalse(list.isFinishing());
		shadowOf(list).callOnActivityResult(1020, Activity.RESULT_CANCELED, null);
		assertTrue(list.isFinishing());
		list = Robolectric.buildActivity(BuildListActivity.class).setup().get();
		shadowOf(list).callOnActivityResult(1030, Activity.RESULT_OK, null);
		// Request 1030 finishes the list whatever the result.
		assertTrue(list.isFinishing());
		Activity navi = navi(tag("showPage", "MainPage"));
		// NaviActivity finishes on result 1030 only for request 10020, not for 1020.
		shadowOf(navi).callOnActivityResult(1020, 1030, null);
		assertFalse(navi.isFinishing());
		shadowOf(navi).callOnActivityResult(10020, 1030, null);
		assertTrue(navi.isFinishing());
	}

	@Test
	public void goBackAppBringsBackTheAppThatNavigationNamed() throws Exception {
		ComponentName other = new ComponentName("com.other", "com.other.Main");
		// Gives com.other a launcher screen so the app can find it to start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, launcher);
		openPage("bdid=B1001&page=NavigationPage&targetID=T7&app=com.other");
		// Called directly rather than through device.call, so Device does not settle afterwards,
		// and the intent goBackApp started stays queued on the top activity's shadow for the
		// assertion to read.
		LocationSdkManager.getInstance().goBackApp(RuntimeEnvironment.getApplication());
		assertEquals("com.other", shadowOf(device.top()).getNextStartedActivityForResult().intent.getPackage());
	}
}
