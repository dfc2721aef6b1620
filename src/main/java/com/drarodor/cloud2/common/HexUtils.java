package com.drarodor.cloud2.common;

/**
 * Bytes as hex text, two lowercase digits a byte, and back.
 */
public class HexUtils {

	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** Reads either case; the text must hold two digits a byte. */
	public static byte[] fromHexString(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
