/*
 * Shows the chosen car's latest reported position on a map page loaded from assets into a WebView,
 * and drives that page by loading javascript: URLs. A handler ticks once a second as a countdown.
 * When the countdown runs out it fetches the car's newest GPS record through CheckMds, and the
 * callback turns it into a status text and map calls. The callback also saves the car position as
 * integer micro-degrees in lat/lon, plus an escaped info string, which the route buttons reuse
 * later. The compass button adds the phone's own position from LocationManager so the page can
 * draw a route between the two.
 */
package com.lormerel.zhongxin.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.JsObj;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//谷歌地图
public class GoogleCarLocation extends BaseActivity {
	private XNGlobal xnGlobal;
	private Car curCar;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	/**
	 * Guards the first countdown start in onCreate so it is queued only once per instance.
	 */
	private boolean isFirst = true;
	@ViewInject(R.id.tv_refresh_time)
	private TextView tvTime;
	private HttpUtils httpUtils;
	@ViewInject(R.id.gmapView)
	private WebView mapView;
	private boolean isDrawRoute = false;
	private boolean isRemoved = false;
	private boolean isFirstAdd = true;
	/**
	 * Escaped label text for the map page, rebuilt on each successful fetch and reused by both
	 * buttons and the location listener.
	 */
	private String info;
	/**
	 * Every position received since creation, in order, as "{'lat':..,'lng':..}" strings. It grows
	 * by one per successful fetch and is never trimmed.
	 */
	private List<String> valueList;
	/**
	 * Car latitude and longitude scaled by 1E6 and truncated, so 31.2345678 is stored as 31234567
	 * and read back as 31.234567.
	 */
	private int lat;
	private int lon;
	@ViewInject(R.id.btn_clean_route)
	private ImageView btn_clean_route;
	@ViewInject(R.id.btn_zhi_nan_zhen)
	private ImageView btn_zhi_nan_zhen;
	private Criteria criteria;
	private LocationManager loctionManager;
	private LocationListener locationListener;
	private String values;
	private double myLat;
	private double myLon;
	/**
	 * Set only after the compass button has drawn its first route, so the listener redraws on
	 * fixes only after that first route exists.
	 */
	private boolean myposition;
	private String state_google_map;
	private String time_map;
	private String location_time_map;
	private boolean route;
	private static final String MAPURL = "file:///android_asset/mapv3.html";// 谷歌地图链接
	private DemoApplication app;
	@ViewInject(R.id.tv_location_map)
	private TextView tv_location_map;
	@ViewInject(R.id.cb_satellite)
	private CheckBox cb_satellite;

	/**
	 * Countdown seconds shown in tvTime. The handler keeps it between 0 and 10.
	 */
	private int dateTime = 10;

