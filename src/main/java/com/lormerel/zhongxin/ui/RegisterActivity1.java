/*
 * Registration screen: the user picks a server, then enters phone, device ID, plate number and a
 * password twice, and the entries are checked in order, with a toast for the first one that fails.
 * The server list is cached in the "service" preferences under "services": one entry per line,
 * five tab-separated fields. It is loaded in onCreate and refreshed from the network each time the
 * server selector is tapped. Picking a server sets the global Constanst.URL, which register()
 * posts to through RegisterNewUtil. On success, handler message 1 returns the phone, password and
 * chosen server label to the caller and finishes the activity.
 */
package com.lormerel.zhongxin.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.ServiceAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Register;
import com.lormerel.zhongxin.entity.Service;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.IHttpUICallBack;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.RegisterNewUtil;
import com.lormerel.zhongxin.utils.Validator;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity1 extends BaseActivity{
	
	@ViewInject(R.id.btn_register)
	private Button btnRegister;
	private DemoApplication app;
	@ViewInject(R.id.et_phoe)
	private EditText etPhone;
	@ViewInject(R.id.et_device_id)
	private EditText etDeviceId;
	@ViewInject(R.id.et_car_num)
	private EditText etCarNum;
	@ViewInject(R.id.et_psw)
	private EditText etPsw;
	@ViewInject(R.id.et_que_ren_psw)
	private EditText etRePsw;
	private String phone;
	private String deviceId;
	private String carNum;
	private String psw;
	private int returnID;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	int width;
	private Dialog selectServicedialog;
	private ListView serviceListView;
	@ViewInject(R.id.tv_select_service_register)
	private TextView tv_select_service_register; 
	private List<Service> services;
	private String serviceUrl;
	private SharedPreferences preferences;
	private XNGlobal xnGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_user_register1);
		initViews();
		services = new ArrayList<>();
		//从SharePreference中获取service信息
		preferences = getSharedPreferences("service", MODE_PRIVATE);
		// 条目以换行、字段以制表符分隔（地址和描述里常有 - 和 ,），旧格式的 "service" 不再读取
		String serviceStr = preferences.getString("services", null);
		Log.d("vivi", "se-"+serviceStr);
	// Each cached entry must have five tab-separated fields or split[4] throws; the -1 limit keeps
	// trailing empty fields, so "a\tb\tc\td\t" still gives five values with an empty last one.
	if(!TextUtils.isEmpty(serviceStr)){
		// Entries load in stored order, which is the reverse of the server's order because
		// onSuccess prepends each row when building the string.
		String[] splitStr = serviceStr.split("\n");
		for(int i=0;i<splitStr.length;i++){
			String[] split = splitStr[i].split("\t", -1);
			Service service = new Service(split[0],split[1],split[2],split[3],split[4]);
			services.add(service);
		}
	}
	}

	private void initViews() {
		ViewUtils.inject(this);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		btnRegister.setOnClickListener(onClickListener);
		tv_select_service_register.setOnClickListener(onClickListener);
		// A global layout listener fires on every layout pass, so onGlobalLayoutListener uses
		// isFirst to build the dialog only once, after the selector has a real width.
		tv_select_service_register.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		setTitle(getResources().getString(R.string.log_userreg));
		Button button = setBtnBack1();
		button.setText(getString(R.string.str_cancel_register));
		xnGlobal = XNGlobal.getXNGlobal();
	}
	/**
	 * 初始化selectServicePop
	 */
	private void initSelectServicePop() {
		View contentView = LayoutInflater.from(RegisterActivity1.this).inflate(R.layout.select_service_lv_register_act,null);
		selectServicedialog = new Dialog(RegisterActivity1.this, R.style.mydialogstyle_history);
		selectServicedialog.setContentView(contentView);
		serviceListView = (ListView) contentView.findViewById(R.id.listView_select_service_register);
		setDialogSize(selectServicedialog);
		serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes services directly; this holds because both adapters are built
				// on this same list object.
				if(services!=null){
					tv_select_service_register.setText(services.get(position).getDescribe_en());
					serviceUrl = services.get(position).getServerURL();
					selectServicedialog.dismiss();
					// Writing the global URL here is what points register() at the chosen server;
					// if no server is picked, Constanst.URL keeps whatever value it already had.
					Constanst.URL = services.get(position).getServerURL();
				}
			}
		});
	}
	
	/**
	 * 设置selectService对话框的位置和大小
	 */
	private void setDialogSize(Dialog dg) {
		Window dialogWindow = dg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		// Fixed pixel offsets from the top-left of the screen; the width is the selector's
		// measured width plus 20, e.g. a 300px selector gives a 320px dialog.
		lp.x = 50;
		lp.y = 240;
		lp.width = width + 20;
		dialogWindow.setAttributes(lp);
	}
	private boolean isFirst = true;
	//getTreeObserver
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if(isFirst){
				isFirst = false;
				// width must be read before initSelectServicePop, because setDialogSize uses it.
				width = tv_select_service_register.getWidth();
				initSelectServicePop();
			}
		}
	};
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first failure: empty phone, telCheck format,
			// device ID, plate, password, then confirmation match. The empty checks trim, but the
			// match and the saved values use the raw text.
			if (v == btnRegister) {
				if (etPhone.getText().toString().trim().length() <= 0) {
					Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.reg_tel), Toast.LENGTH_SHORT)
					.show();
				} else {
					boolean isMobile = Validator.telCheck(etPhone.getText().toString());
					if (isMobile==false) {
						Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.format_err), Toast.LENGTH_SHORT)
								.show();
					} else if (etDeviceId.getText().toString().trim().length() <= 0) {
						Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.reg_micid), Toast.LENGTH_SHORT)
								.show();
					} else if (etCarNum.getText().toString().trim().length() <= 0) {
						Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.reg_carid), Toast.LENGTH_SHORT)
								.show();
						} else if (etPsw.getText().toString().trim().length() <= 0) {
							Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.log_pwd), Toast.LENGTH_SHORT)
									.show();
					} else if(!etPsw.getText().toString().equals(etRePsw.getText().toString())) {
						Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.reg_pwdisno1), Toast.LENGTH_SHORT)
						.show();
					} else {
						Log.d("vivi","!=null");
						phone = etPhone.getText().toString();
						deviceId = etDeviceId.getText().toString();
						carNum = etCarNum.getText().toString();
						psw = etPsw.getText().toString();
						etRePsw.getText().toString();
						// carNum is not passed but register() reads it from the field set just
						// above.
						register(phone, deviceId, psw);
					}
				}
			}else if(v==tv_select_service_register){
				//获取服务器
				if(services!=null && services.size()==0){
					getServiceLists();
				}else{
					ServiceAdapter serviceAdapter = new ServiceAdapter(RegisterActivity1.this,services);
					serviceListView.setAdapter(serviceAdapter);
					selectServicedialog.show();
					getServiceLists();
				}
			}
		}

		private void register(String phone, String deviceId, String psw) {
			Log.d("vivi","registtr");
			boolean isConnected = NetWorkUtils.isNetworkConnected(RegisterActivity1.this);
			if(!isConnected){
				Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.network_disable), Toast.LENGTH_SHORT).show();
			}else{
				// The button stays disabled until onSuccess or onFail re-enables it, which blocks
				// duplicate submissions while the request is in flight.
				btnRegister.setEnabled(false);
				LoadIngDialog();
				Register register = new Register();
				register.userName=phone;
				register.macid=deviceId;
				register.platerNumber=carNum;
				register.password=psw;
				RegisterNewUtil.registerNew(RegisterActivity1.this, Constanst.URL, new HttpUtils(),register, new IHttpUICallBack.NullUICallBack() {
					
					@Override
					public void onSuccess(List<?> list) {
						dialogDismiss();
						// Success goes through handler message 1, which sets the result and
						// finishes this screen.
						handler.sendEmptyMessage(1);
						btnRegister.setEnabled(true);
					}
					
					@Override
					public void onFail(String result) {
						dialogDismiss();
						Toast.makeText(RegisterActivity1.this, result, Toast.LENGTH_SHORT).show();
						btnRegister.setEnabled(true);
					}
				});
			}
		}
	};

	/**
	 * 获取服务器列表
	 */
	protected void getServiceLists() {
		HttpUtils http = new HttpUtils();
		String url = "http://api.tracker.example//GetDateServices.asmx/getAppUrl";
		new CheckMds(this).checkMds(url,false, false, false, callBack_getServiceLists);
	}
	private ICheckMds.NullCheckMds callBack_getServiceLists = new ICheckMds.NullCheckMds() {
		
		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			// A refresh failure is silent when a cached list is already shown; the toast appears
			// only when there is nothing to choose from.
			if(services.isEmpty()){
				Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.log_get_service_shi_bai), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// When success is false nothing changes: the list, the cache and the
						// adapter stay as they were, and no message is shown.
						boolean success = jsonObject.getBoolean("success");
						if(success){
							String serviceStr = "";
							JSONArray rows = jsonObject.getJSONArray("rows");
							// This is checked before clear(), so the dialog opens only for a first
							// fetch that started from an empty list.
							if(services.size()==0){
							selectServicedialog.show();
							}
							services.clear();
							for(int i=0;i<rows.length();i++){
								JSONObject row = rows.getJSONObject(i);
								String describe_en = row.getString("describe_en");
								String describe_cn = row.getString("describe_cn");
								String logoURL = row.getString("logoURL");
								String serverURL = row.getString("serverURL");
								String serverPrefix = row.getString("serverPrefix");
								Service service = new Service(describe_en,describe_cn,logoURL,serverURL, serverPrefix);
								services.add(service);
								// Each row is prepended with a trailing newline, so rows A then B
								// give "B…\nA…\n"; the check below drops that final newline before
								// saving.
								serviceStr =describe_en+"\t"+describe_cn+"\t"+logoURL+"\t"+
								serverURL+"\t"+serverPrefix+"\n"+serviceStr;
							}
							if(serviceStr.length()>0 && (serviceStr.charAt(serviceStr.length()-1)+"").equals("\n")){
							serviceStr = serviceStr.substring(0, serviceStr.length()-1);	
							}
							
							SharedPreferences.Editor edit = preferences.edit();
							// commit() writes synchronously, so the new list is on disk before the
							// adapter is swapped.
							edit.putString("services", serviceStr).commit();
							ServiceAdapter serviceAdapter = new ServiceAdapter(RegisterActivity1.this,services);
							serviceListView.setAdapter(serviceAdapter);
						}
					} catch (JSONException e) {
						Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.log_get_service_shi_bai), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
		}
	};

	// 注册结果：成功后保存returnID并激活设备
	private ICheckMds.NullCheckMds callBack = new ICheckMds.NullCheckMds() {
		
		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.register_shi_bai), Toast.LENGTH_SHORT).show();
			btnRegister.setEnabled(true);
		}

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if(success){
					returnID = jsonObject.getInt("returnID");
					Active();
				}else{
					String errorDescribe = jsonObject.getString("errorDescribe");
					Toast.makeText(RegisterActivity1.this, errorDescribe, Toast.LENGTH_SHORT).show();
					btnRegister.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	protected void Active() {
		String url = Constanst.URL+"/GetDateServices.asmx/macActivatings"+
				"?reg_num="+carNum+"&password="+psw+"&macid="+deviceId+ 
				"&login_id="+returnID;
		new CheckMds(this).checkMds(url,false, false, false, callBack_Active);
	}


	private ICheckMds.NullCheckMds callBack_Active = new ICheckMds.NullCheckMds() {
		
		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			Toast.makeText(RegisterActivity1.this, ConsUtils.getString(RegisterActivity1.this, R.string.register_shi_bai), Toast.LENGTH_SHORT).show();
			btnRegister.setEnabled(true);
		}

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				String errorDescribe = jsonObject.getString("errorDescribe");
				if(success){
					handler.sendEmptyMessage(1);
				}
				Toast.makeText(RegisterActivity1.this, errorDescribe, Toast.LENGTH_SHORT).show();
				btnRegister.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
	}
	};
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs on the UI
	 * thread and can set the result and finish the screen.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				Intent intent = new Intent();
				intent.putExtra("serviceType", tv_select_service_register.getText().toString());
				intent.putExtra("userName", phone);
				intent.putExtra("psw", psw);
				setResult(RESULT_OK, intent);
				app.FinishActivity(RegisterActivity1.this);
			}
		}
	}; 
	
	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Finishing through the application keeps its activity tracking in step; no result is set,
		// so the caller receives Android's default cancelled result.
		app.FinishActivity(RegisterActivity1.this);
	}
	@Override
	void onCarNumClick() {}
}
