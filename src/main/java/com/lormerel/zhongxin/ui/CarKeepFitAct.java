/*
 * Shows a car's live hardware readings on a speed, water and oil gauge (OilView) and in an
 * expandable list. onCreate takes the car from the intent, builds the row labels and sends one
 * request; callBack_carInfo parses the reply into a key map for CarInforAdapter and moves the
 * three needles. onResume follows the car held in XNGlobal and starts a poll on handler message 1:
 * the first poll comes 20 s after resume, and each later poll comes 10 s after the one before.
 * onPause, onStop and onDestroy remove that pending message, which stops the chain.
 */
package com.lormerel.zhongxin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.CarInforAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.OilView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车保养
 */
public class CarKeepFitAct extends BaseActivity {

	@ViewInject(R.id.car_zhizhen_left)
	private ImageView imgLeftZhiZheng;

	/** 燃油仪表的指针 指针在右 */
	@ViewInject(R.id.car_zhizhen_right)
	private ImageView imgRrightZhiZheng;

	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;

	/** 车的实时状态 */
	@ViewInject(R.id.img_car_state)
	private ImageView imgCarState;

	@ViewInject(R.id.expendLv_car_keep_fit_act)
	private ExpandableListView expandableListView;

	@ViewInject(R.id.img_container)
	private View imgContainer;

	// 数据列表
	private String[] infors;

	/**
	 * Label text from the "id" extra, shown on the car-number button.
	 */
	private String carNum;
	/**
	 * Car sent with each hardware request; onCreate and onResume replace it with the current car's
	 * macid.
	 */
	private String macid;

	private DemoApplication app;
	@ViewInject(R.id.oilView)
	private OilView oilView;

	private boolean isExpand = true;

	private int counter = 0;

