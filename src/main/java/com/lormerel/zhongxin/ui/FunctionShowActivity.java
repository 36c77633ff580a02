/*
 * Shows the function list from FunctinsShowAdapter for the car passed in the "curCar" extra. When
 * the car is present its name goes on the car-number button; either way the outcome is logged. The
 * activity registers with the application and closes through it on back. The car-number button
 * opens SelectCarActivity.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.FunctinsShowAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;

/**
 * 功能展示
 * 
 */
public class FunctionShowActivity extends BaseActivity{
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	@ViewInject(R.id.ListView_act_function_setting)
	private ListView listView;
	private FunctinsShowAdapter adapter;
	private Car curCar;
	private DemoApplication app;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_funtion_setting);
		app = (DemoApplication)getApplication();
		app.addActivity(this);
		
		Intent intent = getIntent();
		// Null when the extra is absent; the screen then only logs that fact.
		curCar = (Car)intent.getSerializableExtra("curCar");
		// Injection happens inside initViews, so it must run before tvCarNum is set below.
		initViews();
		if(curCar!=null){
			Log.d("vivi", "curCar!=null");
			tvCarNum.setText(curCar.getFullName());
		}else{
			Log.d("vivi", "curCar==null");
		}
	}
	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(getResources().getString(R.string.gonnengshezhi));
		adapter = new FunctinsShowAdapter(this);
		listView.setAdapter(adapter);
		setCarNum();
	}
	
	@Override
	void onBack() {
		onBackPressed();
	}
	@Override
	void onCarNumClick(){
		Intent intent = new Intent(FunctionShowActivity.this, SelectCarActivity.class);
		startActivity(intent);
	 }
	 @Override
	 public void onBackPressed(){
		// Both the title back button and the hardware back key end here.
		app.FinishActivity(this);
	 }
}
