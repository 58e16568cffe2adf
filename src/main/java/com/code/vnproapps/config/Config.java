/*
 * Static settings for the app: server root URL, user-facing messages, page sizes for list and
 * search requests, ad unit ids, download folder and ping timeout.
 */
package com.code.vnproapps.config;

public class Config {
	public static String ROOTURL="http://ringtone-host.example/s/android/nhacchuong_v13/";
	public static String DOWNLOADSUCCESS="Tải thành công";
	public static String DOWNLOADFAILED="Tải thất bại";
	public static int NUMGETPERPAGE=200;
	public static int NUMGETPERPAGESEARCH=200;
	/**
	 * Status codes passed as the first argument of HttpListener.handleData: 0 on success, 1 on
	 * failure.
	 */
	public static int HTTPREQUESTOK=0;
	public static int HTTPREQUESTFAILED=1;
	public static String ADMOBCODE="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static String ADMOBCODE_POPUP="ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	public static String DOWNLOADFOLDER="/Ringtones";
	public static String APPNAME="Nhạc Chuông Hot";
	public static String PLAYERNAME="Nghe";
	public static long PINGTIMEOUT=5000;
	public static String PINGURL="http://203.0.113.10/ping/ping-truyenma.php";
}
