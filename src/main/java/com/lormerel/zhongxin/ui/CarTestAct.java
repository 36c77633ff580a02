/*
 * Runs a one-key check for the car passed as the "curCar" extra. It first requests the fault codes
 * (getCurCode); on success it starts two animations of about 2.5 s each. Handler message 1 pages
 * through the codes 20 at a time every 100 ms, while a background thread posts message 2 to move
 * the progress view from 1 to 100 %. After the 26th page the list is hidden and
 * getCarDetialCondition requests that car's obdList. Its callback shows the final list and puts
 * the last entry's description on the progress view as a score. The handler runs on the main
 * thread, so all view updates happen there.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.CarTestAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车检测
 */
public class CarTestAct extends BaseActivity {

	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;


	@ViewInject(R.id.my_progress_view)
    private ProgressView progressView;

	@ViewInject(R.id.listView_car_test)
	private ListView mListView;

	@ViewInject(R.id.tv_progress)
	private TextView tvProgress;

	@ViewInject(R.id.tv_test_is_completed)
	private TextView tvTestIsCompleted;

	/**
	 * count is the number of pages shown so far. lastSize is the start index of the next page,
	 * computed as count times the size of the page just shown.
	 */
	private int count;
	private int lastSize;

	/**
	 * Filled only in callBack_carObsInfo; message 1 reads it, so it must be set before that
	 * message is sent.
	 */
	private List<String> list;// 获取到的全部故障码

	/**
	 * Made in onCreate only when a car is given. Both the paging and the final list reuse this one
	 * list.
	 */
	private List<String> mList;// 当前显示的数据

	private Car curCar;

	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;

	private DemoApplication app;

