package com.velsanix.navigation;

import com.velsanix.stubs.Device;
import com.velsanix.stubs.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The app on the device stand-in, with the servers' stand-in over stubs/maps; what the device
 * prints is kept for the tests to read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected MapServer server;
	protected Device device;

	@Before
	public void startDevice() throws IOException {
		PrintStream out = new PrintStream(printed, true);
		server = new MapServer(new File("stubs/maps"), 0, out);
		server.pointAppAt();
		device = new Device(out);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String printed() {
		return printed.toString();
	}

	/** Lets time pass until the device has printed the text; false after five seconds. */
	protected boolean waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !printed().contains(text); i++)
			device.waitMs(50);
		return printed().contains(text);
	}
}
