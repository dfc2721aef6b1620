package com.velsanix.navigation.mapdata;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reversible text codec for the pages: the UTF-8 bytes are XORed with the key's bytes (an empty
 * key leaves them as they are) and written as Base64.
 */
public class StringCodec {
	static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String text, String key) {
		return Base64.encodeToString(xor(text.getBytes(UTF8), key), Base64.NO_WRAP);
	}

	public static String decode(String text, String key) {
		return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), UTF8);
	}

	static byte[] xor(byte[] data, String key) {
		byte[] k = key.getBytes(UTF8);
		for (int i = 0; k.length > 0 && i < data.length; i++)
			data[i] ^= k[i % k.length];
		return data;
	}
}
