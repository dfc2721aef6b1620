package com.drarodor.cloud2.common;

public class TextChecks {

	/** True for null and for "". */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence text) {
		return !isEmpty(text);
	}
}
