/*
 * Takes BLE scan results from the system callback and hands them to a background looper thread,
 * which turns them into records for BeaconManager. On first use the callback starts that thread,
 * then packs the rssi and raw scan bytes into a message. It posts the message only once handler is
 * non-null, so results that arrive before the looper is ready are dropped. The thread's handler
 * builds a record keyed by the hex of the bytes and calls addRecord, so addRecord calls from
 * scanning all run on that one thread.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("NewApi") 
public class BeaconScanner {
	public static final String TAG = "BeaconScanner"; 

	/**
	 * Checked and set inside the synchronized startHandlerThread, so at most one looper thread is
	 * created.
	 */
	static boolean threadStarted = false;	
	/**
	 * volatile so the callback thread sees the handler once the looper thread assigns it.
	 */
	static volatile Handler handler;
	
	public static synchronized void startHandlerThread() {
		if (threadStarted)
			return;
		
		threadStarted = true;
        new Thread(new Runnable() {
			public void run() {
				if (handler == null) {
					Looper.prepare();
					handler = new Handler(Looper.myLooper()) {
						public void handleMessage(Message msg) { 
							super.handleMessage(msg);
							switch (msg.what) {
							case 0:
								Bundle bundle = msg.getData();
								
								// The record is built from the rssi and the raw scan bytes alone.
								BeaconMacRssRecord record = BeaconParser.createRecord(null, bundle.getInt("rssi"), bundle.getByteArray("beacon_req"), true);
								BeaconManager.getInstance().addRecord(record);
								break;
							default:
								break;
							}
						}
					};					
					Looper.loop();
				}
				
				
			}
		}).start();
		
	}
	
 
	public static BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @SuppressLint("NewApi")
		@TargetApi(5)
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {  

        	startHandlerThread();
			if (handler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("beacon_name", device.getName());
				bundle.putString("beacon_mac", device.getAddress());
				bundle.putInt("beacon_type", device.getType());
				bundle.putInt("rssi", rssi);
				bundle.putByteArray("beacon_req", scanRecord);
				msg.what = 0;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
        }
    };

    static public class BeaconParser {
		public static BeaconMacRssRecord createRecord(BluetoothDevice device, int rssi, byte[] scanRecord, boolean withDetails) {
			 
			// the hex of the whole scan record serves as the beacon key
			String mac = bytesToHex(scanRecord);	
			BeaconMacRssRecord rec = new BeaconMacRssRecord(mac, rssi);					 

			return rec;
		}

		public static String bytesToHex(byte[] src){

			StringBuffer stringBuilder = new StringBuffer();  
			for (int i = 0; i < src.length; i++) {  
				String hex = String.format("%02x", src[i]);  
				stringBuilder.append(hex);  
			}  
			return stringBuilder.toString();  
		}		
	}
}
