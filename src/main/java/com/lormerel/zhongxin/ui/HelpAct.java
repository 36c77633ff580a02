/*
 * Rescue screen for the currently selected car: it shows the car's name, the help phone numbers,
 * the car's position on a Baidu map with its street address, whether a vehicle has been
 * dispatched, and a floating countdown to the next position refresh. onCreate starts a chain of
 * server calls: the help-numbers callback requests the dispatch status, whose callback requests
 * the car location, whose callback places the marker and starts a reverse geocode. A Handler ticks
 * once a second and refreshes the location each time its countdown reaches zero. Every request
 * needs curCar, so with no selected car nothing is fetched and a submit shows only a failure
 * dialog.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAct extends BaseActivity {

	@ViewInject(R.id.tv_last_help_time)
	private TextView tv_last_help_time;

	@ViewInject(R.id.tv_is_need_car)
	private TextView tv_is_need_car;

	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;

	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;

	@ViewInject(R.id.btn_commit)
	private Button btn_commit;

	@ViewInject(R.id.tv_police_tel)
	private TextView tv_police_tel;

	@ViewInject(R.id.view_police_tel)
	private View view_police_tel;

	@ViewInject(R.id.tv_service_provider_tel)
	private TextView tv_service_provider_tel;

	@ViewInject(R.id.view_service_provider_tel)
	private View view_service_provider_tel;

	@ViewInject(R.id.safetyPhone)
	private TextView tv_safetyPhone;

	@ViewInject(R.id.view_safetyPhone)
	private View view_safetyPhone;

	private DemoApplication app;
	@ViewInject(R.id.tv_my_location)
	private TextView tv_my_location;

	@ViewInject(R.id.mapView_help)
	private MapView mMapView;

	private Car curCar;
	private Marker marker;
	private BaiduMap mBaiduMap;
	private boolean isFirst = true;

	private TextView tvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_help);

		app = (DemoApplication) getApplication();
		app.addActivity(this);

		initViews();

		// windowManager must be set before showRefreshFloatWindow, which adds its overlay through
		// it.
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// The car is read only here; choosing another car through onCarNumClick does not change
		// curCar in this instance.
		curCar = XNGlobal.getXNGlobal().getCar();
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}

		// 获取拨号
		getHelpTel();
		showRefreshFloatWindow();

		// The first countdown tick comes after five seconds; each tick then schedules the next one
		// a second later.
		handler.sendEmptyMessageDelayed(2, 5000);

	}

	private WindowManager.LayoutParams mParams;
	private WindowManager windowManager;

	private void showRefreshFloatWindow() {
		mParams = new WindowManager.LayoutParams();
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay neither takes focus nor receives touches, so taps pass through to the screen
		// beneath it.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		mParams.format = PixelFormat.TRANSLUCENT;
		// Placed 20 px from the left and 190 px from the top of the screen.
		mParams.x = 20;
		mParams.y = 190;

		View view = LayoutInflater.from(this).inflate(R.layout.refresh_view, null);

		// tvTime is the label the Handler writes the countdown to, and its parent is what
		// onDestroy removes.
		tvTime = (TextView) view.findViewById(R.id.tv_refresh_time);

		windowManager.addView(view, mParams);
	}

	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (isFirst) {
				isFirst = false;
			}
		}
	};

	private void openPhone(String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent DialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		DialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(DialIntent);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == btn_commit) {
				// 提交求救
				commitHelp();
			} else if (v == view_police_tel) {
				// Each phone row dials whatever its text view shows at the moment, which the
				// help-numbers callback fills in.
				String tel = tv_police_tel.getText().toString();
				openPhone(tel);
			} else if (v == view_safetyPhone) {
				String tel = tv_safetyPhone.getText().toString();
				openPhone(tel);
			} else if (v == view_service_provider_tel) {
				String tel = tv_service_provider_tel.getText().toString();
				openPhone(tel);
			}
		}
	};

	private void commitHelp() {
		if (curCar == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(HelpAct.this);
			builder.setTitle(getResources().getString(R.string.xn_tishi)).setMessage(getResources().getString(R.string.help_tijiaoshibai)).create()
					.show();
		} else {
			// Requests submitRescue for the car's macid; the reply is handled by
			// callBack_commitHelp.
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?method=submitRescue" + "&macid=" + curCar.getMacid() + "&timetick="
					+ String.valueOf(System.currentTimeMillis());
			new CheckMds(this).checkMds(path, true, false, false, callBack_commitHelp);
		}

	}

	private void getHelpTel() {
		if (curCar != null) {
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + String.valueOf(System.currentTimeMillis())
					+ "&method=getHelp" + "&macid=" + curCar.getMacid();
			new CheckMds(this).checkMds(path, true, false, false, callBack_getHelpTel);
		}
	}

	private void getCarLocation(boolean isShowDialog) {
		if (curCar != null) {
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + String.valueOf(System.currentTimeMillis())
					+ "&method=getCarLocation" + "&macid=" + curCar.getMacid() + "&mapType=BAIDU";
			// Only the countdown-driven refresh passes true for isShowDialog; the refresh in the
			// startup chain passes false.
			new CheckMds(this).checkMds(path, true, isShowDialog, false, callBack_getCarLocation);
		}
	}

	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setCarNum();
		setTitle(getResources().getString(R.string.home_jiuyuan));

		btn_commit.setOnClickListener(onClickListener);
		view_safetyPhone.setOnClickListener(onClickListener);
		view_police_tel.setOnClickListener(onClickListener);
		view_service_provider_tel.setOnClickListener(onClickListener);

		initMap();
	}

	private void initMap() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Zoom level 20 is applied once here; later location replies only move the centre.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
		mMapView.showZoomControls(true);
		mBaiduMap.setMapStatus(msu);
	}

	private void addMarker(LatLng point) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.car);
		// construct MarkerOption，用户绘制Marker
		MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
		// add Marker to the map
		marker = (Marker) mBaiduMap.addOverlay(option);
	}

	private void updateMarkerPos(LatLng point) {
		// marker is created by addMarker on the first location reply, so this must only run after
		// that.
		marker.setPosition(point);
	}

	@Override
	void onBack() {
		onBackPressed();

	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(this, SelectCarActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back, whether from the key or through onBack, goes through the application's
		// FinishActivity rather than the default finish.
		app.FinishActivity(this);
	}

	ICheckMds.NullCheckMds callBack_getHelpTel = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			// The dispatch request starts before parsing, so the chain to the location request
			// continues even if this reply is malformed.
			getHelpCarLoaction();

			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					// getString throws on any missing key, in which case none of the three numbers
					// is updated.
					JSONObject data = jsonObject.getJSONObject("data");
					String factoryPhone = data.getString("factoryPhone");
					String FirePhone = data.getString("FirePhone");
					String safetyPhone = data.getString("safetyPhone");
					String sorttel = data.getString("sorttel");

					// FirePhone fills the police row, sorttel the service provider row and
					// safetyPhone the safety row.
					tv_police_tel.setText(FirePhone + "");
					tv_service_provider_tel.setText(sorttel);
					tv_safetyPhone.setText(safetyPhone);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			Log.d("vivi", "callBack_getHelpTel------" + result);
		}
	};

	/**
	 * True until the first location reply creates the marker; later replies only move it.
	 */
	private boolean isFirstAdd = true;

	ICheckMds.NullCheckMds callBack_getCarLocation = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					// 车的位置
					double la = jsonObject.getDouble("lat");
					double ln = jsonObject.getDouble("lon");
					int latE6 = (int) (la * 1e6);
					int lonE6 = (int) (ln * 1e6);
					String visited = jsonObject.getString("visited");
					String ptime = jsonObject.getString("ptime");
					tv_last_help_time.setText(ptime);

					String url = "http://g.gpsoo.net/o.jsp?i=" + ln + "," + la + ",0&map=BAIDU";
					LatLng latLng = new LatLng(la, ln);

					// Each reply starts a fresh reverse geocode, which fills tv_my_location
					// asynchronously.
					getAddress(latLng);

					if (isFirstAdd) {
						isFirstAdd = false;
						addMarker(new LatLng(la, ln));
					} else {

						updateMarkerPos(new LatLng(la, ln));
					}

					// Recentres the map on the car after every reply, keeping the zoom set in
					// initMap.
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
					mBaiduMap.setMapStatus(u);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			Log.d("vivi", "callBack_getCarLocation------" + result);
		}
	};

	ICheckMds.NullCheckMds callBack_commitHelp = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				// The server's success flag picks the dialog; a transport failure in onFailure
				// shows the same failure message.
				if (success) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HelpAct.this);
					builder.setTitle(getResources().getString(R.string.xn_tishi))
							.setMessage(getResources().getString(R.string.help_tijiaochenggong)).create().show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(HelpAct.this);
					builder.setTitle(getResources().getString(R.string.xn_tishi)).setMessage(getResources().getString(R.string.help_tijiaoshibai))
							.create().show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(HelpAct.this);
			builder.setTitle(getResources().getString(R.string.xn_tishi)).setMessage(getResources().getString(R.string.help_tijiaoshibai)).create()
					.show();

		}
	};
	private String address = "";

	// 获取地址
	private void getAddress(LatLng latLng) {
		// A new geocoder per lookup, so overlapping lookups never share a listener.
		final GeoCoder mSearch = GeoCoder.newInstance();

		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
				// Each lookup has its own geocoder, released once it has answered.
				mSearch.destroy();
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// The text is set through runOnUiThread, so the view is touched on the UI
					// thread whatever thread delivers the result.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tv_my_location.setText(getResources().getString(R.string.loaction) + result.getAddress());
						}
					});

				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {

			}
		});
	}

	protected void getHelpCarLoaction() {
		if (curCar != null) {
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + String.valueOf(System.currentTimeMillis())
					+ "&method=getDispatchLocation" + "&macid=" + curCar.getMacid() + "&mapType=BAIDU";
			new CheckMds(this).checkMds(path, true, false, false, callBack_getHelpCarLoaction);
		}
	}

	private ICheckMds.NullCheckMds callBack_getHelpCarLoaction = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			// The location request runs before this reply is parsed, so the map still loads when
			// the reply is empty or malformed.
			getCarLocation(false);

			try {
				Log.d("vivi", "arg0---" + result);

				// An empty reply clears the dispatch status; a reply with success false is shown
				// as not dispatched.
				if (TextUtils.isEmpty(result)) {
					tv_is_need_car.setText("");
				} else {
					JSONObject jsonObject = new JSONObject(result);
					// {"dispatchList":[],"success":true}
					Log.d("vivi", "callBack_getHelpCarLoaction--arg0.result--" + result);

					boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONArray dispatchList = jsonObject.getJSONArray("dispatchList");
						// An empty dispatchList means no vehicle has been sent yet; any entry
						// means one has.
						if (dispatchList.length() == 0) {
							tv_is_need_car.setText(R.string.help_weipaiche);
						} else {
							tv_is_need_car.setText(R.string.help_yipaiche);
						}
					} else {
						tv_is_need_car.setText(R.string.help_weipaiche);
					}
				}

			} catch (JSONException e) {
				Log.d("vivi", "getHelpCarLoaction---JSONException");
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			Log.d("vivi", "getHelpCarLoaction---onFailure");
		}
	};

	/**
	 * Seconds left before the next automatic location refresh, counting from 10 down to 0.
	 */
	private int time = 10;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				tv_my_location.setText(getResources().getString(R.string.loaction) + address);
				break;
			case 2:
				// Trace: 10 goes to 9 and on down to 1 and then 0, which fires
				// getCarLocation(true) and shows 0; on the next tick 0 fails the range test and
				// resets to 10, so a refresh happens about every 11 seconds.
				if (time > 0 && time <= 10) {
					time--;

					if (time == 0) {
						getCarLocation(true);
					}
				} else {
					time = 10;
				}
				tvTime.setText(time + "");
				Log.d("vivi", "time--" + time);

				// The message posts itself again, so the countdown runs until onDestroy removes
				// pending messages.
				handler.sendEmptyMessageDelayed(2, 1000);
				break;
			}

		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to follow the activity lifecycle, so resume, pause and destroy are
		// passed on to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("vivi", "onDestroy--");

		// The countdown stops first so no tick writes to tvTime or starts a fetch once teardown
		// begins.
		handler.removeMessages(2);
		// The floating window added in onCreate goes with the activity.
		windowManager.removeView((View) tvTime.getParent());
		mMapView.onDestroy();
		super.onDestroy();
	}
}