	/**
	 * Runs on the main thread. Message 2 is the once-a-second countdown tick, and
	 * WebUtils.MSG_GET_ADDRESS carries an address String shown under the map.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// A value of 0 (or anything out of range) resets to 10. Otherwise it counts down,
				// and reaching 0 triggers a refresh. From 10 the display shows 9…0 and then 10, so
				// a fetch happens every 11 ticks.
				if (dateTime <= 0 || dateTime > 10) {
					dateTime = 10;
				} else {
					dateTime--;
					if (dateTime == 0) {// 自动刷新车辆位置
						getCarNewestLacation(true);
					}
				}
				tvTime.setText(dateTime + "");
				// Each tick queues the next, so the loop runs until message 2 is removed in
				// onResume or onDestroy.
				handler.sendEmptyMessageDelayed(2, 1000);// 每秒倒计时一次
				break;
			case WebUtils.MSG_GET_ADDRESS:
				String adrress = (String) msg.obj;
				tv_location_map.setText(getResources().getString(
						R.string.loaction)
						+ adrress);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reads the current car from XNGlobal before initView so the title button can show its name.
	 * valueList is created before the first fetch, whose callback appends to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.google_activity_overlay);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		xnGlobal = XNGlobal.getXNGlobal();
		curCar = xnGlobal.getCar();
		httpUtils = new HttpUtils();
		initView();

		if (isFirst) {// 首次刷新
			isFirst = false;
			handler.sendEmptyMessageAtTime(2, 5000);
		}
		valueList = new ArrayList<String>();
		getCarNewestLacation(true);

		mapView.getSettings().setJavaScriptEnabled(true);// webview开启js支持
		mapView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
		// 支持缩放
		mapView.getSettings().setSupportZoom(true);
		mapView.getSettings().setBuiltInZoomControls(true);
		mapView.setWebViewClient(new WebViewClient());
		// 设置js调用Java方法类
		mapView.addJavascriptInterface(new JsObj(handler), "android");
		mapView.loadUrl(MAPURL);// 自己地图
		mapView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置是否允许webview使用js打开windows

		// 开启定位功能
		mapView.getSettings().setGeolocationEnabled(true);
		mapView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
		// 开启 Application Caches 功能
		mapView.getSettings().setAppCacheEnabled(true);
		mapView.getSettings().setDatabaseEnabled(true);
		mapView.getSettings().setDomStorageEnabled(true);

		mapView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// Grants geolocation to every origin the page asks from, without remembering the
				// grant.
				callback.invoke(origin, true, false);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// 位置管理
		loctionManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	}

	/**
	 * Clears route mode, then restarts the countdown at 4 after removing any pending tick so only
	 * one loop runs. The immediate tick shows 3, and the refresh comes about three seconds later.
	 * The car is reread in case another screen changed it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		route = false;
		myposition = false;
		dateTime = 4;
		handler.removeMessages(2);
		curCar = XNGlobal.getXNGlobal().getCar();
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
		handler.sendEmptyMessageDelayed(2, 0);
		super.onResume();
	}

	@Override
	void onBack() {
		app.FinishActivity(this);

	}

	@Override
	public void onBackPressed() {
		onBack();

	}

	/**
	 * Opens car selection and finishes this screen, so a fresh instance reads the newly chosen
	 * car.
	 */
	@Override
	void onCarNumClick() {
		Intent intent = new Intent(this, SelectCarActivity.class);
		startActivity(intent);
		onBack();
	}

