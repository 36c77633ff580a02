/*
 * Shows a web page for the currently selected car inside a WebView. onCreate injects the views,
 * registers with the application and loads the page once, putting the device MDS value and the
 * car's macid in the query. onResume only refreshes the car name on the button, so picking another
 * car through SelectCarActivity does not reload the page.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

/**
 * 周边信息：用 WebView 打开平台上当前车辆的周边信息页面。
 */
public class NearbyMsgAct extends BaseActivity {
	@ViewInject(R.id.webView_act_nearby_msg)
	private WebView mWebView;
	
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	
	@ViewInject(R.id.btn_back_title)
	ImageView btnBack;
	
	private DemoApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_nearby_msg);
		initViews();
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		XNGlobal xnGlobal = XNGlobal.getXNGlobal();
		Car car = xnGlobal.getCar();
		// With no current car, the page still loads, with an empty macid parameter.
		String macid = car != null ? car.getMacid() : "";
		
		loadWeb("http://gps.example/utils/nearby.htm?mds="+XNGlobal.getMDS(this)+"&macid="+macid);
	}
	
	private void initViews(){
		// Injection has to come first, because tvCarNum is read a few lines below and would
		// otherwise still be null.
		ViewUtils.inject(this);
		setBtnBack();
		setCarNum();
		XNGlobal xnGlobal = XNGlobal.getXNGlobal();
		Car car = xnGlobal.getCar();
		if(car != null){
			tvCarNum.setText(car.getFullName());
		}
		setTitle(ConsUtils.getString(this, R.string.home_zhoubianxinxi));
	}
	
	private void loadWeb(String url){
		WebSettings webSettings = mWebView.getSettings(); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);   
		webSettings.setJavaScriptEnabled(true);
		// 页面内的链接仍在本 WebView 中打开
		mWebView.setWebViewClient(new WebViewClient() {     
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {     
				view.loadUrl(url);     
			    return true;     
			}     
		}); 
		mWebView.loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		// Re-read on every resume, because the global car may have changed while SelectCarActivity
		// was in front.
		XNGlobal xnGlobal = XNGlobal.getXNGlobal();
		Car car = xnGlobal.getCar();
		if(car != null){
			tvCarNum.setText(car.getFullName());
		}
		super.onResume();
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
		// Only opens the picker; the result is seen here through the global car in onResume.
		Intent intent = new Intent(this,SelectCarActivity.class);
    	startActivity(intent);
	}
}