	ICheckMds.NullCheckMds callBack_carObsInfo = new ICheckMds.NullCheckMds() {
		
		@Override
		public void onFailure(NetworkReasonEnums reason, String msg) {
			Toast.makeText(CarTestAct.this, ConsUtils.getString(CarTestAct.this, R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jObject = new JSONObject(result);
				boolean success = jObject.getBoolean("success");
				if (success) {
					// Each entry becomes "code-description".
					list = new ArrayList<String>();
					HashMap<String,String> cellHashMap = new HashMap<String,String>();
					JSONArray data = jObject.getJSONArray("data");
					
					Log.d("vivi", "jsonArray.length()!!!!!"+data.length());
					for (int i = 0; i < data.length(); i++) {
						JSONObject obsObject = data.getJSONObject(i);
						String obdcodestr = obsObject.getString("obdcodestr");
						String obddescription = obsObject.getString("obddescription");
						list.add(obdcodestr+"-"+obddescription);
					}
					
					// Starts the paging chain and the progress thread together, so the two
					// animations run side by side.
					handler.sendEmptyMessage(1);
					startLoad();
				} else {
					Toast.makeText(CarTestAct.this, ConsUtils.getString(CarTestAct.this, R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(CarTestAct.this, ConsUtils.getString(CarTestAct.this, R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	@Override
	void onBack() {
		onBackPressed();

	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(CarTestAct.this, SelectCarActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {

		app.FinishActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_car_test);
		initViews();
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		
		// Without a Car extra no request is sent and the screen stays empty.
		curCar = (Car) getIntent().getSerializableExtra("curCar");
		if (curCar != null) {
			Log.d("vivi", "curCar!=null");
			tvCarNum.setText(curCar.getFullName());
			mList = new ArrayList<String>();
			 getObsInfor();
		}

	}
	
	/***
	 * 获取故障码
	 */
	private void getObsInfor() {
		// This request names no macid; only the later hardware request names the car.
		String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + String.valueOf(System.currentTimeMillis()) + "&method=getCurCode";
		new CheckMds(this).checkMds(path, true, false, false, callBack_carObsInfo);
		
	}

	@Override
	protected void onResume() {

		// Only the label follows the global car; the fault codes are not fetched again.
		Car newCar = XNGlobal.getXNGlobal().getCar();
		
		if (newCar != null) {
			
			tvCarNum.setText(newCar.getFullName());
		}
		super.onResume();
	
	}

	private void initViews() {

		// Injection comes first, so setBtnBack and setCarNum find their views.
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(ConsUtils.getString(this, R.string.home_yijianjiance));// 一键检测
		setCarNum();
	}

	/**
	 * Reached only from the paging handler, which passes curCar.
	 */
	protected void getCarDetialCondition(Car car) {

		if (curCar != null) {

			String macid = car.getMacid();

			String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick="
					+ String.valueOf(System.currentTimeMillis()) + "&method=getCarHardWare"
					+ "&macid=" + macid;

			// The reply goes to callBack_getCarDetialCondition.
			new CheckMds(this).checkMds(path, true, false, false, callBack_getCarDetialCondition);
		}

	}

	/**
	 * Reads "obdList". The description of the last entry is shown with a score suffix and parsed
	 * as an integer for the progress view; an empty list or a description that is no number leaves
	 * the progress view as it was.
	 */
	ICheckMds.NullCheckMds callBack_getCarDetialCondition = new ICheckMds.NullCheckMds() {

		// A field, not a local, so the last entry's description can be read after the loop ends.
		private String obddescription;

		// A failed request leaves the screen unchanged and shows no toast.
		@Override
		public void onFailure(NetworkReasonEnums reason, String msg) {

		}

		@Override
		public void onSuccess(String result) {
			Log.d("vivi", "callBack_getCarCondition===" + result);
			try {
				JSONObject jObject = new JSONObject(result);
				boolean success = jObject.getBoolean("success");
				if (success) {

					JSONArray array = jObject.getJSONArray("obdList");

					mList.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject row = array.getJSONObject(i);

						String obdcode = row.getString("obdcode");
						String obdcodestr = row.getString("obdcodestr");
						obddescription = row.getString("obddescription");

						String item = obdcodestr + "-" + obddescription;
						mList.add(item);
					}
					mListView.setVisibility(View.VISIBLE);
					// Mode 1 here, unlike mode 0 used while paging.
					CarTestAdapter carTestAdapter = new CarTestAdapter(CarTestAct.this, mList, 1);
					mListView.setAdapter(carTestAdapter);
					tvProgress.setText(obddescription+ConsUtils.getString(CarTestAct.this, R.string.home_fen));
					progressView.updateProgress(Integer.valueOf(obddescription), 1);
				}
			} catch (JSONException | NumberFormatException e) {
				Log.d("vivi", "------- callBack_getCarCondition----" + e);
				e.printStackTrace();
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			int what = msg.what;
			if (what == 1) {
				/***
				 * 开始模拟加载并展示数据
				 */
				mList.clear();
				// Example with 45 codes: run 1 shows 0–19 (lastSize 0), run 2 shows 0–19 again
				// (lastSize 20), run 3 shows 20–39 (lastSize 40), run 4 shows 40–44 (lastSize 3×5
				// = 15).
				for (int i = lastSize; i < lastSize + 20; i++) {
					if (i < list.size()) {
						mList.add(list.get(i));
					}
				}
				lastSize = count * mList.size();

				Log.d("vivi", "lastSize==" + lastSize);
				count++;

				CarTestAdapter carTestAdapter = new CarTestAdapter(CarTestAct.this, mList, 0);
				mListView.setAdapter(carTestAdapter);

				// count runs from 1 to 26, so there are 26 pages in all, about 2.6 s.
				if (count <= 25) {
					handler.sendEmptyMessageDelayed(1, 100);
				} else {
					mListView.setVisibility(View.GONE);
					getCarDetialCondition(curCar);
					tvTestIsCompleted.setText(ConsUtils.getString(CarTestAct.this, R.string.car_jiancewancheng));
				}
			}

			if (what == 2) {
				// Progress-view mode 0 is used for the percentage sweep; the final score uses mode
				// 1.
				progressView.updateProgress(msg.arg1, 0);
				tvProgress.setText(String.valueOf(msg.arg1) + "%");
			}

		}

		;

	};

	/***
	 * 启动线程，请求数据的时候，开始显示进度
	 */
	private void startLoad() {
		// Sends 100 messages, 25 ms apart, about 2.5 s in all. Each one is obtained from the
		// handler, so it is handled on the main thread.
		new Thread() {

			public void run() {
				int i = 0;
				while (i < 100) {
					i++;
					Message msg = handler.obtainMessage(2);
					msg.arg1 = i;
					handler.sendMessage(msg);
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			};
			
		}.start();
	}

}
