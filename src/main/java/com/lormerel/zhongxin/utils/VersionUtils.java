/*
 * Persists an IsLastAppVersion object as a Gson JSON string in private SharedPreferences and reads
 * it back. The preferences file and the key are both named isLastAppVersion, so saveVersion and
 * getIsLastAppVersion must use the same names.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormerel.zhongxin.entity.IsLastAppVersion;

import java.lang.reflect.Type;

/**
 * 版本升级工具类
 * 
 */
public class VersionUtils {
	public static void saveVersion(Context context,
			IsLastAppVersion isLastAppVersion) {
		SharedPreferences preferences;
		Gson gson = new Gson();
		String objstr = gson.toJson(isLastAppVersion);
		preferences = context.getSharedPreferences("isLastAppVersion",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("isLastAppVersion", objstr);
		// commit writes synchronously, so a read right after this call sees the new value.
		edit.commit();
	}

	public static IsLastAppVersion getIsLastAppVersion(Context context) {
		// Starts from a default instance, which is returned when nothing is stored, the stored
		// string is empty, or parsing throws.
		IsLastAppVersion isLastAppVersion =new IsLastAppVersion();
		SharedPreferences preferences = context.getSharedPreferences(
				"isLastAppVersion", Context.MODE_PRIVATE);

		String str = preferences.getString("isLastAppVersion", null);
		if (!TextUtils.isEmpty(str)) {
			try {
				Gson gson = new Gson();
			    Type type = new TypeToken<IsLastAppVersion>(){}.getType();
				isLastAppVersion = gson.fromJson(str,
						type);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isLastAppVersion;
	}
}
