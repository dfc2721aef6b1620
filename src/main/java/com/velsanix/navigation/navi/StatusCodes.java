/*
 * Holds status codes as digit strings in public static fields, so a received code is matched
 * against a field by string equality rather than by number. CODE_SEND_OK and CODE_DEFAULT carry
 * 207 and 208.
 */
package com.velsanix.navigation.navi;

// Status code strings
public class StatusCodes {
	
	public static String CODE_101 = "101";
	public static String CODE_102 = "102";
	public static String CODE_103 = "103";
	public static String CODE_104 = "104";
	public static String CODE_105 = "105";
	public static String CODE_106 = "106";
	public static String CODE_107 = "107";
	public static String CODE_108 = "108";
	public static String CODE_109 = "109";
	public static String CODE_200 = "200";

	public static String CODE_201 = "201";
	public static String CODE_202 = "202";
	public static String CODE_203 = "203";
	public static String CODE_204 = "204";
	public static String CODE_205 = "205";
	public static String CODE_206 = "206";
	
	public static String CODE_220 = "220";
	public static String CODE_223 = "223";

	public static String CODE_300 = "300";
	/**
	 * Holds the same text as CODE_300, so a received "300" equals both fields and cannot tell them
	 * apart.
	 */
	public static String CODE_300_ALT ="300";

	/** The reply to an action that took effect, and the reply that carries no outcome. */
	public static String CODE_SEND_OK = "207";
	public static String CODE_DEFAULT = "208";

	public static String CODE_603 = "603";
	public static String CODE_604 = "604";
}