	private void initView() {
		ViewUtils.inject(this);
		setBtnBack();
		setCarNum();
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
		setTitle(getResources().getString(R.string.home_cheliangweizhi));

		btn_clean_route.setOnClickListener(onClickListener);
		btn_zhi_nan_zhen.setOnClickListener(onClickListener);
		cb_satellite.setOnCheckedChangeListener(onCheckedChangeListener);
		initMap();
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Checked calls satellite("0") on the page. Unchecked calls satellite() with no
			// argument.
			switch (buttonView.getId()) {
			case R.id.cb_satellite:
				if (isChecked) {
					mapView.loadUrl(String.format("javascript:satellite(\"%s\")", 0));
					Toast.makeText(GoogleCarLocation.this, getString(R.string.str_weixing_on), Toast.LENGTH_SHORT).show();
				} else {
					mapView.loadUrl("javascript:satellite()");
					Toast.makeText(GoogleCarLocation.this, getString(R.string.str_weixing_off), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}

		}

	};

	/**
	 * Blocks the calling thread for one second. Then, only when isDrawRoute is set, it clears the
	 * flag and sends the stored car position to initSearch.
	 */
	public void initMap() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (isDrawRoute) {
			isDrawRoute = false;
			double d_lat = (double) lat / 1E6;
			double d_lon = (double) lon / 1E6; // 汽车当前经纬度
			mapView.loadUrl(String.format("javascript:initSearch(\"%s\",\"%s\")", +d_lat, d_lon));
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Leaves route mode: stops location updates and redraws just the car marker with its
			// label.
			if (v == btn_clean_route) {
				route = false;
				myposition = false;
				if (locationListener != null) {
					loctionManager.removeUpdates(locationListener);
				}
				double d_lat = (double) lat / 1E6;
				double d_lon = (double) lon / 1E6; // 汽车当前经纬度
				mapView.loadUrl(String.format("javascript:initSearch(\"%s\",\"%s\",\"%s\")", +d_lat, d_lon, info));
				if (isRemoved) {
					handler.sendEmptyMessage(2);
					isRemoved = false;
				}
			} else if (v == btn_zhi_nan_zhen) {
				// Enters route mode: picks the best enabled provider for low-accuracy,
				// medium-power fixes. It draws a route at once from the cached network fix and
				// redraws on each live fix.
				route = true;
				criteria = new Criteria();
				loctionManager.getProvider("wifi");
				criteria.setAccuracy(Criteria.ACCURACY_LOW);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
				myposition = false;
				String provider = loctionManager.getBestProvider(criteria, true);
				// A listener left by an earlier tap stops before the new one starts.
				if (locationListener != null) {
					loctionManager.removeUpdates(locationListener);
				}
				locationListener = new LocationListener() {
					@Override
					public void onStatusChanged(String providerName, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String providerName) {
					}

					@Override
					public void onProviderDisabled(String providerName) {
					}

					// Uses the car position as of the latest fetch, so routes follow both the car
					// and the phone.
					@Override
					public void onLocationChanged(Location location) {
						double d_lat = (double) lat / 1E6;
						double d_lon = (double) lon / 1E6; // 汽车当前经纬度
						double taxiLatitude = location.getLatitude();
						double taxiLongitude = location.getLongitude(); // 我当前经纬度
						if (myposition) {
							mapView.loadUrl(String.format("javascript:initSearch2(\"%s\",\"%s\",\"%s\",\"%s\",\"%s\")",
									+d_lat, d_lon, info, taxiLatitude, taxiLongitude));
						}
					}
				};
				// With location switched off there is no provider, and only the cached fix below is
				// drawn.
				if (provider != null) {
					loctionManager.requestLocationUpdates(provider, 0, 0, locationListener);
				}
				Location lastKnownLocation = loctionManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				double d_lat = (double) lat / 1E6;
				double d_lon = (double) lon / 1E6; // 汽车当前经纬度
				// With no cached network fix, myLat/myLon keep their previous values, 0.0 before any
				// fix.
				if (lastKnownLocation != null) {
					myLat = lastKnownLocation.getLatitude();
					myLon = lastKnownLocation.getLongitude();
				}

				// Draws the first route before setting myposition, so the listener only redraws
				// after this call.
				mapView.loadUrl(
						String.format("javascript:initSearch2(\"%s\",\"%s\",\"%s\",\"%s\",\"%s\")", +d_lat, d_lon, info,
								myLat, myLon));
				myposition = true;
			}

		}
	};

	/**
	 * Does nothing without a selected car. The dialog flag is passed to CheckMds.
	 */
	private void getCarNewestLacation(boolean isShowDialog) {
		if (curCar != null) {
			// The object id fills school_id, custid and user_id alike. timetick makes each URL
			// unique.
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + System.currentTimeMillis()
					+ "&method=getUserAndGpsInfoByIDsUtcNew&school_id=" + curCar.getObjectid() + "&custid="
					+ curCar.getObjectid() + "&mapType=GOOGLE" + "&option=cn&user_id=" + curCar.getObjectid()
					+ "&t=1415173357683";

			new CheckMds(this).checkMds(path, true, isShowDialog, false, callBack_getCarNewestLacation);
		}
	}

	private ICheckMds.NullCheckMds callBack_getCarNewestLacation = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				// Uses only the first data item and its first record. A missing field throws
				// JSONException, and the map keeps its previous state.
				JSONObject root = new JSONObject(result);
				JSONArray dataArray = root.getJSONArray("data");
				JSONObject item = dataArray.getJSONObject(0);
				JSONObject keyObject = item.getJSONObject("key");
				// key 中保存的是各字段在 records 数组中的下标
				int sys_time = keyObject.getInt("sys_time");
				int weidu = keyObject.getInt("jingdu");
				int jingdu = keyObject.getInt("weidu");
				int datetime = keyObject.getInt("datetime");
				int heart_time = keyObject.getInt("heart_time");
				int server_time = keyObject.getInt("server_time");
				int hangxiang = keyObject.getInt("hangxiang");
				int status = keyObject.getInt("status");
				int su = keyObject.getInt("su");

				JSONArray recordArr = item.getJSONArray("records");
				JSONArray record = recordArr.getJSONArray(0);

