/*
 * Static helpers with no shared state: a toast, string-resource lookup, turning a heading in
 * degrees into one of twenty localized compass labels, date parsing to epoch milliseconds and URL
 * encoding.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.showcar.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ConsUtils {
	public static void showToast(Context context, int time, String content) {
		Toast.makeText(context, content, time).show();
	}

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 根据速度和度速计算方向
	 */
	public static String computeFangXiang(Context context, double sudu, double dusu) {
		// A negative speed or a heading of exactly 0 skips the table and returns the first label,
		// the same one that headings from 355 round to 5 get.
		if (!(sudu < 0) && !(dusu == 0)) {
			String[] hangxiang = new String[] { getString(context, R.string.fx_zhengbeixiang),
					getString(context, R.string.fx_zhengbei), getString(context, R.string.fx_dongbeixiangpianbei),
					getString(context, R.string.fx_dongbeixiang), getString(context, R.string.fx_dongbeixiangpiandong),
					getString(context, R.string.fx_zhengdongxiang), getString(context, R.string.fx_dongxiang),
					getString(context, R.string.fx_dongnanxiangpiandong), getString(context, R.string.fx_dongnanxiang),
					getString(context, R.string.fx_dongnanxiangpiannan), getString(context, R.string.fx_zhengnanxiang),
					getString(context, R.string.fx_nanxiang), getString(context, R.string.fx_xinanxiangpiannan),
					getString(context, R.string.fx_xinanxiang), getString(context, R.string.fx_xinanxiangpianxi),
					getString(context, R.string.fx_zhengxixiang), getString(context, R.string.fx_xixiang),
					getString(context, R.string.fx_xibeixiangpianxi), getString(context, R.string.fx_xibeixiang),
					getString(context, R.string.fx_xibeixiangpianbei) };
			// qujian1 and qujian2 hold each label's lower and upper bound in degrees. The ranges
			// overlap, so the first match in index order wins: 90 fits both 85-95 and 80-100 and
			// gets index 5, while 45 first fits 30-60 at index 3.
			int[] qujian1 = new int[] { 5, 10, 10, 30, 60, 85, 80, 100, 120, 150, 175, 170, 190, 210, 240, 265, 260,
					280, 300, 330 };
			int[] qujian2 = new int[] { 355, 350, 30, 60, 80, 95, 100, 120, 150, 170, 185, 190, 210, 240, 260, 275,
					280, 300, 330, 350 };
			for (int i = 0; i < qujian1.length; i++) {

				// The first two ranges wrap past north, so they match at or above the upper bound
				// or at or below the lower one: 357 gives index 0 and 352 gives index 1.
				if (i == 0 || i == 1) {
					if (qujian2[i] <= dusu || dusu <= qujian1[i])
						return hangxiang[i];

				} else {
					if (qujian1[i] <= dusu && dusu <= qujian2[i])
						return hangxiang[i];
				}

			}

			// Every real heading has matched a range by now, so only a NaN heading comes back as
			// its text form.
			return dusu + "";

		} else {
			return getString(context, R.string.fx_zhengbeixiang);
		}
	}
	
	// 获取毫秒数
	public static long getDateMill(String pattern,String date) {
		SimpleDateFormat sdf=new SimpleDateFormat(pattern);
		// Stays 0 when parsing fails, so callers get the epoch start rather than an exception;
		// parsing uses the default locale and time zone.
		long millionSeconds=0;
		try {
			millionSeconds = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	/**
	 * 对URL参数进行编码：输入里的空格、& = + # 和中文要编码后才能放进地址
	 */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this fallback is not expected to run;
			// URLEncoder also turns spaces into plus signs.
			return value;
		}
	}
}
