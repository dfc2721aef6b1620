/*
 * Parcelable holder for one beacon reading: key string, signal strength, reading count and time.
 * The Parcel constructor reads the fields in the order writeToParcel writes them (string, int,
 * int, long), so the two must change together.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconMacRssRecord implements Parcelable {


	
	BeaconMacRssRecord(Parcel in) {
		mac = in.readString();
		rssi = in.readInt();
		count = in.readInt();
		timestamp = in.readLong();
	}
	
	/**
	 * A fresh reading counts as one sample and is stamped with the current wall-clock time.
	 */
	BeaconMacRssRecord(String mac, int rssi) {
		this.mac = mac;
		this.rssi = rssi;
		this.count = 1;
		this.timestamp = System.currentTimeMillis();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mac);
		out.writeInt(rssi);
		out.writeInt(count);
		out.writeLong(timestamp);
	}

	
	public String mac = null;
	
	public int rssi = 0;
	
	/** number of readings summed into rssi **/
	public int count = 0;
	
	public long timestamp = 0; 
	
	public static final Parcelable.Creator<BeaconMacRssRecord> CREATOR = new Parcelable.Creator<BeaconMacRssRecord>() {
		public BeaconMacRssRecord createFromParcel(Parcel in) {
			return new BeaconMacRssRecord(in);
		}

		public BeaconMacRssRecord[] newArray(int size) {
			return new BeaconMacRssRecord[size];
		}
	};
}
