/*
 * Reads the default display's height in pixels once, in the constructor; later rotations do not
 * update the stored value.
 */
package com.lormerel.zhongxin.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public int getHeight() {
		return height;
	}
}
