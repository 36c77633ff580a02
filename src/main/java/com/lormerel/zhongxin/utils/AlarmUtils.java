/*
 * Maps a localized alarm-type label back to its alarm code by comparing it with each string
 * resource in turn; a label that matches none yields an empty string.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;

import com.example.showcar.R;

public class AlarmUtils {
	/**
	 * alarmType must not be null, since equals is called on it, and the match is exact, so the
	 * text must equal the resource in the current locale.
	 */
	public static String getAlarmTypeCode(Context context, String alarmType) {
		String code = "";
		if (alarmType.equals(ConsUtils.getString(context, R.string.ty_duandian))) {
			code = "0x05";
		} else if (alarmType.equals(ConsUtils.getString(context, R.string.ty_gaosu))) {
			code = "0x06";
		} else if (alarmType.equals(ConsUtils.getString(context, R.string.ty_didian))) {
			code = "0x08";
		} else if (alarmType.equals(ConsUtils.getString(context, R.string.ty_zhendong))) {
			code = "0x09";
		} else if (alarmType.equals(ConsUtils.getString(context, R.string.ty_pijia))) {
			code = "0x15";
		} else if (alarmType.equals(ConsUtils.getString(context, R.string.ty_yidong))) {
			code = "0x0A";
		} else if (alarmType.equals(ConsUtils.getString(context, R.string.ty_obdguzhang))) {
			code = "0x1A";
		}
		return code;
	}
}
