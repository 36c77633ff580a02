/*
 * Shows the login screen, fills it from the last saved login, and sends the login request through
 * CheckMds. A successful reply stores the user and session values, then opens either the alarm
 * center or the main screen. Each onResume posts MSG_CANCEL_UPDATE to the handler, which retries
 * the login with the field contents when a saved user exists. The server list is fetched from a
 * fixed endpoint and cached in SharedPreferences as tab- and newline-separated text. Picking a
 * server sets Constanst.URL, the base of the next login URL. The isLogining flag stops a second
 * request from starting while one is in flight or after success.
 */
package com.lormerel.zhongxin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.PopLoginAdapter;
import com.lormerel.zhongxin.adapter.ServiceAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Service;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.LanguageUtils;
import com.lormerel.zhongxin.utils.LoginUtils;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.ImgLoadingView;
import com.zg118.service.XNService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity1 extends BaseActivity {

	/**
	 * These fields are filled by ViewUtils.inject in initViews and stay null until then, so
	 * initViews must run before any listener or popup touches them.
	 */
	@ViewInject(R.id.et_user_name)
	private EditText etUserName;
	@ViewInject(R.id.et_psw)
	private EditText etPsw;
	@ViewInject(R.id.btn_login)
	private Button btnLogin;
	@ViewInject(R.id.tv_user_register)
	private TextView btnRegister;
	@ViewInject(R.id.img_user_list)
	private ImageView btnShowUsers;
	@ViewInject(R.id.tv_find_psw)
	private TextView tv_find_psw; // 找回密码
	@ViewInject(R.id.et_service_lists)
	private TextView et_service_lists; // 服务器列表
	@ViewInject(R.id.View_login)
	private View View_login;
	private ImgLoadingView imgLoading;

	// 当前是否正在登入
	private boolean isLogining = false;

	private SharedPreferences preferences;
	private AnimationDrawable animationDrawable;
	private DemoApplication application;
	private String url;
	private ListView serviceListView;

	/**
	 * Filled from the cached preferences text in initViews and replaced by each successful
	 * server-list reply; the server popup's adapter and item clicks index into this same list.
	 */
	private List<Service> services;
	private LinearLayout.LayoutParams params;
	private PopupWindow servicePop;
	private Dialog loadingDialog;
	private TextView tv_loading_data;
	private InputMethodManager imm; // 手机键盘
	private PopLoginAdapter popLoginAdapter;
	/**
	 * Read from the intent extra "isChanged" on every onResume; true stops AutoLogin from firing.
	 */
	private boolean isChanged; // 登录是否有改变
	/**
	 * Only MSG_CANCEL_UPDATE is handled by the handler; MSG_UPDATE is never matched there.
	 */
	private final int MSG_UPDATE = 1; // 更新数据
	private final int MSG_CANCEL_UPDATE = 2; // 取消更新
	/**
	 * Fixed value that goes into the PushID and into every User saved after a successful login.
	 */
	private String serName = "18gps";
	private XNGlobal xnGlobal;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// lanType 1 means English and 0 means any other language; login(String, String) turns it
		// into the language URL parameter.
		if (LanguageUtils.currentLanguage().equals("en")) {
			XNGlobal.lanType = 1;
		}else{
			XNGlobal.lanType = 0;
		}
		
		application = (DemoApplication) getApplication();
		application.addActivity(this);
		initViews(); // View初始化对象
		application.setExit(false);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// 全局となるフィールドを初期化
		Constanst.initConstant(this);
		// initSingleton runs before getXNGlobal so that the shared instance exists when it is
		// fetched.
		XNGlobal.initSingleton(this);
		XNGlobal.initGlobal(this);
		xnGlobal=XNGlobal.getXNGlobal();
		// 最後に操作したログイン情報を読み込み
		user = LoginUtils.getLastLogin(this);
		// Appending the saved values lets the handler's auto-login read them back from the fields.
		// Setting Constanst.URL makes that request go to the server saved with the user.
		if (user != null) {
			etUserName.append(user.getUserName());
			etPsw.append(user.getPsw());
			Constanst.URL = user.getServiceUrl();
		}
		//如果已经登录过且存在报警则直接跳转到报警中心，否则监听密码框的完成键
		if (xnGlobal.isLogined()&&XNGlobal.getIsExistedAlerm(this)) {
			Intent intent = new Intent(LoginActivity1.this,AlarmCenterAct.class);
			startActivity(intent);
			application.FinishActivity(LoginActivity1.this);
		}else {
			etPsw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's Done key goes through login(), so it gets the same network
					// and empty-field checks as the button.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// 登录
						login();
						return true;
					}
					return false;
				}
			});
		}	
	}

	/**
	 * Calls login(String, String) directly, so it skips the network check and toasts of login().
	 * It runs only when the intent did not flag a change and no request is already running.
	 */
	private void AutoLogin(boolean isChanged, String userName,String pwd) {
		if (!isChanged && !isLogining) {
			login(userName, pwd);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// When application.isExit() is true, set by onBackPressed, the activity closes as soon as
		// it starts.
		bindService(new Intent(LoginActivity1.this, XNService.class),
				XNGlobal.getXNGlobal().getConnection(), BIND_AUTO_CREATE);// 开启服务
		if (application.isExit()) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (LanguageUtils.currentLanguage().equals("en")) {
			XNGlobal.lanType = 1;
		}else{
			XNGlobal.lanType = 0;
		}
		bindService(new Intent(LoginActivity1.this, XNService.class),
				xnGlobal.getConnection(), BIND_AUTO_CREATE);
		// getIntent() is the intent that launched this activity, so the flag stays the same across
		// resumes unless a new intent is set.
		isChanged = getIntent().getBooleanExtra("isChanged", false);
		// The message is handled on the main thread after onResume returns, so an auto-login
		// attempt follows every resume while a saved user exists.
		handler.sendEmptyMessage(MSG_CANCEL_UPDATE);
	}

	/**
	 * 界面初始化对象
	 */
	private void initViews() {
		// Injection has to come before the setOnClickListener calls below, or they would hit null
		// views.
		ViewUtils.inject(this); // 初始化xUtils
		btnLogin.setText(R.string.log_login);
		btnLogin.setOnClickListener(onClickListener);
		btnShowUsers.setOnClickListener(onClickListener);
		btnRegister.setOnClickListener(onClickListener);
		tv_find_psw.setOnClickListener(onClickListener);
		et_service_lists.setOnClickListener(onClickListener);
		// The popup is built before services is created; its item listener reads the list only at
		// click time, so this order works.
		initSelectServicePop();
		services = new ArrayList<Service>();
		preferences = getSharedPreferences("service",Context.MODE_PRIVATE);
		// 条目以换行、字段以制表符分隔（地址和描述里常有 - 和 ,），旧格式的 "service" 不再读取
		String sharedStr = preferences.getString("services", null);
		// The cache holds one service per line with five tab-separated fields, so each stored line
		// must have at least five fields. Splitting with -1 keeps trailing empty fields:
		// "a\tb\tc\td\t" gives five parts, the last being "".
		if (!TextUtils.isEmpty(sharedStr)) {
			String[] splitStr = sharedStr.split("\n");
			for (int i = 0; i < splitStr.length; i++) {
				String[] split = splitStr[i].split("\t", -1);
				Service service = new Service(split[0], split[1], split[2],split[3], split[4]);
				services.add(service);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnLogin) {
				login(); // 登录
			} else if (v == btnShowUsers) {
				initPop(btnShowUsers);
			} else if (v == btnRegister) {
				Intent intent = new Intent(LoginActivity1.this,
						RegisterActivity1.class);
				startActivityForResult(intent, 1);
			} else if (v == et_service_lists) {
				// With an empty list, the fetch starts and the popup opens empty; the reply then
				// sets its adapter. Otherwise the cached list is shown at once and refreshed in
				// the background.
				if (services != null && services.size() == 0) {
					getServiceLists();
					servicePop.showAsDropDown(et_service_lists);
				}else {
					ServiceAdapter serviceAdapter = new ServiceAdapter(LoginActivity1.this, services);
					serviceListView.setAdapter(serviceAdapter);
					servicePop.showAsDropDown(et_service_lists);	
					getServiceLists();	
				}
			} else if (v == tv_find_psw) {
				startActivity(new Intent(LoginActivity1.this, FindPwsAct.class));
			}
		}
	};
	/**
	 * Handles the reply from the server-list endpoint and updates both the in-memory list and the
	 * preferences cache.
	 */
	private ICheckMds.NullCheckMds callBack_getServiceLists = new ICheckMds.NullCheckMds() {

		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// The failure toast appears only when nothing is cached, so a cached list stays usable
			// without a warning.
			if (services.isEmpty()) {
				Toast.makeText(LoginActivity1.this,ConsUtils.getString(LoginActivity1.this, R.string.log_get_service_shi_bai), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					// The list is cleared only after success is true; a reply with success false
					// leaves the old list in place.
					services.clear();
					JSONArray rows = jsonObject.getJSONArray("rows");
					String serviceStr = "";
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						String describe_en = row.getString("describe_en");
						String describe_cn = row.getString("describe_cn");
						String logoURL = row.getString("logoURL");
						String serverURL = row.getString("serverURL");
						String serverPrefix = row.getString("serverPrefix");
						Service service = new Service(describe_en,describe_cn, logoURL, serverURL, serverPrefix);
						services.add(service);
						// Each row is prepended, so the cache text is in reverse order. Rows A, B
						// give "A\n" and then "B\nA\n", which is trimmed to "B\nA"; after a reload
						// from preferences the list order is flipped.
						serviceStr = describe_en +"\t"+describe_cn+"\t"+logoURL+"\t"+serverURL+"\t"+serverPrefix+"\n"+serviceStr;
					}
					// Zero rows leave serviceStr empty; that empty text is stored, and initViews
					// treats it as no cache.
					if (!serviceStr.isEmpty() && (""+serviceStr.charAt(serviceStr.length()-1)).toString().equals("\n")) {
						serviceStr = serviceStr.substring(0, serviceStr.length()-1);
					}
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ServiceAdapter serviceAdapter = new ServiceAdapter(LoginActivity1.this, services);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("services", serviceStr).commit();
					serviceListView.setAdapter(serviceAdapter);
				}
			} catch (JSONException e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				e.printStackTrace();
			}
		}
	};
	/**
	 * Handles the login reply: each failure path restores the button and unlocks the fields, and
	 * success stores the session and leaves the screen.
	 */
	private ICheckMds.NullCheckMds callBack = new ICheckMds.NullCheckMds() {

		@Override
		public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
			Toast.makeText(LoginActivity1.this, R.string.load_shi_ban, Toast.LENGTH_SHORT).show();
			btnLogin.setText(R.string.log_login);
			btnLogin.setEnabled(true);
			isLogining = false;
			xnGlobal.setisLogined(false);
			setFocusable();
		}

		@Override
		public void onSuccess(String result) {
			btnRegister.setEnabled(true);
			// A body of just "}" gets its own message, log_loigincose, instead of a JSON parse.
			if (result.equals("}")) {
				Toast.makeText(LoginActivity1.this,ConsUtils.getString(LoginActivity1.this, R.string.log_loigincose), Toast.LENGTH_SHORT).show();
				btnLogin.setText(R.string.log_login);
				btnLogin.setEnabled(true);
				isLogining = false;
				setFocusable();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					// The raw reply text is searched for the wrong-credentials phrase to choose
					// between two failure messages.
					if (!success) {
						if (result.contains("用户名或密码错误")) {
							Toast.makeText(LoginActivity1.this,
															R.string.userName_psw_erro,Toast.LENGTH_SHORT).show();	
														} else {
							Toast.makeText(LoginActivity1.this, R.string.load_shi_ban, Toast.LENGTH_SHORT).show();
						}
						btnLogin.setText(R.string.log_login);
						btnLogin.setEnabled(true);
						isLogining = false;
						setFocusable();
					} else {
						
						String mds = jsonObject.getString("mds");
						String id = jsonObject.getString("id");
						// The User is built from the current field text, not from the arguments
						// passed to login. For auto-login these match, because AutoLogin reads the
						// same fields.
						final User user = new User( id, etUserName
								.getText().toString(), etPsw.getText()
								.toString(),serName,Constanst.URL);
						xnGlobal.setUser(user);
						try {
							// A database error here is only printed, and the login carries on.
							saveLogin(user, mds);
						} catch (DbException e) {
							e.printStackTrace();
						}
						XNGlobal.getXNGlobal().UserLogin(LoginActivity1.this);
						xnGlobal.setMds(mds);
						XNGlobal.setMDS(LoginActivity1.this, mds);
						XNGlobal.setUserName(LoginActivity1.this,
								user.getUserName());
						Intent intent = null;
						// The stored alarm flag chooses the target screen, the same check onCreate
						// uses.
						if (XNGlobal.getIsExistedAlerm(LoginActivity1.this)) {
							intent = new Intent(LoginActivity1.this,
									AlarmCenterAct.class);
						}else {
							intent = new Intent(LoginActivity1.this,
									MainActivity.class);
						}
						
						xnGlobal.setisLogined(true);
						// isLogining stays true after success, so a resume during the screen
						// change cannot start another request.
						isLogining = true;
						startActivity(intent);
						application.FinishActivity(LoginActivity1.this);

					}
				} catch (JSONException e) {
					Log.d("vivi", "JSONException");
					isLogining = false;
					xnGlobal.setisLogined(false);
					Toast.makeText(LoginActivity1.this, R.string.load_shi_ban, Toast.LENGTH_SHORT).show();
					btnLogin.setText(R.string.log_login);
					btnLogin.setEnabled(true);
					setFocusable();
					e.printStackTrace();
				}
			}
		}
	};

	protected void login(String userName, String password) {
		// An empty name or password returns with no request and no message; only login() shows
		// toasts for those cases.
		if (!TextUtils.isEmpty(userName)) {
			if (!TextUtils.isEmpty(password)) {
				// Set before the request is sent so that AutoLogin cannot start a second one while
				// it is in flight.
				isLogining = true;
				btnLogin.setText(R.string.log_logining);
				btnLogin.setEnabled(false);
				// For example, user "bob" gives "V4.18gps.bob".
				xnGlobal.PushID = "V4." + serName + "." + userName;
				System.out.println(xnGlobal.PushID);
				String language = "cn";
				// Both country branches give "cn", so lanType 0 always sends "cn" and lanType 1
				// sends "en".
				if (XNGlobal.lanType == 0) {
					Locale l = Locale.getDefault(); //得到當前語言
					String country = l.getCountry().toLowerCase(); //獲取當前國家
					if ("tw".equals(country)) {
						language = "cn";
					}else{
						language = "cn";
					}
				}else if (XNGlobal.lanType == 1) {
					language = "en";
				}
				
				// Name, password and PushID are URL-encoded, while Constanst.URL goes in raw as
				// loginUrl. The timetick value makes every request URL different.
				url = Constanst.URL  + "GetDateServices.asmx/loginSystem?LoginName="
						+ encodeParam(userName) + "&LoginPassword=" + encodeParam(password)
						+ "&LoginType=ENTERPRISE&language="+language+"&ISMD5=0&timeZone=8"
						+ "&apply=APP&loginUrl="+Constanst.URL+"&timetick="
						+ String.valueOf(System.currentTimeMillis())
						+ "&PushID=" + encodeParam(xnGlobal.PushID);
				// The fields stay locked until a callback failure path calls setFocusable.
				setUnFocusable(); //设置输入框不可用
				imm.hideSoftInputFromWindow(etUserName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etPsw.getWindowToken(), 0);
				new CheckMds(this).checkMds(url, false, false, false, callBack);
			}
		}
	}

	// 对URL参数进行编码
	private static String encodeParam(String value) {
		// Encodes as form data, so "a b&c" becomes "a+b%26c"; on an encoding error the raw value
		// is returned.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}


	/**
	 * 登录按钮监听，前提：必须输入用户名和密码
	 */
	private void login() {
		// The network is checked first, so offline users see only the network message and not the
		// empty-field ones.
		if (!NetWorkUtils.isNetworkConnected(this)) {
			Toast.makeText(LoginActivity1.this, ConsUtils.getString(this, R.string.network_disable), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(etUserName.getText().toString())) {
			Toast.makeText( LoginActivity1.this, ConsUtils.getString(this, R.string.log_usernil), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(etPsw.getText().toString())) {
			Toast.makeText( LoginActivity1.this, ConsUtils.getString(this, R.string.log_pwd), Toast.LENGTH_SHORT).show();
		} else {
			String userName = etUserName.getText().toString();
			String password = etPsw.getText().toString();
			login(userName, password);
		}
	}

	private void setUnFocusable() {
		etUserName.setFocusable(false);
		etUserName.setFocusableInTouchMode(false);
		etUserName.setClickable(false);
		etPsw.setFocusable(false);
		etPsw.setFocusableInTouchMode(false);
		etPsw.setClickable(false);
	}

	protected void getServiceLists() {
		HttpUtils httpUtils = new HttpUtils();
		// The endpoint is fixed and does not depend on Constanst.URL, so the list can be fetched
		// before any server is chosen.
		String url = "http://api.tracker-service.example/GetDateServices.asmx/getAppUrl";
		CheckMds checkMds = new CheckMds(this);
		checkMds.checkMds(url, false, false, false, callBack_getServiceLists);
	}

	/**
	 * Records the last login through LoginUtils, then keeps one database row per user name.
	 * Existing rows with the same name are deleted before the new user is written. An empty or
	 * null table gets a plain save.
	 */
	private void saveLogin(User user, String msd) throws DbException {
		LoginUtils.saveLogin(LoginActivity1.this, user);
		// 在数据库中添加或修改
		DbUtils dbUtils = DbUtils.create(LoginActivity1.this);
		List<User> userLists = dbUtils.findAll(User.class);
		if (userLists == null) {
			dbUtils.save(user);
		} // 没有看到数据库中
		else {
			if (userLists.size() != 0) {
				for (User tempUser : userLists) {
					if (tempUser.getUserName().equals(user.getUserName())) {// 在数据库数据
						// 从数据库中删除该user
						dbUtils.delete(tempUser);
					}
				}
				dbUtils.saveBindingId(user);

			} else {
				dbUtils.save(user);
			}
		}
	}

	/**
	 * A new popup is built on each click, listing every User row in the database; it is shown only
	 * when findAll returns a non-null list.
	 */
	private void initPop(View v) {
		View contentView = LayoutInflater.from(LoginActivity1.this).inflate(
				R.layout.pop_show_user, null);
		final PopupWindow pop = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // 弹出的popwindow
		pop.setFocusable(true); // 使弹出窗体可以获得焦点，用来相应事件
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null)); // 不设置背景是没办法点击返回键隐藏掉pop的
		ListView listView = (ListView) contentView
				.findViewById(R.id.listView_pop);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a saved user replaces both fields and the server label, but
				// Constanst.URL stays unchanged.
				User user = popLoginAdapter.getItem(position);
				etUserName.getText().clear();
				etPsw.getText().clear();
				etUserName.append(user.getUserName());
				etPsw.append(user.getPsw());
				et_service_lists.setText(user.getServiceName());
				pop.dismiss();
			}
		});
		DbUtils dbUtils = DbUtils.create(this);
		try {
			List<User> users = dbUtils.findAll(User.class);
			if (users != null) {
				popLoginAdapter = new PopLoginAdapter(users,
						LoginActivity1.this);
				listView.setAdapter(popLoginAdapter);
				pop.showAsDropDown(v, 0, 10);
				popLoginAdapter.setDeleteUser(new PopLoginAdapter.deleteUser() {

					// If the deleted user is the one typed in, the fields and server label are
					// cleared. A count of 0 from the adapter closes the popup.
					@Override
					public void onDeleteUser(User user, int count) {
						String userName = etUserName.getText().toString();
						if (!TextUtils.isEmpty(userName) && userName.equals(user.getUserName())) {
							etUserName.getText().clear();
							etPsw.getText().clear();
							et_service_lists.setText("");
							et_service_lists.setHint(getResources().getString(R.string.log_selserver));
						}
						if (count == 0) {
							pop.dismiss();
						}
					}
				});
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化serviceListView
	 */
	private void initSelectServicePop() {
		View contentView = LayoutInflater.from(LoginActivity1.this).inflate(
				R.layout.pop_select_service_login_act, null);
		servicePop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT); // 弹出的popwindow
		servicePop.setFocusable(true); // 使弹出窗体可以获得焦点，用来相应事件
		servicePop.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		serviceListView = (ListView) contentView.findViewById(R.id.listView_select_service);
		serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (services != null) {
					// The label always shows the English description, whatever lanType is. The
					// chosen URL becomes the base of the next login request.
					et_service_lists.setText(services.get(position).getDescribe_en());
					servicePop.dismiss();
					Constanst.URL = services.get(position).getServerURL();
				}
			}
		});
	}

	/**
	 * Left empty; this screen does nothing on these BaseActivity hooks.
	 */
	@Override
	void onBack() {

	}

	@Override
	void onCarNumClick() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the register launch in onClickListener. The extras "serviceType",
		// "userName" and "psw" refill the form.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			et_service_lists.setText(data.getStringExtra("serviceType"));
			etUserName.getText().clear();
			etPsw.getText().clear();
			etUserName.setText(data.getStringExtra("userName"));
			etPsw.setText(data.getStringExtra("psw"));
		}
	}

	/**
	 * Undoes setUnFocusable, and every failure path of the login callback calls it.
	 */
	private void setFocusable() {
		etUserName.setFocusable(true);
		etUserName.setFocusableInTouchMode(true);
		etUserName.setClickable(true);
		etPsw.setFocusable(true);
		etPsw.setFocusableInTouchMode(true);
		etPsw.setClickable(true);
	}

	@Override
	public void onBackPressed() {
		application.setExit(true);
		application.finishAll();
	}
	/**
	 * Created on the main thread's looper when the field is set up. It acts only on
	 * MSG_CANCEL_UPDATE and only when onCreate found a saved user.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CANCEL_UPDATE:  //在次完成 自动登录操作
				if (user != null) {
					AutoLogin(isChanged, etUserName.getText()
						.toString(), etPsw.getText()
						.toString());
				}
			}
		}
	};
}
