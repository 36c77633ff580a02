/*
 * Helpers that turn server responses about vehicles, configuration, brands, models, routes, app
 * versions and home banners into objects and deliver them to the UI. Most methods send a URL
 * through CheckMds and, inside its success or failure callback, parse the body and post a Message
 * whose what code names the request, arg1/arg2 carry a status, and obj carries the parsed result.
 * getCarList instead parses a string synchronously and returns the list. getIsLastAppVersion and
 * getAppHomeTopList also report through callback interfaces, so callers must handle both channels
 * where both are used.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormerel.zhongxin.entity.Brand;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.ConfigData;
import com.lormerel.zhongxin.entity.IsLastAppVersion;
import com.lormerel.zhongxin.entity.Models;
import com.lormerel.zhongxin.entity.Route;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.IHttpUICallBack;
import com.lormerel.zhongxin.net.NetworkReasonEnums;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils {

	/**
	 * Message what codes that handlers switch on to tell results apart; values must stay distinct
	 * from any other codes the same handler receives.
	 */
	public static final int GET_CONFIG = 1100;
	public static final int GET_STATE_ONE_KEY_TEST = 1112;
	public static final int MSG_AGREE_FRIEND_REQUEST = 1118;
	public static final int MSG_GET_ADDRESS = 123;
	public static final int MSG_GET_BRAND = 1111;
	public static final int MSG_GET_DATA_FAIL = 120;
	public static final int MSG_GET_FRIENDS_LSIT = 1114;
	public static final int MSG_GET_FRIEND_CHECK = 1117;
	public static final int MSG_GET_MODELS = 1113;
	public static final int MSG_GMSG_GET_BRAND_FAIL = 1110;
	public static final int MSG_SEARCH_FRIEND = 1115;
	public static final int SEND_ADD_REQUEST = 1116;

	private static String state_district;
	private static String country;
	private static String state;
	private static String town;
	private static String road;

	/**
	 * Builds one Car per element of the "rows" array, reading each field by name; returns null for
	 * an empty input, an empty list when "rows" is empty, and null when any row lacks a field,
	 * because the JSONException discards the partial list.
	 */
	public static List<Car> getCarList(String result) {
		List<Car> carList = null;
		Car car;
		try {
			if (!TextUtils.isEmpty(result)) {
				carList = new ArrayList<Car>();
				JSONObject object = new JSONObject(result);
				JSONArray carArray = object.getJSONArray("rows");
				for (int i = 0; i < carArray.length(); i++) {
					JSONObject carObject = carArray.getJSONObject(i);
					String deviceName = carObject.getString("fullName");
					String carNumber = carObject.getString("platenumber");
					String deviceId = carObject.getString("macid");
					String blockdate = carObject.getString("blockdate");
					String offline = carObject.getString("offline");// 是否离线
					double carSpeed = carObject.getDouble("speed");
					String objectId = carObject.getString("objectid");
					long systemTime = carObject.getLong("server_time");
					// 是否布防
					String defence = carObject.getString("defenceStatus");
					car = new Car(deviceName, carNumber, deviceId, blockdate, offline, defence, carSpeed,
							0.0, objectId, systemTime);
					carList.add(car);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			carList = null;
		}
		return carList;
	}

	/**
	 * Posts the parsed Route with what set to flag and arg1 1 on success, or arg1 0 with no obj on
	 * network failure, so callers can reuse one handler for several route requests by passing
	 * different flags.
	 */
	public static void getRouteData(final Handler handler, CheckMds httpUtils, String url, final int flag) {
		httpUtils.checkMds(url, true, false,false, new ICheckMds.NullCheckMds() {
			public void onSuccess(String result) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<Route>() {
					}.getType();
					Route route = gson.fromJson(result, type);
					Message msg = handler.obtainMessage();
					msg.what = flag;
					msg.arg1 = 1;
					msg.obj = route;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}

			public void onFailure(NetworkReasonEnums failEnums, String result) {
				Message msg = handler.obtainMessage();
				msg.what = flag;
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Reads the latest device record and classifies it into arg1 and arg2 of a
	 * GET_STATE_ONE_KEY_TEST message; a network failure posts nothing.
	 */
	public static void getDeviceState(CheckMds httpUtils, final String url, final Handler handler,
			final boolean isShowProgressDialog) {

		httpUtils.checkMds(url, true, isShowProgressDialog,false, new ICheckMds.NullCheckMds() {

			@Override
			public void onSuccess(String result) {
				result = result.trim();

				try {
					JSONObject jo;
					jo = new JSONObject(result);
					JSONArray dataArray = jo.getJSONArray("data");
					jo = dataArray.getJSONObject(0);
					// "key" maps each field name to its column index in the record array
					JSONObject keys = jo.getJSONObject("key");
					// sys_time arrives as a decimal string, so it is parsed as a double and
					// truncated, e.g. "3.0" gives column 3.
					int sys_time = (int) Double.parseDouble(keys.getString("sys_time"));
					int server_time = keys.getInt("server_time");
					int datetime = keys.getInt("datetime");
					int status = keys.getInt("status");
					int heart_time = keys.getInt("heart_time");
					int su = keys.getInt("su");

					JSONArray records = jo.getJSONArray("records");
					// Only the first record of the first data entry is read.
					JSONArray record = records.getJSONArray(0);
					long st = record.getLong(sys_time);
					long ht = record.getLong(heart_time);
					long dt = record.getLong(datetime);

					String statusText = record.getString(status);
					double speed = record.getDouble(su);
					// Same column as statusText; its first character becomes msg.obj below.
					final String obd_status = record.getString(status);

					Date date = new Date(dt);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dts = sdf.format(date);
					long systemTime = record.getLong(server_time);
					String heartDateText = sdf.format(new Date(ht));

					Message msg = handler.obtainMessage();
					msg.what = GET_STATE_ONE_KEY_TEST;

					// When the formatted heartbeat equals this fixed text, arg1 keeps the 0 that
					// obtainMessage starts with.
					if (!heartDateText.equals("1970-01-01 08:00:00")) {

						Date serverDate = new Date(systemTime);
						String serverDateText = sdf.format(serverDate);
						long diff = systemTime - heart_time;

						// Worked cases: heartbeat 30 minutes old gives 0; heartbeat 10 minutes old
						// but location time 6 minutes old gives 1; both fresh with speed 12 gives
						// 2, with speed 3 gives 1.
						if (systemTime - ht > 25 * 60 * 1000) {
							msg.arg1 = 0;
						} else if (systemTime - dt > 5 * 60 * 1000) {
							msg.arg1 = 1;
						} else {
							if (speed > 5) {
								msg.arg1 = 2;
							} else {
								msg.arg1 = 1;
							}
						}
					}

					// heartbeat older than the configured timeout (minutes)
					if (systemTime - ht > Integer.valueOf(XNGlobal.getXNGlobal().configData.outTime) * 60 * 1000) {
						msg.arg2 = 1;
					}

					// obj stays null when the status text is empty, so handlers must check obj
					// before using it.
					if (!TextUtils.isEmpty(obd_status)) {
						String state = obd_status.substring(0, 1);
						msg.obj = state;
						Log.d("vivi", "state--" + state);
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(NetworkReasonEnums failEnums, String result) {
			}
		});
	}

	/**
	 * Posts the parsed ConfigData under GET_CONFIG; failures and parse errors post nothing, so a
	 * caller waiting on this message gets no signal then.
	 */
	public static void getConfigure(CheckMds httpUtils, final String url, final Handler handler) {
		Log.d("vivi", "getConfigure-+url" + url);
		httpUtils.checkMds(url, true, false,false, new ICheckMds.NullCheckMds() {

			@Override
			public void onSuccess(String result) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<ConfigData>() {
					}.getType();
					ConfigData configData = gson.fromJson(result, type);
					// If Gson yields null, toString throws here and the exception is swallowed, so
					// no message is sent.
					Log.d("vivi", "route==" + configData.toString());

					Message msg = handler.obtainMessage();
					msg.what = GET_CONFIG;
					msg.obj = configData;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(NetworkReasonEnums failEnums, String result) {

			}
		});
	}

	/**
	 * Any exception while parsing or logging, and any network failure, posts
	 * MSG_GMSG_GET_BRAND_FAIL with no payload.
	 */
	public static void getBrand(CheckMds httpUtils, String url, final Handler handler) {

		httpUtils.checkMds(url, true, false,false, new ICheckMds.NullCheckMds() {

			@Override
			public void onSuccess(String result) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<Brand>() {
					}.getType();
					Brand brand = gson.fromJson(result, type);
					Log.d("vivi", "Brand==" + brand.toString());

					Message msg = handler.obtainMessage();
					msg.what = MSG_GET_BRAND;
					msg.obj = brand;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_GMSG_GET_BRAND_FAIL);
				}
			}

			@Override
			public void onFailure(NetworkReasonEnums failEnums, String result) {
				handler.sendEmptyMessage(MSG_GMSG_GET_BRAND_FAIL);
			}
		});
	}

	/**
	 * Failure reuses the brand failure code, so a handler waiting for both brands and models
	 * cannot tell which request failed from what alone.
	 */
	public static void getModels(CheckMds httpUtils, String url, final Handler handler) {
		Log.d("vivi", "getBrand-+url" + url);
		httpUtils.checkMds(url, true, false,false, new ICheckMds.NullCheckMds() {

			@Override
			public void onSuccess(String result) {
				try {
					Log.d("vivi", "getBrand " + result);
					Gson gson = new Gson();
					Type type = new TypeToken<Models>() {
					}.getType();
					Models models = gson.fromJson(result, type);
					Log.d("vivi", "Brand==" + models.toString());

					Message msg = handler.obtainMessage();
					msg.what = MSG_GET_MODELS;
					msg.obj = models;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_GMSG_GET_BRAND_FAIL);
				}
			}

			@Override
			public void onFailure(NetworkReasonEnums failEnums, String result) {
				handler.sendEmptyMessage(MSG_GMSG_GET_BRAND_FAIL);
			}
		});
	}

	/**
	 * Queries whether the running version (XNGlobal.mVer) is the latest, stores the first returned
	 * entry through VersionUtils, then passes the whole list to uiCallBack.
	 */
	public static void getIsLastAppVersion(final Context context, boolean isMDSExpire,
			final IHttpUICallBack.NullUICallBack uiCallBack) {
		// Final so the anonymous callback below can pass it to onFail.
		final String result = "";
		String urlIsLastVersion = "http://vipapi.gps-service.example/GetDateServices.asmx/getIsLastAppVersion"
				+ "?appName=xyXiaKe" + "&platform=android" + "&version=" + XNGlobal.mVer;

		CheckMds mCheckMds = new CheckMds(context);
		mCheckMds.checkMds(urlIsLastVersion, false, isMDSExpire,false, new ICheckMds.NullCheckMds() {

			@Override
			public void onSuccess(String results) {
				try {
					JSONObject jsonObject = new JSONObject(results);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONArray jsonData = jsonObject.getJSONArray("data");
						List<IsLastAppVersion> isLastAppVersions = new ArrayList<IsLastAppVersion>();
						Gson gson = new Gson();
						Type isLastAppVersionsType = new TypeToken<List<IsLastAppVersion>>() {
						}.getType();

						isLastAppVersions = gson.fromJson(jsonData.toString(), isLastAppVersionsType);

						// An empty data array neither saves nor calls uiCallBack, so the caller
						// gets no callback in that case.
						if (isLastAppVersions.size() > 0) {
							IsLastAppVersion isLastAppVersion = isLastAppVersions.get(0);
							VersionUtils.saveVersion(context, isLastAppVersion);
							uiCallBack.onSuccess(isLastAppVersions);
						}

					} else {
						// On success false the server's errorDescribe text goes to onFail; a
						// missing field throws and is only printed.
						String errorDescribe = jsonObject.getString("errorDescribe");
						uiCallBack.onFail(errorDescribe);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(NetworkReasonEnums failEnums, String results) {

				// Passes the outer constant, not the response body named results.
				uiCallBack.onFail(result);
			}
		});

	}

	/**
	 * Collects the ImgUrl of each data element and hands the list to callbackList; the handler is
	 * only told about failures.
	 */
	public static void getAppHomeTopList(CheckMds httpUtils, String language, String serverTag, final Handler mHandler,
			Context mContext,CallbackList callbackList) {
		// The current millisecond timestamp makes each request URL distinct between calls.
		String url = Constanst.URL
				+ "GetDateServices.asmx/GetDate?method=GetAppHomeTopList&timetick=" + System.currentTimeMillis()
				+ "&language=" + language + "&serverTag=" + serverTag;

		httpUtils.checkMds(url, true, false,false, new ICheckMds.NullCheckMds() {

			@Override
			public void onFailure(NetworkReasonEnums failEnums, String result) {
				// Network failure is signalled with what -1, while an unsuccessful or unparseable
				// response uses 0, letting the handler tell the two apart.
				Message msg = new Message();
				msg.what = -1;
				// callbackList.onFailure runs before the handler message is queued.
				callbackList.onFailure();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String result) {
				Log.e("FriendsOperation", result + "");
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					Log.e("jsonObject", jsonObject + "");
					if (jsonObject.getBoolean("success")) {
						JSONArray circleList = jsonObject.getJSONArray("data");
						int leng = circleList.length();
						List<String> imgUrlList = new ArrayList<String>();
						for (int i = 0; i < leng; i++) {
							// opt returns null for a missing index; the cast assumes every element
							// is an object, and a non-object element throws ClassCastException,
							// which the JSONException catch does not cover.
							String imgUrl = ((JSONObject) circleList.opt(i)).getString("ImgUrl");
							imgUrlList.add(imgUrl);
						}
						callbackList.onSuccess(imgUrlList);

					} else {
						Message msg = new Message();
						msg.what = 0;
						callbackList.onFailure();
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					callbackList.onFailure();
					mHandler.sendMessage(msg);
				}
			}

		});
	}
	
	 /**
	  * Receives the image URL list from getAppHomeTopList; list is raw-typed but holds only
	  * Strings when filled there.
	  */
	 public interface CallbackList
	    {
	        void onSuccess(List list);

	        void onFailure();
	    }
}