				long sys_time_value = record.getLong(sys_time);
				record.getLong(server_time);
				long heart_time_value = record.getLong(heart_time);
				double la = record.getDouble(jingdu);
				double lo = record.getDouble(weidu);
				long datetime_value = record.getLong(datetime);
				double hangxiang_value = record.getDouble(hangxiang);
				double su_value = record.getDouble(su);
				record.getInt(status);

				// 获取时间
				Date dateTime = new Date(datetime_value);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timestr = simpleDateFormat.format(dateTime);
				// A fix time that formats to this exact string gets state4 and skips the freshness
				// checks.
				if (timestr.equals("1970-01-01 08:00:00")) {
					state_google_map = getResources().getString(R.string.state4);
				} else {
					long sysTime = System.currentTimeMillis(); // 当前时间
					Date dateSys = new Date(sysTime);
					String timeSys = simpleDateFormat.format(dateSys);
					long delat_time = sysTime - heart_time;
					Log.d("vivi", "系统时间---" + timeSys);

					// Thresholds come from configData and are multiplied by 60000 ms. With
					// STATIC_SECONDS "10" and OFF_LINE_TIME "30", a 20-minute-old heartbeat gives
					// state2 and a 40-minute-old one gives state1. With a fresh heartbeat, a stale
					// fix or a speed of 5 or less gives state2.
					if (sysTime - heart_time_value > Integer.valueOf(XNGlobal.getXNGlobal().configData.STATIC_SECONDS)
							* 60 * 1000) {// 心跳长时间未更新
						if (sysTime - heart_time_value > Integer
								.valueOf(XNGlobal.getXNGlobal().configData.OFF_LINE_TIME) * 60 * 1000) {// 超过离线时间为离线
							state_google_map = getResources().getString(R.string.state1);
						} else {// 没动
							state_google_map = getResources().getString(R.string.state2);
						}
					} else {
						// 非离线
						if (sysTime - sys_time_value > Integer
								.valueOf(XNGlobal.getXNGlobal().configData.STATIC_SECONDS) * 60 * 1000) {// 定位长时间未更新
							state_google_map = getResources().getString(R.string.state2);
						} else {// 运动
							if (su_value > 5) {
								state_google_map = getResources().getString(R.string.call_sudu) + su_value
										+ "km/h" + "[" + getResources().getString(R.string.state3)
										+ ConsUtils.computeFangXiang(GoogleCarLocation.this, su_value, hangxiang_value) + "]";
							} else {// 静止
								state_google_map = getResources().getString(R.string.state2);
							}
						}
					}
				}
				time_map = getResources().getString(R.string.call_shijian) + timestr;
				Date datejingdu = new Date(sys_time_value);
				String timestrjingdu = simpleDateFormat.format(datejingdu);
				location_time_map = getResources().getString(R.string.call_dingwei) + timestrjingdu;
				// Centres the page on the new position before lat/lon are updated for later button
				// taps.
				mapView.loadUrl(String.format("javascript:returnCenter(\"%s\",\"%s\")", +la, lo));
				lat = (int) (la * 1E6);
				lon = (int) (lo * 1E6);

				info = jsEscape("[" + "{'curCar':" + "'" + jsEscape(curCar.getFullName()) + "'},{'state_google_map':" + "'"
						+ jsEscape(state_google_map) + "'},{'time_map':" + "'" + jsEscape(time_map) + "'},{'location_time_map':" + "'"
						+ jsEscape(location_time_map) + "'}]");
				values = "{'lat':" + la + ",'lng':" + lo + "}";
				valueList.add(values);

				// From the second fetch on, valueList's toString, a bracketed comma list of every
				// stored point, is passed so the page draws the track. The first fetch only places
				// the marker.
				if (valueList.size() >= 2) {
					mapView.loadUrl(String.format("javascript:locationDrawlines(\"%s\",\"%s\")", valueList, info));
				} else {
					mapView.loadUrl(String.format("javascript:initSearch(\"%s\",\"%s\",\"%s\")", +la, lo, info));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Failures change nothing, and the countdown goes on to the next attempt.
		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnum, String data) {
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(2);
		if (locationListener != null) {
			loctionManager.removeUpdates(locationListener);
		}
	}

	private static String jsEscape(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' '
					|| (c >= 0x80 && c != 0x2028 && c != 0x2029)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
