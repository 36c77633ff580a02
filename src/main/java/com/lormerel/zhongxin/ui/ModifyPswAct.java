/*
 * Lets the user change the account password. A button handler checks the old, new and repeated
 * password fields in a fixed order, and only when every check passes does modify build a GET URL
 * carrying both passwords and hand it to CheckMds. The reply arrives in the callBack field. On
 * success it shows the server's errorDescribe text and clears the three fields; on a network or
 * parse error it shows a generic failure message. The activity registers with the application in
 * onCreate and leaves through the same application object in onBack.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPswAct extends BaseActivity {

	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.et_new_psw)
	private EditText etNewPsw;
	@ViewInject(R.id.et_re_psw)
	private EditText etRePsw;
	@ViewInject(R.id.et_old_psw)
	private EditText etOldPsw;
	@ViewInject(R.id.btn_modify_psw)
	private Button btnModify;

	private XNGlobal xnGlobal;
	private DemoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_modify_psw);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		xnGlobal = XNGlobal.getXNGlobal();
		initViews();
		getIntent();
	}

	/**
	 * 初始化数据
	 */
	private void initViews() {
		// Must run before any listener is set, because it fills the @ViewInject fields, including
		// btnModify, which are otherwise still null.
		ViewUtils.inject(this);
		setBtnBack();
		
		xnGlobal.getCar();
		setTitle(ConsUtils.getString(this, R.string.main_xiugaimima));
		
		btnModify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, so each tap shows at most
				// one toast. Emptiness is tested on trimmed text, so a field holding only spaces
				// counts as empty.
				if(etOldPsw.getText().toString().trim().length()<=0){
					ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT, ConsUtils.getString(ModifyPswAct.this, R.string.up_old));
				}else if(etNewPsw.getText().toString().trim().length()<=0){
					ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT, ConsUtils.getString(ModifyPswAct.this, R.string.up_new));
				}else if(etRePsw.getText().toString().trim().length()<=0){
					ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT, ConsUtils.getString(ModifyPswAct.this, R.string.up_agin));
				}else if(!etNewPsw.getText().toString().equals(etRePsw.getText().toString())){
					ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT, ConsUtils.getString(ModifyPswAct.this, R.string.reg_pwdisno1));
				}else if(etOldPsw.getText().toString().equals(etNewPsw.getText().toString())){
					ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT, ConsUtils.getString(ModifyPswAct.this, R.string.reg_tow_psw_same));
				}else{
					// The new password is passed first and the old one second, matching the modify
					// signature.
					modify(etNewPsw.getText().toString(), etOldPsw.getText().toString());
				}
				
			}
		});
		
	}

	/**
	 * 修改密码请求
	 * @param newPsw
	 * @param oldPsw
	 */
	private void modify(String newPsw,String oldPsw){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(Constanst.URL);
		stringBuilder.append("/GetDateServices.asmx/GetDate");
		stringBuilder.append("?timetick=");
		// The current time in milliseconds goes in as timetick, so each request URL differs.
		stringBuilder.append(String.valueOf(System.currentTimeMillis()));
		stringBuilder.append("&method=");
		stringBuilder.append("modifyEnterprisePwd");
		stringBuilder.append("&reg_pass=");
		// Both passwords pass through ConsUtils.encodeParam before going into the query string as
		// reg_pass and reg_olbpass.
		stringBuilder.append(ConsUtils.encodeParam(newPsw));
		stringBuilder.append("&reg_olbpass=");
		stringBuilder.append(ConsUtils.encodeParam(oldPsw));
		String path = stringBuilder.toString();
		CheckMds checkMds = new CheckMds(ModifyPswAct.this);
		checkMds.checkMds(path, true, false, false, callBack);
	}
	/**
	 * 修改密码返回
	 */
	private ICheckMds.NullCheckMds callBack = new ICheckMds.NullCheckMds() {
		
		@Override
		public void onSuccess(String result) {
			Log.d("vivi", "callBack"+result );
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// Both keys are read with getters that throw when the key is missing, so a reply
				// lacking either one lands in the catch and shows the generic failure text.
				boolean success = jsonObject.getBoolean("success");
				String errorDescribe = jsonObject.getString("errorDescribe");
				if (success) {
					ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT,
							errorDescribe);
					// The fields are cleared only on success, so a rejected change leaves the
					// user's input in place.
					etNewPsw.getText().clear();
					etOldPsw.getText().clear();
					etRePsw.getText().clear();
				} else {
					ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT, errorDescribe);
				}
			} catch (JSONException e) {
				ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT, ConsUtils.getString(ModifyPswAct.this, R.string.xn_xiugaishibai));
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(NetworkReasonEnums networkreasonenums,
				String result) {
			Log.d("vivi", "callBack      onFailure");
			ConsUtils.showToast(ModifyPswAct.this, Toast.LENGTH_SHORT, ConsUtils.getString(ModifyPswAct.this, R.string.xn_xiugaishibai));
		}
	};

	@Override
	void onBack() {
		// This call is paired with the addActivity call in onCreate.
		app.FinishActivity(this);
	}
	
	@Override
	void onCarNumClick() {
		// Opens the car picker; nothing on this screen reads the chosen car back.
		Intent intent = new Intent(ModifyPswAct.this, SelectCarActivity.class);
		startActivity(intent);		
	}
}
