/*
 * Shows a rescue screen for one vehicle, passed in the intent as "curCar": a Baidu map with the
 * car's marker and its reverse-geocoded address, three hotline numbers that open the dialer,
 * whether a rescue vehicle has been dispatched, and a button that submits a rescue request.
 * onCreate starts three server queries through CheckMds (hotlines, car location, dispatch list),
 * and each is answered by its own callback field, which parses JSON and fills views. A Handler
 * posts message 2 to itself every second to run a countdown in a floating window, and at 0 the car
 * location is fetched again. Requests need curCar: without it, queries are skipped and submitting
 * shows the failure dialog.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 救援
public class HelpAct1 extends BaseActivity {

	@ViewInject(R.id.mapView_help)
	private MapView mMapView;
	@ViewInject(R.id.tv_is_need_car)
	private TextView tv_is_need_car;
	@ViewInject(R.id.tv_my_location)
	private TextView tv_my_location;
	@ViewInject(R.id.safetyPhone)
	private TextView tv_safetyPhone;
	@ViewInject(R.id.tv_police_tel)
	private TextView tv_police_tel;
	@ViewInject(R.id.tv_service_provider_tel)
	private TextView tv_service_provider_tel;
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	@ViewInject(R.id.tv_last_help_time)
	private TextView tv_last_help_time;

	@ViewInject(R.id.view_police_tel)
	private View view_police_tel;
	@ViewInject(R.id.view_safetyPhone)
	private View view_safetyPhone;
	@ViewInject(R.id.view_service_provider_tel)
	private View view_service_provider_tel;

	private WindowManager windowManager;
	private BaiduMap mBaiduMap;
	private DemoApplication app;
	private Car curCar;
	private WindowManager.LayoutParams mParams;
	private TextView tvTime;

	/**
	 * Cleared on the listener's first call; later layout passes leave it false and do nothing
	 * else.
	 */
	private boolean isFirst = true;
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (isFirst) {
				isFirst = false;
			}
		}
	};

	ICheckMds.NullCheckMds callBack_getHelpTel = new ICheckMds.NullCheckMds() {

		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			Log.d("vivi", "callBack_getHelpTel------" + result);
		}

		@Override
		public void onSuccess(String result) {
			Log.d("vivi", "callBack_getHelpTel------" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A missing "success" key throws JSONException, and the catch only logs, so no
				// view changes.
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					// The numbers sit under a nested "data" object. All four getString calls run
					// before any setText, so if any one key is missing, all three views keep their
					// previous text.
					JSONObject data = jsonObject.getJSONObject("data");
					String factoryPhone = data.getString("factoryPhone");
					String FirePhone = data.getString("FirePhone");
					String safetyPhone = data.getString("safetyPhone");
					String sorttel = data.getString("sorttel");
					tv_police_tel.setText(FirePhone + "");
					tv_service_provider_tel.setText(sorttel);
					tv_safetyPhone.setText(safetyPhone);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Decides between creating the marker and moving it. The first successful location response
	 * calls addMarker; every later one calls updateMarkerPos, which needs the marker that
	 * addMarker stored.
	 */
	private boolean isFirstAdd = true;
	ICheckMds.NullCheckMds callBack_getCarLocation = new ICheckMds.NullCheckMds() {

		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			Log.d("vivi", "callBack_getCarLocation------" + result);
		}

		@Override
		public void onSuccess(String result) {
			Log.d("vivi", "callBack_getCarLocation------" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					// Unlike the hotline response, lat, lon and ptime are read from the top level
					// of the JSON, not from a "data" object.
					double la = jsonObject.getDouble("lat");
					double ln = jsonObject.getDouble("lon");
					final int latE6 = (int) (la * 1e6);
					final int lonE6 = (int)(ln * 1e6);
					String visited = jsonObject.getString("visited");
					String ptime = jsonObject.getString("ptime");
					tv_last_help_time.setText(ptime);
					String url = "http://g.gpsoo.net/o.jsp?i=" + ln + ","
							+ la + "," + 0 + "&map=BAIDU";
					LatLng mDestLatLng = new LatLng(la, ln);
					// Each successful update starts a reverse geocode, so the address line follows
					// the car's newest position.
					getAddress(mDestLatLng);
					if (isFirstAdd) {
						isFirstAdd = false;
						addMarker(new LatLng(la, ln));
					}else {
						updateMarkerPos(new LatLng(la, ln));
					}
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mDestLatLng);
					// Re-centres the map on the car at every refresh, keeping the zoom level that
					// initMap set.
					mBaiduMap.setMapStatus(u);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	ICheckMds.NullCheckMds callBack_commitHelp = new ICheckMds.NullCheckMds() {
		
		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			AlertDialog.Builder ibuilder = new AlertDialog.Builder(HelpAct1.this);
			AlertDialog dialog = ibuilder
					.setTitle(
							getResources().getString(R.string.xn_tishi))
					.setMessage(getResources().getString(R.string.help_tijiaoshibai)).create();
			dialog.show();
		}
		
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if(success){
					AlertDialog.Builder ibuilder = new AlertDialog.Builder(HelpAct1.this);
					AlertDialog dialog = ibuilder
							.setTitle(
									getResources().getString(R.string.xn_tishi))
							.setMessage(getResources().getString(R.string.help_tijiaochenggong)).create();
					dialog.show();
				}else{
					AlertDialog.Builder ibuilder = new AlertDialog.Builder(HelpAct1.this);
					AlertDialog dialog = ibuilder
							.setTitle(
									getResources().getString(R.string.xn_tishi))
							.setMessage(getResources().getString(R.string.help_tijiaoshibai)).create();
					dialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	private ICheckMds.NullCheckMds callBack_getHelpCarLoaction = new ICheckMds.NullCheckMds() {

		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			Log.d("vivi", "getHelpCarLoaction---onFailure");
		}

		@Override
		public void onSuccess(String result) {
			try {
				Log.d("vivi", "arg0---"+result);
				// An empty body blanks the dispatch status rather than claiming either state.
				if(TextUtils.isEmpty(result)){
					tv_is_need_car.setText("");
				}else{
					JSONObject jsonObject = new JSONObject(result);
					Log.d("vivi", "callBack_getHelpCarLoaction--arg0.result--"+result);
					boolean success = jsonObject.getBoolean("success");
					if(success){
						JSONArray dispatchList = jsonObject.getJSONArray("dispatchList");
						if(dispatchList.length()==0){
							//数组长度为0则表示没派车
							tv_is_need_car.setText(R.string.help_weipaiche);
						}else{
							//长度不为0，则表示已经派车了
							tv_is_need_car.setText(R.string.help_yipaiche);
						}
					} else{
						// A response with "success" false is shown as "not dispatched", the same
						// as an empty dispatchList.
						tv_is_need_car.setText(R.string.help_weipaiche);
					}
				}
			} catch (JSONException e) {
				Log.d("vivi", "getHelpCarLoaction---JSONException");
				e.printStackTrace();
			}
		}
	};
	
	private Marker marker;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view identity: the submit button sends the request, and each of the
			// three row views dials the number currently shown in its paired TextView.
			if (v == btn_commit) {
				commitHelp();
			} else if (v == view_police_tel) {
				// If the server has not answered yet, the number is whatever text the layout gave
				// this view.
				String number = tv_police_tel.getText().toString();
				openPhone(number);
			} else if (v == view_safetyPhone) {
				String number = tv_safetyPhone.getText().toString();
				openPhone(number);
			} else if (v == view_service_provider_tel) {
				String number = tv_service_provider_tel.getText().toString();
				openPhone(number);
			}
		}
	};
	/**
	 * Written as "" and read only by the Handler's message 1, which shows it after the location
	 * label.
	 */
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before curCar is read, because ViewUtils.inject fills tvCarNum and
		// the other views that later steps write to.
		baseSetContentView(R.layout.act_help1);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		initViews();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		curCar = (Car) getIntent().getSerializableExtra("curCar");
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
		// All three queries run only when curCar is non-null. Their callbacks arrive later, in any
		// order, and each touches different views.
		getHelpTel();
		getCarLocation();
		getHelpCarLoaction();
		// Must come before the first message 2: handleMessage writes to tvTime, which only exists
		// once the floating window has been inflated here.
		showRefreshFloatWindow();
		// The first countdown tick comes 5 seconds after creation; each tick then schedules the
		// next one.
		handler.sendEmptyMessageDelayed(2, 5000);
	}
	
	private void showRefreshFloatWindow() {
		mParams = new WindowManager.LayoutParams();
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay takes neither focus nor touches, so taps and keys pass through to the
		// activity below it.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		mParams.format = PixelFormat.TRANSLUCENT;
		// Placed 20 px from the left and 190 px from the top of the screen, because gravity is
		// TOP|LEFT.
		mParams.x = 20;
		mParams.y = 190;
		View content = LayoutInflater.from(this).inflate(
				R.layout.refresh_view, null);
		tvTime = (TextView) content
				.findViewById(R.id.tv_refresh_time);
		windowManager.addView(content, mParams);
	}

	private void openPhone(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent DialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ number));
		DialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(DialIntent);
	}

	private void commitHelp() {
		if (curCar == null) {
			AlertDialog.Builder ibuilder = new AlertDialog.Builder(HelpAct1.this);
			AlertDialog dialog = ibuilder
					.setTitle(
							getResources().getString(R.string.xn_tishi))
					.setMessage(getResources().getString(R.string.help_tijiaoshibai)).create();
			dialog.show();
		} else {
			// timetick adds the current millisecond time, so each request URL is distinct; the
			// request is the same as getHelpTel's apart from method=submitRescue.
			String url = Constanst.URL
					+ "/GetDateServices.asmx/GetDate"
					+ "?method=submitRescue&macid="+curCar.getMacid()+"&timetick="
					+ System.currentTimeMillis();
			CheckMds checkMds = new CheckMds(this);
			checkMds.checkMds(url, true, false, false, callBack_commitHelp);
		}
	}

	/**
	 * Fetches the three hotline numbers; callBack_getHelpTel fills the views.
	 */
	private void getHelpTel() {
		if (curCar != null) {
			String url = Constanst.URL
					+ "/GetDateServices.asmx/GetDate"
					+ "?timetick="
					+ System.currentTimeMillis()
					+ "&method=getHelp"
					+ "&macid="
					+ curCar.getMacid();
			Log.d("vivi", "path==" + url);
			CheckMds checkMds = new CheckMds(this);
			checkMds.checkMds(url, true, false, false, callBack_getHelpTel);
		}
	}


	/**
	 * Asks for coordinates in the BAIDU map type, so they can be given directly to the Baidu map
	 * and marker.
	 */
	private void getCarLocation() {
		if (curCar != null) {
			String url = Constanst.URL
					+ "/GetDateServices.asmx/GetDate"
					+ "?timetick="
					+ System.currentTimeMillis()
					+ "&method=getCarLocation"
					+ "&macid="
					+ curCar.getMacid() + "&mapType=" + "BAIDU";
			CheckMds checkMds = new CheckMds(this);
			checkMds.checkMds(url, true, false, false, callBack_getCarLocation);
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
		// Zoom 20 is applied once here; later location updates only pan, so any zoom the user
		// picks is kept.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
		mMapView.showZoomControls(true);
		mBaiduMap.setMapStatus(msu);
	}

	private void addMarker(LatLng latLng) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.car);
		MarkerOptions option = new MarkerOptions().position(latLng).icon(
				bitmap);
		// Keeps the returned overlay, because updateMarkerPos moves this same marker instead of
		// adding a new one.
		marker = (Marker) mBaiduMap.addOverlay(option);
	}

	private void updateMarkerPos(LatLng latLng) {
		// Throws NullPointerException if called before addMarker; the isFirstAdd check in the
		// location callback keeps that order.
		marker.setPosition(latLng);
	}

	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	void onCarNumClick() {
		// Opens car selection on top of this screen; this activity is not finished here.
		Intent intent = new Intent(this, SelectCarActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the application's FinishActivity instead of the default onBackPressed,
		// and onBack goes through here as well.
		app.FinishActivity(this);
	}

	private void getAddress(LatLng latLng) {
		// A new GeoCoder is created on every location update, and each one writes its result to
		// tv_my_location independently, then is released.
		final GeoCoder mSearch = GeoCoder.newInstance();
		mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(latLng));
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(
					final ReverseGeoCodeResult reverseResult) {
				// The coder is released at the start of the callback, so each instance serves
				// exactly one lookup. The result's own fields are still read afterwards.
				mSearch.destroy();
				if (reverseResult != null
						&& reverseResult.error == SearchResult.ERRORNO.NO_ERROR) {
					// The text update is posted to the UI thread, because views may only be
					// changed there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_my_location
									.setText(getResources()
											.getString(R.string.loaction)
											+ reverseResult.getAddress());
						}
					});

				}
			}

			// 地理编码查询结果回调函数
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoResult) {
			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
	}

	/**
	 * Queries the dispatch list; callBack_getHelpCarLoaction turns it into "dispatched" or "not
	 * dispatched".
	 */
	protected void getHelpCarLoaction() {
		if (curCar != null) {
			String url = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick="
					+ System.currentTimeMillis() + "&method=getDispatchLocation"
					+ "&macid=" + curCar.getMacid() + "&mapType=" + "BAIDU";
			CheckMds checkMds = new CheckMds(this);
			checkMds.checkMds(url, true, false, false, callBack_getHelpCarLoaction);
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d("vivi", "onDestroy--");
		// Stops the countdown first, so a pending tick cannot write to tvTime or start a request
		// after the window is gone.
		handler.removeMessages(2);
		// The floating window added in onCreate goes with the activity.
		windowManager.removeView((View) tvTime.getParent());
		// The MapView is torn down before super.onDestroy, matching the order of the other map
		// lifecycle calls.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is told of resume and pause so the map follows the activity's visibility.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	/**
	 * Countdown value shown in the floating window. It moves 10, 9, …, 0, then back to 10, so one
	 * cycle is 11 ticks.
	 */
	private int time = 10;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 1) {
				tv_my_location
						.setText(getResources().getString(R.string.loaction)
								+ address);
			} else if (what == 2) {
				// countdown from 10; reload the car location when it reaches 0
				if (time <= 10 && time > 0)
					time--;
				else {
					time = 10;
				}
				// Worked example: the first tick, at 5 s, shows 9, and 0 is reached at 14 s, which
				// triggers a fetch. After that, 10 shows at 15 s and the next 0 comes at 25 s, so
				// the location is refreshed every 11 seconds.
				if (time == 0) {
					getCarLocation();
				}
				tvTime.setText(time+"");
				Log.d("vivi", "time--"+time);
				// Reschedules unconditionally, so the tick chain runs until onDestroy removes
				// message 2.
				handler.sendEmptyMessageDelayed(2, 1000);
			}
		}

	};
}
