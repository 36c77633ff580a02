/*
 * Lists function groups for the current car, which it reads from the XNGlobal singleton, and puts
 * that car's name on the car-number button when one is set. Tapping a group opens
 * FunctionShowActivity, passing the car and the group position as extras. The activity registers
 * itself with the application, and both back paths close it through app.FinishActivity. The
 * car-number button opens SelectCarActivity.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.FunctionSettingAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

/**
 * 功能设置
 * 
 */
public class FunctionSettingActivity extends BaseActivity{


	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	@ViewInject(R.id.explistView_function_act)
	private ExpandableListView expandableListView;
	private Car curCar;
	private DemoApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_funtion_show);
		// Views are injected here, so this must come before tvCarNum is used below.
		initViews();
		app = (DemoApplication)getApplication();
		app.addActivity(this);
		Intent intent = getIntent();
		XNGlobal global = XNGlobal.getXNGlobal();
		curCar = global.getCar();
		// With no current car the button keeps its layout text.
		if(curCar!=null){
			tvCarNum.setText(curCar.getFullName());
		}
	}

	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(ConsUtils.getString(this, R.string.gonnengshezhi));
		setCarNum();
		FunctionSettingAdapter functionSettingAdapter = new FunctionSettingAdapter(this);
		expandableListView.setAdapter(functionSettingAdapter);
		expandableListView.setOnGroupClickListener(onGroupClickListener);
	}

	/**
	 * Returning false leaves the list's own group handling in place after the new screen is
	 * started.
	 */
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			Intent intent = new Intent(FunctionSettingActivity.this, FunctionShowActivity.class);
			intent.putExtra("curCar", curCar);
			// The key is spelled "positon"; a receiver must read exactly this name.
			intent.putExtra("positon", groupPosition);
			startActivity(intent);
			return false;
		}
		
	}; 
	
	
	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(FunctionSettingActivity.this, SelectCarActivity.class);
		startActivity(intent);
		
	}
	
	/**
	 * Closes through the application so its activity registry is updated as well.
	 */
	@Override
	public void onBackPressed(){
		app.FinishActivity(this);
	}

}
