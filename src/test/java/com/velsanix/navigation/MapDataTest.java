/*
 * Checks how the app fetches and keeps building maps. MapUpdater downloads a building's map from
 * MapServer, caches it and replaces it when the served map changes, and falls back to the local
 * copy when the server is gone. ZipUtil is checked for refusing entries that escape the target,
 * for keeping non-ASCII names and for a compress/decompress round trip, and tryDownload for a
 * response sent without a length. Map updates report progress as Message.what values to a
 * main-looper Handler, and update() gathers these into states. It polls until a ready or missing
 * state arrives. The tests use device, server and printed from AppTestCase, and one test restarts
 * server over a temporary folder of its own.
 */
package com.velsanix.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.mapdata.MapUpdater;
import com.velsanix.navigation.mapdata.ZipUtil;
import com.velsanix.navigation.navi.LocationSdkManager;
import com.velsanix.stubs.MapServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class MapDataTest extends AppTestCase {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * update() returns this very list rather than a copy, so the next update() clears and refills
	 * what a caller still holds.
	 */
	final List<Integer> states = new CopyOnWriteArrayList<Integer>();
	/**
	 * Records every Message.what the map code sends, in order of arrival; device.waitMs runs the
	 * main looper, which delivers them.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			states.add(msg.what);
		}
	};

	/** MapUpdater's states for the building, up to the last one. */
	List<Integer> update(String bdid) throws InterruptedException {
		states.clear();
		// The handler is set on LocationSdkManager as well as passed to updateMap, so states sent
		// through either path are collected.
		LocationSdkManager.getInstance().messageHandler = handler;
		MapUpdater.updateMap(bdid, handler);
		// Polls at most 100 times 50 ms, about 5 s, and stops as soon as a ready or missing state
		// is seen; on timeout the states so far are returned and the assertions fail on them.
		for (int i = 0; i < 100 && !states.contains(LocationSdkManager.MAP_READY)
				&& !states.contains(LocationSdkManager.MAP_MISSING); i++)
			device.waitMs(50);
		return states;
	}

	static File mapFolder(String bdid) {
		return new File(Environment.getExternalStorageDirectory(), "indoor_navi/map_data/" + bdid);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void mapIsDownloadedOnceAndReplacedByANewVersion() throws Exception {
		// Serves one building of two files from a temporary folder, through a new MapServer that
		// logs into printed so its download requests can be counted.
		File root = temp.newFolder("maps");
		File building = new File(root, "B1001");
		building.mkdir();
		Files.write(new File(building, "beacons.txt").toPath(), "k1 1 2 1\n".getBytes());
		Files.write(new File(building, "old.txt").toPath(), "old\n".getBytes());
		server.stop();
		server = new MapServer(root, 0, new PrintStream(printed, true));
		server.pointAppAt();

		assertEquals("[2, 0]", update("B1001").toString());
		assertEquals("k1 1 2 1\n", read(new File(mapFolder("B1001"), "beacons.txt")));
		String version = read(new File(mapFolder("B1001"), "info"));
		// info holds the 32-character version string the update stored, kept to compare with the
		// one stored after the served map changes.
		assertEquals(32, version.length());

		// With nothing changed, the second update reports only 0 and no second download: split
		// around the request text gives two pieces for one request, hence length - 1 is 1.
		assertEquals("[0]", update("B1001").toString());
		assertEquals(1, printed().split("GET /map/download/").length - 1);

		// Changing one file and removing another on the server must bring a fresh copy that
		// replaces the whole folder, so old.txt may not survive locally and info must hold a
		// different version.
		Files.write(new File(building, "beacons.txt").toPath(), "k2 3 4 2\n".getBytes());
		new File(building, "old.txt").delete();
		assertEquals("[2, 0]", update("B1001").toString());
		assertEquals("k2 3 4 2\n", read(new File(mapFolder("B1001"), "beacons.txt")));
		assertFalse(new File(mapFolder("B1001"), "old.txt").exists());
		assertFalse(version.equals(read(new File(mapFolder("B1001"), "info"))));
	}

	@Test
	public void withoutTheServerALocalMapServesAndNoMapIsNoValue() throws Exception {
		// This first update fills the local copy; with the server stopped, B1001 still ends ready
		// from it, while B2002, never downloaded, ends missing.
		assertEquals("[2, 0]", update("B1001").toString());
		server.stop();
		// Java evaluates update(...) before the argument states.size() - 1, so get reads the last
		// state of this very update.
		assertEquals(LocationSdkManager.MAP_READY, (int) update("B1001").get(states.size() - 1));
		assertEquals(LocationSdkManager.MAP_MISSING, (int) update("B2002").get(states.size() - 1));
		// states was cleared by the B2002 update, so the network failure found here belongs to
		// that update alone.
		assertTrue(states.contains(LocationSdkManager.NETWORK_FAILED));
	}

	@Test
	public void zipEntryLeavingTheTargetFolderIsRefused() throws Exception {
		File zip = temp.newFile("evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Followed as named, this entry would land in temp's root, beside target.
		out.putNextEntry(new ZipEntry("../evil.txt"));
		out.write("x".getBytes());
		out.close();
		File target = temp.newFolder("target");
		// Extraction must throw ZipException and leave nothing outside the target.
		try {
			ZipUtil.unzip(zip.getPath(), target.getPath() + "/");
			fail();
		} catch (ZipException expected) {
			assertFalse(new File(temp.getRoot(), "evil.txt").exists());
		}
	}

	@Test
	public void zipEntryNamesInChineseAreKept() throws Exception {
		File zip = temp.newFile("names.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// ZipOutputStream writes entry names in UTF-8, so unzip must read them with the same
		// charset; the directory entry comes before the file inside it.
		out.putNextEntry(new ZipEntry("楼层/"));
		out.putNextEntry(new ZipEntry("楼层/二楼.txt"));
		out.write("2F".getBytes());
		out.close();
		File target = temp.newFolder("names");
		ZipUtil.unzip(zip.getPath(), target.getPath() + "/");
		assertEquals("2F", read(new File(target, "楼层/二楼.txt")));
	}

	@Test
	public void aDownloadSentWithoutItsLengthIsKept() throws Exception {
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A length of 0 makes HttpServer send the body chunked with no Content-Length
				// header, so the download has to read the stream to its end.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write("zip bytes".getBytes());
				exchange.close();
			}
		});
		chunked.start();
		try {
			File folder = temp.newFolder("download");
			// tryDownload takes the URL, a folder ending in a separator and a file name, and
			// answers true once the file is written.
			assertTrue(MapUpdater.tryDownload("http://127.0.0.1:" + chunked.getAddress().getPort() + "/map/download/B1001",
					folder.getPath() + "/", "B1001.zip"));
			assertEquals("zip bytes", read(new File(folder, "B1001.zip")));
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void compressThenDecompressGivesTheBytesBack() {
		byte[] data = "floor 2, hall B; floor 3, hall C".getBytes();
		assertArrayEquals(data, ZipUtil.decompress(ZipUtil.compress(data)));
	}

	@Test
	public void trackHeaderSetsTheProxyHost() throws Exception {
		// Emptied first so the poll below can tell when loadLocationHeader, which sets it later,
		// has done so, waiting up to 5 s.
		LocationConfig.PROXY_HOST = "";
		LocationSdkManager.getInstance().messageHandler = handler;
		MapUpdater.loadLocationHeader("B1001");
		for (int i = 0; i < 100 && LocationConfig.PROXY_HOST.isEmpty(); i++)
			device.waitMs(50);
		assertEquals("proxy-B1001", LocationConfig.PROXY_HOST);
	}
}
