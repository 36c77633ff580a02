/*
 * Saves one user's login as Gson JSON under the key lastLoginInfo, in the private preferences file
 * of the same name, and later rebuilds a User from it. getLastLogin reads the fields back by name,
 * so User must keep the fields userName, psw, serviceName, serviceUrl and id.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lormerel.zhongxin.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
	public static void saveLogin(Context context, User user) {
		//使用Gson序列化
		Gson gson = new Gson();
		String jsonStr = gson.toJson(user);
		Log.d("vivi", "LoginUtils  saveLogin");
		SharedPreferences preferences = context.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("lastLoginInfo", jsonStr);
		edit.commit();
	}

	public static User getLastLogin(Context context) {
		String jsonStr = context.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).getString("lastLoginInfo", null);
		Log.d("vivi", "LoginUtils  getLastLogin");
		// Returns null when nothing has been saved yet.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String userName = jsonObject.getString("userName");
				String psw = jsonObject.getString("psw");
				String serviceName = jsonObject.getString("serviceName");
				String serviceUrl = jsonObject.getString("serviceUrl");
				String id = jsonObject.getString("id");
				User user = new User(id, userName, psw, serviceName, serviceUrl);
				return user;
			} catch (JSONException e) {
				// A missing or malformed field is only logged, so the method falls through and
				// returns null.
				e.printStackTrace();
			}
		}
		return null;
	}

}
