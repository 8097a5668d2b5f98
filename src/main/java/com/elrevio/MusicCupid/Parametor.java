/*
 * Settings shared across the app through static fields. The final ones fix the server base URL,
 * app ID, charset and version strings. The mutable ones carry the device ID, phone numbers, shelf
 * and content choices, send date and mode between screens and into request URLs.
 */
package com.elrevio.MusicCupid;

public class Parametor {
	public static final String URL = "http://musiccupid.api.example/musiccupid/api/";
	public static String DEVICE = "";
	public static final String APPID = "225";
	public static final String CHARSET = "utf-8";
	public static String MSISDN = "";	
	public static final String APPVERSION = "1.0.1";	
	public static final String APIVERSION = "2.0.0";	
	public static String TOMSISDN = "";
	public static String SHELF_ID = "";
	public static String SUB_SHELF_ID = "";
	public static String CONTENT_CODE = "";
	public static String CONTENT_TYPE_CODE = "";
	public static boolean SENDRECORDFILE = false;
	public static String SENDDATE = "";
	public static int MODE = 0;
	public static boolean FREE = false;
	public static int POSITION = 0;
	public static String REF_CODE = "";
	public static String SERAIAL_CODE = "";
}
