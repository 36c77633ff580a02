/*
 * Drives a booking form and the booking list for one car. onCreate picks the car, builds the form
 * and requests the list at once. Submitting checks the fields, sends the order and, on success,
 * requests the list again. Both requests go through CheckMds with a callback, and the list
 * callback rebuilds the adapter from scratch every time. orderTime and curCar are the state shared
 * by the dialogs, submitOrder and onResume.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.OrderListAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.ScreenInfo;
import com.lormerel.zhongxin.utils.WheelMain;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 预约管理：选预约类型、时间，填联系人和电话后提交预约（submitOrder），
 * 下方列出当前车辆的预约（getOrderList），组为 "时间-类型" 和是否受理，子项为联系人、电话、回复。
 * 车辆取 "curCar"（一键检测的预约维修），没有时取当前车辆。
 */
public class OrderManagerAct extends BaseActivity {
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	@ViewInject(R.id.tv_order_tpye)
	private TextView tvOrderType;
	@ViewInject(R.id.tv_order_time)
	private TextView tvOrderTime;
	@ViewInject(R.id.et_order_people)
	private EditText etOrderPeople;
	@ViewInject(R.id.et_tel)
	private EditText etTel;
	@ViewInject(R.id.btn_order)
	private Button btnOrder;
	@ViewInject(R.id.container_view)
	private FrameLayout containerView;

