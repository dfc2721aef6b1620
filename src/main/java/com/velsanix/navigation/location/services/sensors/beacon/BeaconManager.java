/*
 * Singleton beacon module that checks BLE support, API level and Bluetooth state, keeps the
 * adapter, and starts or stops LE scanning with BeaconScanner's callback. Scan results come back
 * through addRecord, which sums signal strength per key in a map. When more than flushIntervalMs
 * has passed since the last flush, addRecord averages and drains the map into
 * LocalizationHandler.sendBeacons. init must run before start, because start uses the context and
 * adapter that init stores. isAvailable may try to switch Bluetooth on while it checks.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.location.services.main.offline.LocalizationHandler;
import com.velsanix.navigation.location.services.sensors.module.SensorModule;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(5)
@SuppressLint("NewApi")
public class BeaconManager implements SensorModule {  
	private static final String TAG = "BeaconManager";   

	private static BeaconManager instance;

	/**
	 * Set by init and used again by the availability check in start.
	 */
	private Context appContext = null;
	/**
	 * Adapter obtained in init; stop skips the stop call while this is still null.
	 */
	private BluetoothAdapter bluetoothAdapter = null;


	/**
	 * Wall-clock time of the last flush; because it starts at 0, the first addRecord flushes at
	 * once.
	 */
	long lastFlushTime = 0;
	/**
	 * A flush happens only when strictly more than this many milliseconds have passed since
	 * lastFlushTime.
	 */
	int flushIntervalMs = 1000;
	int dedupWindowMs = 2000;
	int expireMs = 30 * 1000;
	
	
	/**
	 * Per-key accumulator: rssi holds the sum of the readings and count how many were added, until
	 * drainRecords divides and clears.
	 */
	private HashMap<String, BeaconMacRssRecord> records = new HashMap<String, BeaconMacRssRecord>();



	public static BeaconManager getInstance(){
		if(instance == null){
			instance = new BeaconManager();
		}
		return instance;
	}
	@Override
	public boolean isRequired() {
		return LocationConfig.beaconRequired;
	}


	@Override
	public boolean isAvailable(Context context) {
		
		if (!isBleSupported(context)) {
			Log.e(TAG, " ?????\ufffd\u6ca1?????????\u8bbe\ufffd??!");
			return false;
		}
		
		if (!isSdkSupported()) {
			Log.e(TAG, " ?????\ufffd\ufffd??????????????4.0!");
			return false;
		}
		
		// If Bluetooth is off this asks to turn it on, so calling isAvailable can change the
		// adapter state.
		if (!isBluetoothEnabled(context)) {
			if (!enableBluetooth(context)) {
				Log.e(TAG, "???\ufffd???????\u8bbe\ufffd??\u5931\u8d25!");
				return false;
			}
		}
		return true;
	}


	@SuppressLint("NewApi")
	@Override
	public int init(Context context) {
		
		this.appContext = context;
 		// Returns 1 when unavailable; appContext is already stored, but bluetoothAdapter stays
 		// unset.
 		if(!isAvailable(context)){
			return 1;
		}
 		
		BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();		
		
		return 0;
		
	}




	@TargetApi(18)
	@SuppressLint("NewApi")
	@Override
	public int start() {
		
		// Cleared before the availability check, so old sums are dropped even when start fails.
		// Return codes: 0 when the scan started, 1 when startLeScan refused, 2 when unavailable.
		records.clear();
 
		if(!isAvailable(appContext)){
			return 2;
		}
		
    	boolean startOk = bluetoothAdapter.startLeScan(BeaconScanner.scanCallback);				// LE scanning needs API 18
    	if(startOk){
    		return 0;
    	}
    	return 1;
	}

	
	
	@Override
	public int stop() {
		if(bluetoothAdapter!=null){
			bluetoothAdapter.stopLeScan(BeaconScanner.scanCallback);	
		}
		return 0;
	}

	
	/**
	 * Checks whether the device supports Bluetooth LE.
	 * @param context
	 */
	@SuppressLint("NewApi")
	public boolean isBleSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	

	/**
	 * Checks that the BLUETOOTH and BLUETOOTH_ADMIN permissions are granted.
	 *
	 * @param context
	 */
	@SuppressLint("NewApi")
	public boolean hasBluetoothPermissions(Context context){
		PackageManager pm = context.getPackageManager();
		int blueToothPermission = pm.checkPermission("android.permission.BLUETOOTH",context.getPackageName());
		int blueToothAdminPermission = pm.checkPermission("android.permission.BLUETOOTH_ADMIN",context.getPackageName());
		// checkPermission returns PERMISSION_GRANTED, which is 0, for a granted permission, so any
		// non-zero value means that permission is denied.
		if(blueToothPermission != 0 || blueToothAdminPermission != 0){
			return false;
		}
		return true;
	}

	public boolean isSdkSupported(){

		return Build.VERSION.SDK_INT >= 18;  // Android 4.3 is API 18
	}


    @SuppressLint("NewApi")
	@TargetApi(5)
	public boolean isBluetoothEnabled(Context context) {
    	if(!hasBluetoothPermissions(context)){
    		return false;
    	}

    	BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
    	BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();    		
    	if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
    		return false;
    	}
    	return true;
	}

    /**
     * Turns Bluetooth on if it is not already on.
     * @param context
     */
    @SuppressLint("NewApi")
	@TargetApi(5)
	public boolean enableBluetooth(Context context){
    	BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
    	BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
    	int bleState = bluetoothAdapter.getState();
    	if(bleState != BluetoothAdapter.STATE_ON){
    		// Returns the result of the enable request; the adapter may still be turning on when
    		// this returns true.
    		if(bluetoothAdapter.enable()){
    			return true;
    		}
    		return false;
    	}
    	return true;
    }

    
    
    /** Sums readings per beacon and flushes the averages at most once per interval **/
    public void addRecord(BeaconMacRssRecord record){
    	String mac = record.mac;
    	BeaconMacRssRecord existing = null;
    	// For a known key the new reading is added to the sum and the count, and the timestamp
    	// moves to the newest reading. A new key stores the passed record itself, whose count is
    	// already 1.
    	if(records.containsKey(mac)){
    		existing = records.get(mac);
    		existing.rssi += record.rssi;
    		existing.timestamp = record.timestamp;
    		existing.count ++;
    	}else{
    		records.put(mac, record);
    	}
    	
        // Example: lastFlushTime 10000 and flushIntervalMs 1000; a record at 10800 only adds to
        // the sums, while one at 11001 triggers a flush and sets lastFlushTime to 11001.
        long now = System.currentTimeMillis();
        if (now - lastFlushTime > flushIntervalMs) {
        	ArrayList<BeaconMacRssRecord> data = drainRecords();
        	LocalizationHandler.sendBeacons(data);
        	lastFlushTime = now;
		}
    }
    
    public ArrayList<BeaconMacRssRecord> drainRecords(){
    	ArrayList<BeaconMacRssRecord> list = new ArrayList<BeaconMacRssRecord>();
    	for(String key : records.keySet()){
    		BeaconMacRssRecord record = records.get(key);
    		if (record.count == 0) {
					continue;
			}
    		// Integer division truncates toward zero: a sum of -150 over 2 readings gives -75, and
    		// -151 over 2 also gives -75. Resetting count to 1 marks the record as one averaged
    		// sample.
    		record.rssi /= record.count;  // average rssi
    		record.count = 1;
    		list.add(record);
    	}
    	
    	// Clearing means each flush covers only readings added since the previous one; the
    	// returned records are no longer held in the map.
    	records.clear();
    	
    	return list;
    }
    @Override
	public String getName() {
		return TAG;
	}
	
	
	
}
