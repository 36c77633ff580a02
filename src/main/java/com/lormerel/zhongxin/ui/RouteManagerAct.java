/*
 * Trip-management screen for the car passed in the "curCar" extra: it shows that car's name in the
 * header, sets an empty view on the expandable list and requests up to 10 trip records from the
 * server at Constanst.URL. initViews must run before getRouteData because it sets curCar, and with
 * no car no request is sent. ShareSDK is started in onCreate and stopped in onDestroy. Network
 * failures and Gson parse errors both end in the same load-failed toast.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.example.showcar.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.Route;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.Constanst;

import java.lang.reflect.Type;

/**
 * 行程管理
 */
public class RouteManagerAct extends BaseActivity {

	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.emptyView)
	private View emptyView;
	private DemoApplication app;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	@ViewInject(R.id.expandLv_act_routeManager)
	private ExpandableListView expandableListView;
	private Car curCar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_route_manager);
		initViews();
		ShareSDK.initSDK(this);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		getRouteData(10);
	}

	/**
	 * Destroy shareSDK instance
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	private void getRouteData(int size) {
		// curCar is null when the launching intent carries no "curCar" extra; the screen then only
		// shows the empty view.
		if(curCar!=null){
			String url = Constanst.URL+"/GetDateServices.asmx/GetDate"+
					"?timetick="+String.valueOf(System.currentTimeMillis())+"&method=getStroke"+
					"&macid="+curCar.getMacid()+"&pageCount="+size+"&timetick="+String.valueOf(System.currentTimeMillis());
			new CheckMds(this).checkMds(url,true, false, false, callBack);
		}
	}

	private String[] percentages = {"82%","78%","90%","56%","88%","83%","92%","79%","66%","88%"};
	private ICheckMds.NullCheckMds callBack = new ICheckMds.NullCheckMds() {

		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			Toast.makeText(RouteManagerAct.this, getResources().getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(String result) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<Route>() {
				}.getType();
				// Malformed JSON or a type mismatch makes Gson throw, and the catch below reports
				// it as a load failure.
				Route route = gson.fromJson(result, type);
				
			} catch (Exception e) {
				Log.d("vivi", "Exception--" + e.getMessage());
				Toast.makeText(RouteManagerAct.this, getResources().getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setCarNum();
		setTitle(this.getResources().getString(R.string.home_xingchengguanli));
		curCar = (Car) getIntent().getSerializableExtra("curCar");
		if(curCar!=null){
			tvCarNum.setText(curCar.getFullName());
		}
		View emptyView = LayoutInflater.from(this).inflate(R.layout.item_gruop_expand_lv_act_route_manager, null);
		// setEmptyView shows the inflated layout in place of the list whenever the adapter is
		// absent or empty.
		expandableListView.setEmptyView(emptyView);
	}

	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The back arrow and the system back key both end here, closing the screen through the
		// application's activity tracking.
		app.FinishActivity(RouteManagerAct.this);
	}

	@Override
	void onCarNumClick() {
		// Opens car selection on top of this screen, which stays in the back stack.
		Intent intent = new Intent(this,SelectCarActivity.class);
		startActivity(intent);
	}
}