	/**
	 * Parses the "rows" object of the hardware response. Any missing key, or a speed, water
	 * temperature or oil level that is no number, ends in the same failure toast as a network error
	 * or a false "success".
	 */
	private ICheckMds.NullCheckMds callBack_carInfo = new ICheckMds.NullCheckMds() {

		@Override
		public void onFailure(NetworkReasonEnums reason, String msg) {
			Toast.makeText(CarKeepFitAct.this, getString(R.string.loading_Data_shi_ban),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String result) {
			Log.d("vivi", "arg0.result=" + "----" + result);
			try {
				JSONObject jObject = new JSONObject(result);
				boolean success = jObject.getBoolean("success");
				if (success) {
					JSONObject rows = jObject.getJSONObject("rows");

					// P1 and P8 are read but not put in the map; P1 drives the speed needle below.
					String fraction = rows.getString("fraction");
					String P1 = rows.getString("P1");// 车速
					String P2 = rows.getString("P2");
					String P3 = rows.getString("P3");
					String P8 = rows.getString("P8");// 环境温度
					Log.d("vivi", "环境温度=="+P8);
					String P12 = rows.getString("P12");
					String P13 = rows.getString("P13");
					String P11 = rows.getString("P11");

					String P18 = rows.getString("P18");
					String P47 = rows.getString("P47");// 剩余油量
					String CurCodeTime = rows.getString("CurCodeTime");
					String StateTime = rows.getString("StateTime");
					String P9 = rows.getString("P9");

					HashMap<String, String> hashMap = new HashMap<String, String>();

					hashMap.put("StateTime", StateTime);
					// The adapter sees CurCodeTime under the key "obsTime".
					hashMap.put("obsTime", CurCodeTime);
					hashMap.put("fraction", fraction);
					hashMap.put("P13", P13);
					hashMap.put("P47", P47);
					hashMap.put("P12", P12);
					hashMap.put("P2", P2);
					hashMap.put("P3", P3);
					hashMap.put("P18", P18);
					hashMap.put("P11", P11);
					hashMap.put("P9", P9);

					// Every poll builds a new adapter and re-expands group 0, so the list stays
					// open after each refresh.
					CarInforAdapter carInforAdapter = new CarInforAdapter(hashMap, infors,
							CarKeepFitAct.this);
					expandableListView.setAdapter(carInforAdapter);
					expandableListView.expandGroup(0);
					isExpand = true;

					// Example: "87.6" becomes 87; "255" is held at 240; an empty value sets the
					// needle to 0. A negative value is passed on as it is.
					if (!TextUtils.isEmpty(P1)) {
						double speed = Double.parseDouble(P1);
						int shownSpeed = (int) speed;
						if (shownSpeed >= 240) {
							shownSpeed = 240;
						}
						oilView.update(shownSpeed);
					} else {
						oilView.update(0);
					}
					// Water is set before oil: if the water text is no number, the exception skips
					// the oil update and reaches the catch below.
					setWaterTemZhiZhengAnim(P3);// 水温
					setOilZhiZhengAnim(P47);
				} else {
					Toast.makeText(CarKeepFitAct.this, getString(R.string.loading_Data_shi_ban),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException | NumberFormatException e1) {
				Toast.makeText(CarKeepFitAct.this, getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e1.printStackTrace();
			}
		}

	};

	private int lastTem = 0;
	private int lastOil = 0;

	private Car curCar;

	/**
	 * Message 1 fetches with the loading dialog shown, then queues itself again 10 s later. The
	 * chain only ends when message 1 is removed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getCarInfor(true);
				handler.sendEmptyMessageDelayed(1, 10000);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before inject, or the @ViewInject fields find no views.
		baseSetContentView(R.layout.act_car_info);
		ViewUtils.inject(this);

		initViews();
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		Intent intent = getIntent();
		macid = intent.getStringExtra("macid");
		carNum = intent.getStringExtra("id");
		curCar = (Car) intent.getSerializableExtra("curCar");
		tvCarNum.setText(carNum);
		// A Car extra takes priority over the "macid" extra.
		if (curCar != null) {
			macid = curCar.getMacid();
		}
		// The labels are built before the first request is sent, so the adapter created in the
		// callback receives them.
		infors = new String[] { getResources().getString(R.string.car_data_time),
				getResources().getString(R.string.car_obs_time),
				getResources().getString(R.string.car_fraction),
				getResources().getString(R.string.car_cost_oil_num),
				getResources().getString(R.string.ck_youhao),// 油耗
				getResources().getString(R.string.car_agel),
				getResources().getString(R.string.is_zhuansu),
				getResources().getString(R.string.car_tem),
				getResources().getString(R.string.car_dianYa),
				getResources().getString(R.string.car_jie_qi_location),
				getResources().getString(R.string.car_km) };
		// First fetch, without the loading dialog.
		getCarInfor(false);
	}

	private void initViews() {
		setBtnBack();
		setCarNum();
		setTitle(getResources().getString(R.string.home_chekuangyanghu1));
	}

	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Closes through the application's activity registry, which this activity joined in
		// onCreate.
		app.FinishActivity(this);
	}

	/***
	 * 发送请求车的数据
	 */
	protected void getCarInfor(boolean isShowLoadDialog) {

		// The current time goes out as timetick, so each request URL differs.
		String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick="
				+ String.valueOf(System.currentTimeMillis()) + "&method=getCarHardWare" + "&macid="
				+ macid + "&timetick=" + String.valueOf(System.currentTimeMillis());

		// The reply reaches callBack_carInfo; only the third flag depends on the caller.
		new CheckMds(this).checkMds(path, true, isShowLoadDialog, false, callBack_carInfo);
	}

	@SuppressLint("NewApi")
	private void setWaterTemZhiZhengAnim(String tem) {

		// Example: empty or "35.2" gives 50, the lowest mark; "142" is held at 130. A negative
		// value leaves the gauge unchanged. Text that is no number throws NumberFormatException to
		// the caller.
		int int_water_tem = 50;
		if (TextUtils.isEmpty(tem)) {
			int_water_tem = 50;
		} else {
			int_water_tem = (int) Double.parseDouble(tem);
		}
		if (int_water_tem >= 0 && int_water_tem <= 50) {
			int_water_tem = 50;
		}
		if (int_water_tem >= 50) {
			if (int_water_tem > 130) {
				int_water_tem = 130;
			}
			oilView.updateWater(int_water_tem);
		}

	}

	/***
	 * 设置油箱指针的动画
	 */
	protected void setOilZhiZhengAnim(String Oil) {

		// Example: "63.9" gives 63; "120" is held at 100; an empty value gives 0. A negative value
		// leaves the gauge unchanged.
		int int_oil = 0;
		if (TextUtils.isEmpty(Oil)) {
			int_oil = 0;
		} else {
			int_oil = (int) Double.parseDouble(Oil);
		}
		if (int_oil >= 0) {
			if (int_oil > 100) {
				int_oil = 100;
			}
			oilView.updateOil(int_oil);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label and the polled car follow the global car; a car picked on the car-number screen
		// is fetched at once.
		curCar = XNGlobal.getXNGlobal().getCar();
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
			// Refetch only when the selected car changed, so an ordinary resume does not request
			// twice.
			if (!curCar.getMacid().equals(macid)) {
				macid = curCar.getMacid();
				getCarInfor(false);
			}
		}
		// onPause removes this message, so repeated resumes do not stack up several poll chains.
		handler.sendEmptyMessageDelayed(1, 20000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(1);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeMessages(1);
	}

	@Override
	void onCarNumClick() {
		// The chosen car comes back through XNGlobal, which onResume reads, not through an
		// activity result.
		Intent intent = new Intent(CarKeepFitAct.this, SelectCarActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so that no poll fires on a destroyed activity.
		handler.removeMessages(1);
		super.onDestroy();
	}

}
