/*
 * Builds a singleton list of sensor modules (beacon and IMU), keeps those that are usable on this
 * device, and drives them through init, start and stop. setUp must run first: it registers the
 * modules, collects and initialises the available ones, and then initialises the pressure sensor
 * manager on its own. start and stopAll loop over activeModules and also start or stop the
 * pressure manager. The pressure manager is not in the module list, so the availability check and
 * the required flag never apply to it.
 */
package com.velsanix.navigation.location.services.sensors;

import android.content.Context;
import android.os.Handler;

import com.velsanix.navigation.location.common.LocationLifecycle;
import com.velsanix.navigation.location.services.sensors.module.SensorModule;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconManager;
import com.velsanix.navigation.location.services.sensors.imu.IMUManager;
import com.velsanix.navigation.location.services.sensors.pressure.PressureSensorManager;

import java.util.ArrayList;

/**
 * Lifecycle runs through setUp, start and stopAll; the LocationLifecycle overrides below do nothing
 * and return 0.
 */
public class SensorController implements LocationLifecycle {
	
	/**
	 * Every registered module, in the order registerModules adds them; collectAvailable checks
	 * them in this order.
	 */
	ArrayList<SensorModule> modules = new ArrayList<SensorModule>(); 
	/**
	 * Modules that passed isAvailable in the last collectAvailable call; start and stop act only
	 * on these.
	 */
	ArrayList<SensorModule> activeModules = new ArrayList<SensorModule>();
	
	void registerModules() {
		// Cleared first so that calling setUp again does not register the same singletons twice.
		modules.clear();
		modules.add(BeaconManager.getInstance());
		modules.add(IMUManager.getInstance());
	}
	
	private static SensorController instance = null;
	public static SensorController getInstance()
	{
		if (instance == null)
		{
			instance = new SensorController();
		}

		return instance;
	}
	

	// collects the modules available on this device; fails if a required one is missing
	boolean collectAvailable(Context context) {
		activeModules.clear();
		
		for (int i = 0; i < modules.size(); i ++) {
			SensorModule module = modules.get(i);
			
			// module not available
			if (!module.isAvailable(context)) {
				
				// critical: modules collected before it are dropped, as none of them gets initialised
				if (module.isRequired()) {
					activeModules.clear();
					return false;
				}
				
				// ignored
				else
					continue;
			}
			
			activeModules.add(module);
		}
		
		return true;
	}
	
	void initActive(Context context) {
		for (int i = 0; i < activeModules.size(); i ++)
			activeModules.get(i).init(context);
	}
	
	boolean initAvailable(Context context) {
		// When a required module is missing, this returns false before any module is initialised,
		// so activeModules stays empty and startActive later does nothing.
		boolean collect = collectAvailable(context);
		
		if (!collect)
			return false;
		
		initActive(context);
		return true;
	}
	
	public void setUp(Context context) {
		registerModules();
		// The boolean result is not checked; the pressure manager below is initialised either way.
		initAvailable(context);
		PressureSensorManager.getInstance().init(context);
	}
	
	void startActive() {
	
		for (int i = 0; i < activeModules.size(); i++) {
			activeModules.get(i).start();
		}
	}
	
	public void start() {
		startActive();
		PressureSensorManager.getInstance().start();
	}
	
	void stopActive() {
		for (int i = 0; i < activeModules.size(); i++) {
			activeModules.get(i).stop();
		}
	}
	
	public void stopAll() {
		stopActive();
		PressureSensorManager.getInstance().stop();
	}

	@Override
	public int start(Context context, Handler toCallMain) {
		return 0;
	}

	@Override
	public int stop() {
		return 0;
	}

	@Override
	public int getStatus() {
		return 0;
	}

}
