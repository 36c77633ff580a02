/*
 * Shows a traffic-violation query web page for the selected car in a WebView. The page address
 * carries XNGlobal.getMDS and the car's macid, which is empty when no car is selected. onResume
 * reloads the page when the selected car's macid differs from the one last loaded, for example
 * after returning from SelectCarActivity.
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

public class BreakRulesQueryAct extends BaseActivity {
	@ViewInject(R.id.webView_break_rules_query_act)
	private WebView mWebView;
	
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	
	@ViewInject(R.id.btn_back_title)
	ImageView btnBack;
	
	private DemoApplication app;
	/**
	 * Macid of the car whose page was last loaded; onResume compares it with the current car's
	 * macid.
	 */
	private String macid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_break_rules_query);
		initViews();
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		XNGlobal xnGlobal = XNGlobal.getXNGlobal();
		Car car = xnGlobal.getCar();
		// An empty macid still yields a loadable address when no car is selected.
		macid = car != null ? car.getMacid() : "";
		
		loadWeb("http://gps.example/utils/illegal.htm?mds="+XNGlobal.getMDS(this)+"&macid="+macid);
	}
	
	private void initViews(){
		ViewUtils.inject(this);
		setBtnBack();
		setCarNum();
		XNGlobal xnGlobal = XNGlobal.getXNGlobal();
		Car car = xnGlobal.getCar();
		if(car != null){
			tvCarNum.setText(car.getFullName());
		}
		setTitle(ConsUtils.getString(this, R.string.home_weizhangchaxun));
	}
	
	private void loadWeb(String url){
		WebSettings webSettings = mWebView.getSettings(); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);   
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// Following a link loads it in this same WebView, and JavaScript is enabled for the page.
		mWebView.setWebViewClient(new WebViewClient() {     
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {     
				view.loadUrl(url);     
			    return true;     
			}     
			    
			@Override    
			public void onPageFinished(WebView view, String url) {  
				super.onPageFinished(view, url);
			} 
		}); 
		mWebView.loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		XNGlobal xnGlobal = XNGlobal.getXNGlobal();
		Car car = xnGlobal.getCar();
		if(car != null){
			tvCarNum.setText(car.getFullName());
			// a car picked on the car-number screen gets its own violation page
			if(!car.getMacid().equals(macid)){
				macid = car.getMacid();
				loadWeb("http://gps.example/utils/illegal.htm?mds="+XNGlobal.getMDS(this)+"&macid="+macid);
			}
		}
		super.onResume();
	}
	@Override
	void onBack() {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Closes through the application's FinishActivity; onBack also ends here.
		app.FinishActivity(this);
	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(this,SelectCarActivity.class);
    	startActivity(intent);
	}
}
