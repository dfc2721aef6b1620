package com.velsanix.navigation.location.common;

/**
 * 定位引擎运行状态接口
 */
public interface LocationListener {
	/**
	 * @param code
	 *            错误码
	 */
	void onErrorCode(int code);

	/**
	 * 位置回调
	 * @param result
	 */
	void onPositionResult(PositionResult result);

	/**
	 * @param status
	 *            状态
	 */
	void onStatusChanged(int status);
}
