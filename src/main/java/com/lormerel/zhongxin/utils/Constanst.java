/*
 * Keeps app-wide static values: server base addresses and paths built from them, network status
 * codes, and the screen size in pixels. initConstant must run with a live Activity before
 * screenWidth or screenHeight are read, since both stay 0 until then.
 */
package com.lormerel.zhongxin.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class Constanst {
	public static String URL = "http://vipapi.gpsvendor.example/";
	/**
	 * The derived address constants below are built from this once, when the class loads, so
	 * reassigning it later does not change them.
	 */
	public static String WEBURL = "http://www.gpsvendor.example/";
	// 分享图二维码地址
	public static final String SHARE=WEBURL+"mobiledownload/images/QRCode.png";
	// 分享地址
	public static final String SHAREUEL = WEBURL + "mobiledownload.html";
	// 更新下载地址
	public static final String UPDATEAPP = WEBURL + "app/xiake/downloadadr.txt";

	// 检查新版本
	public static final String CHECK_VERSION = "http://vipapi.gpsvendor.example/GetDateServices.asmx/getIsLastAppVersion?appName=xyXiaKe&platform=android&version=";

	public static void setURL(String uRL) {

	}

	// 网络状态标示
	// 网络异常
	public static final int FAIL = 0;
	// 成功
	public static final int SECCUSS = 1;
	// 成功
	public static final int SECCUSSCIRCLE = 2;
	// 正在连接...
	public static final int CONNECT = -1;

	public static final int ISSHARELOCATION = 1000;

	// 屏幕宽度
	public static int screenWidth;
	// 屏幕高度
	public static int screenHeight;

	public static void initConstant(Activity activity) {
		WindowManager windowManager = activity.getWindowManager();
		Display defaultDisplay = windowManager.getDefaultDisplay();
		// 分辨率对象
		DisplayMetrics dm = new DisplayMetrics();
		// The size is taken once, at call time; the static fields do not follow later changes
		// unless this is called again.
		defaultDisplay.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		int statusBarHeight = 0;
		try {
			// Reads the internal status_bar_height resource id by reflection; any failure along
			// the way is caught, and the method returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = (int) Double.parseDouble(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
}
