/*
 * Lists the signed-in user's cars and lets the user choose the current one. onCreate first shows a
 * list cached as JSON in the "userList" preferences under the user name, then asks the server for
 * the device list, and a parsed answer replaces that adapter. Choosing a row stores its macid
 * through XNGlobal.setMacId and makes it the global car. It then closes the screen through the
 * application, which the activity registers itself with at the end of onCreate.
 */
package com.lormerel.zhongxin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.SelectCarAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.List;

public class SelectCarActivity extends BaseActivity {
	@ViewInject(R.id.listView_select_car)
	ListView listView;
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;

	private DemoApplication app;
	private SelectCarAdapter adapter;
	private List<Car> cars;
	private SharedPreferences preferenceUserList;
	/**
	 * Reads from whichever adapter was set last, cached or fetched, so position refers to the rows
	 * currently on screen.
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			XNGlobal.setMacId(SelectCarActivity.this, adapter.getItem(position).getMacid());
			XNGlobal.getXNGlobal().setCar(adapter.getItem(position));
			app.FinishActivity(SelectCarActivity.this);
		}
	};
	private ICheckMds.NullCheckMds callBack=new ICheckMds.NullCheckMds() {
		@Override
		public void onSuccess(String result) {
			// Writes the field, unlike the local list in onCreate, so the field stays null until
			// the server answers. A null parse leaves the cached list on screen, while an empty
			// list is still set and clears it.
			cars=WebUtils.getCarList(result);
			if(cars!=null){
				adapter=new SelectCarAdapter(SelectCarActivity.this, cars);
				listView.setAdapter(adapter);
			}
		}
		@Override
		public void onFailure(NetworkReasonEnums reasonEnums, String msg) {
			Toast.makeText(SelectCarActivity.this, getResources().getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_select_car);
		initViews();
		app = (DemoApplication) getApplication();
		User user= XNGlobal.getUser();
		if ( user != null) {
			// The cache is read only when a user is signed in. A missing or empty entry, or one
			// that parses to no cars, leaves the list empty until the fetch succeeds.
			preferenceUserList = getSharedPreferences("userList", Context.MODE_PRIVATE);
			String userName= XNGlobal.getUserName(this);
			String json = preferenceUserList.getString(userName, null);
			if (!TextUtils.isEmpty(json)) {
				List<Car> cars = WebUtils.getCarList(json);
				if (cars != null && cars.size() != 0) {
					adapter = new SelectCarAdapter(this, cars);
					listView.setAdapter(adapter);
				}
			}

		}
		// Runs even when the cache filled the list, so the server copy refreshes it.
		getUserList();
		app.addActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		app.FinishActivity(this);
	}
	
	private void initViews() {
		// Injection has to run first: the ViewInject fields are null until then, and the later
		// lines here use them.
		ViewUtils.inject(this);
		setBtnBack();
		setCarNum();
		Car car = XNGlobal.getXNGlobal().getCar();
		if (car != null) {
			tvCarNum.setText(car.getFullName());
		}
		setTitle(getResources().getString(R.string.main_cheliangliebiao));
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	void onCarNumClick() {

	}

	private void getUserList(){
		boolean networkConnected = NetWorkUtils.isNetworkConnected(this);
		// Offline, the toast is the only feedback, and whatever the cache put on screen stays.
		if(!networkConnected){
			Toast.makeText(this, getResources().getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
			return;
		}
		getIntent();
		// The timetick of the current milliseconds makes each request URL different.
		StringBuilder builder = new StringBuilder(String.valueOf(Constanst.URL))
				.append("/GetDateServices.asmx/GetDate?method=getDeviceList")
				.append("&timetick=").append(String.valueOf(System.currentTimeMillis()));
		String url = builder.toString();
		CheckMds checkMds= new CheckMds(this);
		checkMds.checkMds(url,true,false,false,callBack);
	}
}