	private ExpandableListView expandableListView;
	private DemoApplication app;
	private Car curCar;
	private String[] orderTypes;
	// 预约时间（毫秒），0 表示还没选
	private long orderTime;
	private WheelMain wheelMain;
	// 列表里的时间不能带 "-"，OrderListAdapter 用 "-" 分开时间和类型
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_order_manager);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		// The extra is preferred here, but onResume, which runs right after onCreate, may still
		// replace it; see the check there.
		curCar = (Car) getIntent().getSerializableExtra("curCar");
		if (curCar == null) {
			curCar = XNGlobal.getXNGlobal().getCar();
		}
		initViews();
		getOrderList();
	}

	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setCarNum();
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
		setTitle(ConsUtils.getString(this, R.string.home_yuyueguanli));
		orderTypes = new String[] { ConsUtils.getString(this, R.string.yy_changguibaoyang),
				ConsUtils.getString(this, R.string.yy_weixiuqiche),
				ConsUtils.getString(this, R.string.yy_zhuangshimeirong),
				ConsUtils.getString(this, R.string.yy_xicheqingjie),
				ConsUtils.getString(this, R.string.yy_qitaxiangmu) };
		// Index 0 is preset, so a type is always set even if the type dialog is never opened.
		tvOrderType.setText(orderTypes[0]);
		tvOrderType.setOnClickListener(onClickListener);
		tvOrderTime.setOnClickListener(onClickListener);
		btnOrder.setOnClickListener(onClickListener);

		// 预约列表放在表单下面
		LayoutInflater.from(this).inflate(R.layout.act_order_list, containerView);
		expandableListView = (ExpandableListView) findViewById(R.id.expandLv_act_order_list);
		// The empty view stays visible until an adapter with rows is set, including when the list
		// request fails.
		expandableListView.setEmptyView(findViewById(R.id.empty_view));
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views are matched by identity, so one listener serves all three clickable views.
			if (v == tvOrderType) {
				selectTypeDialog();
			} else if (v == tvOrderTime) {
				selectTimeDialog();
			} else if (v == btnOrder) {
				submitOrder();
			}
		}
	};

	private void selectTypeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(ConsUtils.getString(this, R.string.yy_yyleixingsel))
				.setItems(orderTypes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen label text itself is what submitOrder later sends as
						// orderType.
						tvOrderType.setText(orderTypes[which]);
					}
				}).show();
	}

	/**
	 * 滚轮选择预约的日期和时间，从已选的时间（没有时从现在）开始
	 */
	private void selectTimeDialog() {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// Kept in a field so the confirm handler can read the wheels' value after the dialog is
		// shown.
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// Reopening the dialog starts at the previous choice; an orderTime of 0 means start at the
		// current time.
		if (orderTime != 0) {
			calendar.setTimeInMillis(orderTime);
		}
		// Calendar.MONTH is zero-based and is passed on as Calendar gives it.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(this)
				.setTitle(ConsUtils.getString(this, R.string.yy_yytimesel))
				.setView(timepickerview)
				.setPositiveButton(R.string.home_queding, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getTime() 为 "y-M-d H:m"
						try {
							// The single-letter pattern also accepts numbers without leading
							// zeros, such as 3 for the month or 7 for the minute.
							Date date = new SimpleDateFormat("yyyy-M-d H:m").parse(wheelMain.getTime());
							// If parsing fails, orderTime keeps its old value, so the form shows
							// the last time that did parse.
							orderTime = date.getTime();
							tvOrderTime.setText(timeFormat.format(date));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.home_quxiao, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	private void submitOrder() {
		String people = etOrderPeople.getText().toString().trim();
		String tel = etTel.getText().toString().trim();
		// The checks run in the order time, contact, phone, car, and stop with a toast at the
		// first one that fails.
		if (orderTime == 0) {
			Toast.makeText(this, ConsUtils.getString(this, R.string.select_yu_yi_time_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(people)) {
			Toast.makeText(this, ConsUtils.getString(this, R.string.yu_yi_people_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(this, ConsUtils.getString(this, R.string.yu_yi_tel_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		// 没有车辆时不发请求，直接提示预约失败
		if (curCar == null) {
			Toast.makeText(this, ConsUtils.getString(this, R.string.yy_yuyueshibai), Toast.LENGTH_SHORT).show();
			return;
		}
		// orderTime is sent as milliseconds. The type, contact and phone are encoded with
		// encodeParam, while macid is appended as it is. timetick makes the URL differ from one
		// call to the next.
		String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?method=submitOrder" + "&macid=" + curCar.getMacid()
				+ "&orderType=" + ConsUtils.encodeParam(tvOrderType.getText().toString()) + "&orderTime=" + orderTime
				+ "&contact=" + ConsUtils.encodeParam(people) + "&tel=" + ConsUtils.encodeParam(tel)
				+ "&timetick=" + String.valueOf(System.currentTimeMillis());
		new CheckMds(this).checkMds(path, true, false, false, callBack_submitOrder);
	}

	private void getOrderList() {
		// Without a car nothing is requested, and the list keeps whatever it already showed.
		if (curCar != null) {
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + String.valueOf(System.currentTimeMillis())
					+ "&method=getOrderList" + "&macid=" + curCar.getMacid();
			new CheckMds(this).checkMds(path, true, false, false, callBack_getOrderList);
		}
	}

	ICheckMds.NullCheckMds callBack_submitOrder = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getBoolean throws when success is missing or not a boolean; that lands in the
				// catch below, which shows the same failure toast.
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					Toast.makeText(OrderManagerAct.this, ConsUtils.getString(OrderManagerAct.this, R.string.yy_yychenggong),
							Toast.LENGTH_SHORT).show();
					// 刷新列表，新的预约排在里面
					getOrderList();
				} else {
					Toast.makeText(OrderManagerAct.this, ConsUtils.getString(OrderManagerAct.this, R.string.yy_yuyueshibai),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(OrderManagerAct.this, ConsUtils.getString(OrderManagerAct.this, R.string.yy_yuyueshibai),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			Toast.makeText(OrderManagerAct.this, ConsUtils.getString(OrderManagerAct.this, R.string.yy_yuyueshibai),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * rows 每项：orderTime（毫秒）、orderType、contact、tel、handled（是否受理）、reply
	 */
	ICheckMds.NullCheckMds callBack_getOrderList = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					JSONArray rows = jsonObject.getJSONArray("rows");
					List<String> groupTime = new ArrayList<String>();
					List<Boolean> groupIsDefined = new ArrayList<Boolean>();
					HashMap<String, List<String>> childMap = new HashMap<String, List<String>>();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						// timeFormat produces no '-', so the '-' added here is the only one that
						// OrderListAdapter can split on, unless the type text itself contains one.
						groupTime.add(timeFormat.format(new Date(row.getLong("orderTime"))) + "-" + row.getString("orderType"));
						groupIsDefined.add(row.getBoolean("handled"));
						List<String> child = new ArrayList<String>();
						child.add(row.getString("contact"));
						child.add(row.getString("tel"));
						child.add(row.getString("reply"));
						// Children are keyed by the row index as text, "0", "1" and so on,
						// matching the order of the group lists.
						childMap.put(String.valueOf(i), child);
					}
					// A new adapter replaces the old one on each response, so the list shows only
					// the latest rows.
					OrderListAdapter adapter = new OrderListAdapter(OrderManagerAct.this, groupTime, groupIsDefined, childMap);
					expandableListView.setAdapter(adapter);
				} else {
					Toast.makeText(OrderManagerAct.this, ConsUtils.getString(OrderManagerAct.this, R.string.loading_Data_shi_ban),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(OrderManagerAct.this, ConsUtils.getString(OrderManagerAct.this, R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			// Unlike the submit failure, this toast shows the result text handed over by CheckMds.
			Toast.makeText(OrderManagerAct.this, result, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 选了别的车回来时，换成这辆车并重新取它的预约
		Car car = XNGlobal.getXNGlobal().getCar();
		// onResume also runs right after onCreate, so a car passed in as "curCar" is replaced at
		// once when the globally selected car has a different macid.
		if (car != null && (curCar == null || !car.getMacid().equals(curCar.getMacid()))) {
			curCar = car;
			tvCarNum.setText(curCar.getFullName());
			getOrderList();
		}
	}

	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		app.FinishActivity(this);
	}

	@Override
	void onCarNumClick() {
		// When the picker closes, this screen resumes, and onResume switches to the newly chosen
		// car.
		Intent intent = new Intent(this, SelectCarActivity.class);
		startActivity(intent);
	}
}
