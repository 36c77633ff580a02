/*
 * Shows alarm counts per alarm type for the current car in an expandable list and switches to the
 * car that raised an alarm. onCreate sets up the views and adapter, and onResume then reloads the
 * current car, switches car if an alarm is pending, fetches the counts and publishes the handler
 * under "notificationHandle". Messages posted to that handler repeat the switch and the refetch.
 * Counts arrive in callBack_getAlarmNums, which refills the list the adapter shares.
 */
package com.lormerel.zhongxin.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.AlarmAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.SlideExpandListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmCenterAct extends BaseActivity {
	@ViewInject(R.id.expandLv_act_aler_center)
	private SlideExpandListView expandableListView;
	private AlarmAdapter adapter;
	/**
	 * Count strings in the same order as numLists; the adapter holds this same list, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	List<String> alermNums = new ArrayList<String>();
	private DemoApplication app;
	private NotificationManager nm;
	private Car curCar;
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	private Button tvCarNum;
	private XNGlobal xnGlobal;
    private SharedPreferences preferenceUserList; //保存车辆信息
	/**
	 * Value of the "flag" intent extra, 0 when absent; a nonzero value keeps the shared handler
	 * registered after this activity is destroyed.
	 */
	private int flag;
	
	/**
	 * Built on the main thread from a field initializer, so messages run there. For
	 * MSG_RECEIVER_NOTIFICATION it clears the pending-alarm flag and switches to the alarm car
	 * without comparing macids first; every message then cancels notification 1, refetches counts
	 * and refreshes the car label.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == XNGlobal.MSG_RECEIVER_NOTIFICATION) {
				xnGlobal.setExistedAlerm(false);
				if (preferenceUserList == null) {
					preferenceUserList = getSharedPreferences("userList",MODE_PRIVATE);
				}
				if (!TextUtils.isEmpty(xnGlobal.getAlermMaicd())) {
					ChangerDevice();
				}
			}				
			nm.cancel(1);
			getAlarmNums();
			if (curCar != null) {
				tvCarNum.setText(curCar.getFullName());
			}				
			
		}
	};
	
	
	
	/**
	 * Alarm type codes parsed from each enabled type's dec, rebuilt on every getAlarmNums call and
	 * used to read the reply keys in request order.
	 */
	private List<Integer> numLists;
	ICheckMds.NullCheckMds callBack_getAlarmNums = new ICheckMds.NullCheckMds() {
		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums,
				String reason) {
			Toast.makeText(AlarmCenterAct.this, getString(R.string.loading_Data_shi_ban),Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				// When success is false the previous counts stay and no message is shown.
				if (success) {
					alermNums.clear();
					JSONObject row = jsonObject.getJSONObject("row");
					// For codes [1, 5] this reads row keys "1" and "5". A missing key throws
					// JSONException, so the toast below shows and alermNums keeps only the counts
					// added before it.
					for (int i = 0; i < numLists.size(); i++) {
						String count = row.getString("" + numLists.get(i));
						alermNums.add(count);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Toast.makeText(AlarmCenterAct.this, getString(R.string.loading_Data_shi_ban),Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_aler_center);
		gestrueSharePrefrence = getSharedPreferences("getstrue",
				Context.MODE_PRIVATE);
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		initViews();
		XNGlobal.setIsExistedAlerm(this, false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Only a flag of 0 unregisters the handler.
		if (flag == 0) {
			XNGlobal.setShareObject("notificationHandle", null);
		}
		
		super.onDestroy();
	}
	

	protected void onResume() {
		super.onResume();
		isFirst = gestrueSharePrefrence.getBoolean("isFirst", true);
		curCar = XNGlobal.getXNGlobal().getCar();
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
		// A pending alarm switches the screen to the alarm's car, but only when its macid differs
		// from the current car's, or when there is no current car and a user is set.
		if (xnGlobal.isExistedAlerm()) {
			xnGlobal.setExistedAlerm(false);
			// 报警车辆与当前车辆不同时切换到报警车辆
			if (preferenceUserList == null) {
				preferenceUserList = getSharedPreferences("userList",MODE_PRIVATE);
			}
			if (!TextUtils.isEmpty(xnGlobal.getAlermMaicd())) {
				if (curCar != null) {
					if (!curCar.getMacid().equals(xnGlobal.getAlermMaicd())) {
						ChangerDevice();
					}
				}else {
					User user = XNGlobal.getUser();
					if (user != null) {
						ChangerDevice();
					}
				}
				
			}
			nm.cancel(1);
			
		}
		getAlarmNums();
        // Registered on every resume so a posted notification message can refresh this screen.
        XNGlobal.setShareObject("notificationHandle", handler);
        if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
        // Passes the car even when it is null, keeping the adapter's queries on the same car as
        // the label.
        adapter.setCar(curCar);
	}

	/**
	 * Reads the cached car list JSON saved under the user name in "userList" and makes the car
	 * whose macid matches the alarm macid current, both here and globally. The alarm macid is then
	 * emptied so later resumes don't switch again. If nothing matches, the car and the alarm macid
	 * stay as they were. Callers must set preferenceUserList first.
	 */
	private void ChangerDevice() {
		String username = XNGlobal.getUserName(this);
		String json = preferenceUserList.getString(username, null);
		if (!TextUtils.isEmpty(json)) {
			List<Car> list = WebUtils.getCarList(json);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Car car = list.get(i);
					if (car.getMacid().equals(xnGlobal.getAlermMaicd())) {
						curCar = car;
						if (adapter != null) {
							adapter.setCar(car);
							
						}
						xnGlobal.setCar(curCar);
						xnGlobal.setAlermMaicd("");
						break;
					}
				}
			}
		}
	}	
    private SharedPreferences gestrueSharePrefrence;
    private boolean isFirst;
	private void setAdapter() {
		
        System.out.println(alermNums.size());
		// curCar is still null here because initViews reads the car only after calling this
		// method; onResume later gives the adapter its car through setCar.
		adapter = new AlarmAdapter(this, curCar,  alermNums);
		expandableListView.setAdapter(adapter);
	}

	private void getAlarmNums() {
		boolean networkConnected = NetWorkUtils.isNetworkConnected(this);
		if (!networkConnected) {
			Toast.makeText(this,
					getResources().getString(R.string.network_disable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Without a car there is no macid to query, and with no groups there are no counts to
		// show.
		if (curCar == null || adapter.getGroupCount() == 0) {
			return;
		}
		String classfy = "";
		numLists = new ArrayList<Integer>();
		List<AlarmType> alarmTypes = CurLocDao.getCurLocDao(this).alarmTypesEnable();
		// Enabled types with dec "1", "5" and "9" give classify "1,5,9" and numLists [1, 5, 9];
		// every dec must parse as an integer.
		for (int i = 0; i < alarmTypes.size(); i++) {
			classfy = classfy + alarmTypes.get(i).dec;
			if (alarmTypes.size() - 1 != i) {
				classfy = classfy + ",";
			}
			numLists.add(Integer.parseInt(alarmTypes.get(i).dec));
		}
		// The current-millisecond timetick makes each request URL distinct.
		String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + System.currentTimeMillis() + "&method=getAlarmCount" + "&macid="
				+ curCar.getMacid() + "&classify=" + classfy;
		new CheckMds(this).checkMds(path, true, false, false,
				callBack_getAlarmNums);
	}

	private void initViews() {
		// Must run before setAdapter, since it fills expandableListView.
		ViewUtils.inject(this);
		setAdapter();
		setBtnBack();
		tvCarNum = setCarNum();
		setTitle(ConsUtils.getString(this,R.string.cont_baojingzhongxin));
		// Assigned here; the handler and onResume read it.
		xnGlobal = XNGlobal.getXNGlobal();
		curCar = xnGlobal.getCar();
		Intent intent = getIntent();
		if (intent != null) {
			flag = intent.getIntExtra("flag", 0);    //判断是否是通知消息
		}else {
			flag = 0;
		}
		expandableListView.setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	void onBack() {
		onBackPressed();
	}
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			adapter.setCar(curCar);
			boolean groupExpanded = parent.isGroupExpanded(groupPosition);
			AlarmType alarmType = (AlarmType) adapter.getGroup(groupPosition);
			// Loads alarms only when the group is about to expand. Returning false lets the list
			// itself toggle the group.
			if (groupExpanded == false) {
				Calendar calendar = Calendar.getInstance();
				// Uses tomorrow's date: a click on the 31st of March gives day 1 and month 3, sent
				// as 4 after the +1 because Calendar months start at 0.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String minTime = "";
				try {
					minTime = URLEncoder.encode(year+ "-" + (month + 1) + "-" + day,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Passes the encoded date, 1, the clicked type's code and true to the adapter,
				// which performs the query.
				adapter.getAlarm(minTime, 1, alarmType.dec,true);
			}
			
			return false;
		}
	};

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(this,SelectCarActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Marks the main screen as present before the application finishes this activity.
		if (!xnGlobal.isExisMain) {
			xnGlobal.isExisMain = true;
		}
		app.FinishActivity(this);
	}
	
	
	private boolean isShowGestrue = false;
	
	/**
	 * Shows a dialog at the bottom of the screen with the gesture tip layout, 100 pixels above the
	 * bottom edge. A touch outside the dialog closes it.
	 */
	private void gestureTip() {
		final Dialog gestrueDialog = new Dialog(this,
				R.style.mydialogstyle_duan_oil);
		gestrueDialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(this).inflate(
				R.layout.gesture_tip_dialog, null);
		gestrueDialog.setContentView(view);
        Window dialogWindow = gestrueDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.y = 100; 
        dialogWindow.setAttributes(lp);
		gestrueDialog.show();
		
		
	}

}
