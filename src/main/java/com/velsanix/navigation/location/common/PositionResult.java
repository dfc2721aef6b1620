package com.velsanix.navigation.location.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 位置结果.
 */
public class PositionResult implements Parcelable {
	// 时间戳
	public long timestamp;

	// 建筑物 id
	public int buildingId;
	// 楼层 id
	public int floorId;

	// 坐标X
	public double posX;
	// 坐标Y
	public double posY;
	// 坐标Z
	public double posZ;
	// 在 X 方向上的标准差
	public float xStdDev;
	// 在 Y 方向上的标准差
	public float yStdDev;

	// 精度
	public int accuracy;
	// 事件：4 进入围栏，5 离开围栏
	public int sensorEvent;
	public int sampleCount;

	public int mode;
	public int scenario;
	public int reserved;
	// 速度 X
	public double velocityX;
	// 速度 Y
	public double velocityY;
	// 速度 Z
	public double velocityZ;
	// 方向
	public double headingDegrees;
	public double confidence;
	// 运动状态
	public int motionState;
	// 环境状态
	public int environmentState;
	public ArrayList<Double> samples = new ArrayList<Double>();
	// 当前点匹配到的围栏名
	public String geofenceName;

	// 错误代码
	public int errorCode;
	// 错误信息
	public String message;

	/**
	 * Motion, event and confidence fields start at zero. samples starts as an empty list, so
	 * callers can append without a null check. geofenceName and message stay null until set.
	 */
	public PositionResult() {
		reserved = 0;
		velocityX = 0;
		velocityY = 0;
		velocityZ = 0;
		headingDegrees = 0;
		scenario = 0;
		sensorEvent = 0;
		confidence = 0;
	}

	/**
	 * Sets only the position, the X deviation and the accuracy. yStdDev and every other field keep
	 * the Java default of zero or null.
	 */
	public PositionResult(double x, double y, double z, float x_std,
			int accuracy) {
		posX = x;
		posY = y;
		posZ = z;
		xStdDev = x_std;
		this.accuracy = accuracy;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int arg1) {
	}
}
