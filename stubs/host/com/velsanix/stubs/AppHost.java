/*
 * Starts the app under Robolectric, its host here, from its activities as Android starts them,
 * with the stand-ins of stubs/: Device (the phone), MapServer (the servers, on loopback, over the
 * folder maps beside the steps file), ShadowLocationEvaluator (the positioning engine) and the
 * speech SDK. It plays the steps of a text file, one a line (# starts a comment):
 *   open [URI]                 the activity whose intent filter takes the URI, or the launcher
 *   app PACKAGE                another app on the phone, with a launcher screen
 *   call SERVICE ACTION JSON   a call from the page shown, through its JavaScript interface
 *   beacon HEX RSSI            the Bluetooth device reports an LE scan record
 *   sensor TYPE X Y Z          accelerometer, magnetic, orientation or pressure reports a reading
 *   spoken                     the speech engine finishes its utterance
 *   back                       the back key on the screen shown
 *   wait MS                    time passes and the loopers run
 * mvn -q test-compile exec:exec@app -Dsteps=stubs/example.steps
 */
package com.velsanix.stubs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	static final List<String> SENSORS = Arrays.asList("accelerometer", "magnetic", "orientation", "pressure");

	public static void main(String[] args) {
		System.setProperty("steps", args[0]);
		Result result = new JUnitCore().run(AppHost.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		File steps = new File(System.getProperty("steps"));
		MapServer server = new MapServer(new File(steps.getAbsoluteFile().getParentFile(), "maps"), 0, System.out);
		server.pointAppAt();
		Device device = new Device(System.out);
		for (String line : Files.readAllLines(steps.toPath())) {
			String[] w = line.trim().split("\\s+", 4);
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			if (w[0].equals("open"))
				device.open(w.length > 1 ? w[1] : null);
			else if (w[0].equals("app"))
				device.install(w[1]);
			else if (w[0].equals("call"))
				device.call(w[1], w[2], w.length > 3 ? w[3] : "[]");
			else if (w[0].equals("beacon"))
				device.beacon(w[1], Integer.parseInt(w[2]));
			else if (w[0].equals("sensor")) {
				String[] v = line.trim().split("\\s+");
				device.sensor(Device.SENSORS[SENSORS.indexOf(v[1])], Float.parseFloat(v[2]),
						Float.parseFloat(v[3]), Float.parseFloat(v[4]));
			} else if (w[0].equals("spoken"))
				device.spoken();
			else if (w[0].equals("back"))
				device.back();
			else if (w[0].equals("wait"))
				device.waitMs(Long.parseLong(w[1]));
			else
				System.out.println("unknown step " + w[0]);
		}
		server.stop();
	}
}
