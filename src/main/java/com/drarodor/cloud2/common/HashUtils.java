package com.drarodor.cloud2.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	/** The MD5 digest of the text's UTF-8 bytes, as lowercase hex. */
	public static String hash(String text) {
		try {
			return HexUtils.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
