/*
 * A password-recovery screen that sets its layout, back button and fixed title; back simply
 * finishes the activity.
 */
package com.lormerel.zhongxin.ui;

import android.os.Bundle;

import com.example.showcar.R;

public class FindPwsAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_find_psw);
		initViews();
	}

	private void initViews() {
		setBtnBack();
		setTitle("找回密码");
	}

	@Override
	void onBack() {
		finish();
	}

	@Override
	void onCarNumClick() {

		
	}
	

}
