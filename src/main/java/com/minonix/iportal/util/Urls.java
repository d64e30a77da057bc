/*
 * Builds every server URL from one base address in init and holds a few integer switches read
 * elsewhere. The URL fields are null until init runs, so it must be called before any of them is
 * used.
 */
package com.minonix.iportal.util;

import android.net.Uri;

/**
 * 服务器地址与功能开关。所有地址由一个服务器地址生成：系统属性 iportal.server。
 */
public class Urls {

	/** 0: normal, 1: OAuth, 2: WebView */
	public static int LoginType = 0;
	public static int IndexCardType = 1;
	public static int NanWaiTeacher = 0;
	public static int IndexBarType = 1;

	public static String SERVER;
	public static String Login_URL;
	public static String DeviceRegister_URL;
	public static String DeviceList_URL;
	public static String SERIAL_VITIATEDEVICE;
	public static String Save_Vistit_Statistic_URL;
	public static String SaveErrorLog_URL;
	public static String ShowNormalHeader_Url;
	public static String ShowHeaderIcon_Url;
	public static String XMPP_HOST;
	/**
	 * 5222 is the standard XMPP client port.
	 */
	public static int XMPP_PORT = 5222;

	public static void init() {
		// The iportal.server system property overrides the built-in default base.
		SERVER = System.getProperty("iportal.server", "http://portal.example");
		// Each URL is the base plus a fixed path, so a base with scheme, host and port gives
		// Login_URL as that base followed by /portal/login.
		Login_URL = SERVER + "/portal/login";
		DeviceRegister_URL = SERVER + "/portal/device/register";
		DeviceList_URL = SERVER + "/portal/device/list";
		SERIAL_VITIATEDEVICE = SERVER + "/portal/device/vitiate";
		Save_Vistit_Statistic_URL = SERVER + "/portal/statistic";
		SaveErrorLog_URL = SERVER + "/portal/errorlog";
		ShowNormalHeader_Url = SERVER + "/portal/head/normal";
		ShowHeaderIcon_Url = SERVER + "/portal/head/icon";
		// XMPP服务器与门户同一主机，域名即主机名
		XMPP_HOST = Uri.parse(SERVER).getHost();
	}
}
