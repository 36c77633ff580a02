/*
 * Shows maintenance and insurance details for the selected car in a two-group expandable list.
 * setadapter builds the group titles and one empty child list per group, keyed by title. getMsg
 * then requests getInfoList for the car's macid, and its callback appends the first returned row's
 * values into those lists. onResume compares the car shown before with the current global car and,
 * when it changed, rebuilds the empty lists and fetches again. Network failures are ignored, and
 * the lists stay empty.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.MsgCenterAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息中心界面
 */
public class MsgCenterAct extends BaseActivity {

	private MsgCenterAdapter adapter;
	@ViewInject(R.id.explistView_msg_center_act)
	private ExpandableListView expandableListView;
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	private Button tvCarNum;
	/**
	 * Maps each group title to its child rows. The callback finds lists through the titles in
	 * group, so setadapter must build both together.
	 */
	private HashMap<String, List<String>> childMap;
	private List<String> group;
	private Car curCar;
	DemoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_msg_center);
		// initViews must come before getMsg because it assigns tvCarNum, into which getMsg writes
		// the car name.
		initViews();
		setadapter();
		getMsg();
		app = (DemoApplication) getApplication();
		app.addActivity(this);
	}

	private void setadapter() {
		group = new ArrayList<>();
		group.add(ConsUtils.getString(this, R.string.cent_cheliangbaoyang));
		group.add(ConsUtils.getString(this, R.string.cent_baoxianzixun));
		childMap = new HashMap<String, List<String>>();
		List<String> maintenanceList = new ArrayList<>();
		childMap.put(ConsUtils.getString(this, R.string.cent_cheliangbaoyang),
				maintenanceList);
		List<String> insuranceList = new ArrayList<>();
		childMap.put(ConsUtils.getString(this, R.string.cent_baoxianzixun),
				insuranceList);
		adapter = new MsgCenterAdapter(this, childMap, group);
		expandableListView.setAdapter(adapter);
	}

	/**
	 * 获取信息
	 */
	private void getMsg() {
		getIntent();
		curCar = XNGlobal.getXNGlobal().getCar();
		// With no car selected, nothing is requested and the lists stay empty.
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(Constanst.URL);
			stringBuilder.append("/GetDateServices.asmx/GetDate");
			stringBuilder.append("?timetick=");
			stringBuilder.append(String.valueOf(System.currentTimeMillis()));
			stringBuilder.append("&method=");
			stringBuilder.append("getInfoList");
			stringBuilder.append("&macid=");
			stringBuilder.append(curCar.getMacid());
			stringBuilder.append("&timetick=");
			stringBuilder.append(String.valueOf(System.currentTimeMillis()));
			String path = stringBuilder.toString();
			CheckMds checkMds = new CheckMds(this);
			checkMds.checkMds(path, true, false, false, callBack_getMsg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate, getMsg has already stored this same car, so the
		// macids match and no second request is sent. Picking another car in SelectCarActivity
		// makes them differ and triggers a reload.
		Car shownCar = curCar;
		curCar = XNGlobal.getXNGlobal().getCar();
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
			// 返回时已选了别的车：清空并重新获取该车的信息
			if (shownCar == null || !shownCar.getMacid().equals(curCar.getMacid())) {
				// Fresh empty lists are needed because the callback only appends; reusing the old
				// lists would mix the two cars' rows.
				setadapter();
				getMsg();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(ConsUtils.getString(this, R.string.home_xinxizhongxin));
		tvCarNum = setCarNum();
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
	}

	ICheckMds.NullCheckMds callBack_getMsg = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					// 只取第一条记录
					int i = 0;
					// This block runs at most once: with zero rows nothing is added, and with
					// several rows only index 0 is used.
					if (i < jsonArray.length()) {
						JSONObject row = jsonArray.getJSONObject(i);
						String nextMantanceMil = row
								.getString("nextMantanceMil");
						String insurance = row.getString("insurance");
						String annual = row.getString("annual");
						// When lanType is 1, the first three characters of the insurance and
						// annual strings are dropped before display.
						if (XNGlobal.lanType == 1) {
							insurance = insurance.substring(3);
							annual = annual.substring(3);
						}
						String stel = row.getString("stel");
						Log.d("vivi", "nextMantanceMil==" + nextMantanceMil);
						Log.d("vivi", "insurance==" + insurance);
						// Group 0 receives nextMantanceMil then stel, and group 1 receives
						// insurance then annual, in that order. The put calls store the same list
						// objects back, and notifyDataSetChanged makes the adapter show the
						// appended rows.
						List<String> mainList = childMap.get(group.get(0));
						List<String> insuranceList = childMap.get(group.get(1));
						mainList.add(nextMantanceMil);
						mainList.add(stel);
						insuranceList.add(insurance);
						insuranceList.add(annual);
						childMap.put(group.get(0), mainList);
						childMap.put(group.get(1), insuranceList);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				// A missing key or non-JSON reply is only printed, and the lists keep whatever
				// they held before.
				e.printStackTrace();
			}
		}

		// Failures are silent, so the user sees only the empty groups.
		@Override
		public void onFailure(NetworkReasonEnums networkreasonenums,
				String result) {
		}
	};

	@Override
	void onBack() {
		app.FinishActivity(this);
	}

	@Override
	void onCarNumClick() {
		// onResume picks up the car chosen there when this screen returns.
		Intent intent = new Intent(MsgCenterAct.this, SelectCarActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the application object like the title button, instead of the default
		// finish.
		app.FinishActivity(this);
	}
}
