/*
 * A settings screen that shows the current car, the app version, a button to change user and a
 * feedback box. The change-user button clears the login flag and the current car in XNGlobal,
 * opens LoginActivity1 with "isChanged", then closes every activity in the application's registry.
 * The feedback button checks for empty text, then clears the box and shows a notice in one reused
 * dialog builder.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

/**
 * 切换用户界面
 * 
 */
public class ChangeUserAct extends BaseActivity {

	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;

	@ViewInject(R.id.tv_vision)
	private TextView tvVision;// 版本号显示

	@ViewInject(R.id.btn_change_user)
	private Button btnChange;

	@ViewInject(R.id.btn_msg)
	private Button btnMsg;

	@ViewInject(R.id.et_msg)
	private EditText etMsg;

	private XNGlobal xnGlobal;

	private String userName;

	private Car curCar;

	private DemoApplication app;

	private AlertDialog.Builder builder;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == btnChange) {
				// CLEAR_TOP and the "isChanged" extra go to the login screen this starts.
				Intent intent = new Intent(ChangeUserAct.this, LoginActivity1.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isChanged", true);
				DemoApplication application = (DemoApplication) getApplication();
				// Logged-in state and car are cleared before the login screen starts, so it begins
				// with no user.
				xnGlobal.setisLogined(false);
				xnGlobal.setCar(null);
				// The login screen is launched first; the registered activities are closed after.
				startActivity(intent);
				application.setExit(true);
				application.finishAll();

			} else if (view == btnMsg) {
				// Empty text shows a toast and leaves the box as it is.
				if (TextUtils.isEmpty(etMsg.getText().toString())) {
					Toast.makeText(ChangeUserAct.this, getString(R.string.msg_empty),
							Toast.LENGTH_SHORT).show();
				} else {
					// The text is cleared before the dialog appears.
					etMsg.getText().clear();
					showDialog(getResources().getString(R.string.send_msg));
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_change_user);
		init();
	}

	private void init() {
		xnGlobal = XNGlobal.getXNGlobal();
		curCar = xnGlobal.getCar();
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		initViews();
	}

	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(getResources().getString(R.string.sz_xinxifankui));
		setCarNum();

		// Without a current car the button keeps its layout text.
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}

		tvVision.setText(ConsUtils.getString(this, R.string.sz_banbenhao) + XNGlobal.getVer());
		btnChange.setOnClickListener(onClickListener);
		btnMsg.setOnClickListener(onClickListener);
	}

	@Override
	void onBack() {
		onBackPressed();
	}

	private void showDialog(String msgString) {
		// The builder is made once and reused. Each call only changes the message, and show()
		// opens a new dialog.
		if (builder == null) {
			builder = new AlertDialog.Builder(ChangeUserAct.this);
			builder.setTitle(getResources().getString(R.string.xn_tishi));
			// The button has no action of its own; pressing it only closes the dialog.
			builder.setPositiveButton(getString(R.string.home_queding), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create();
		}
		builder.setMessage(msgString);
		builder.show();
	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(ChangeUserAct.this, SelectCarActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		app.FinishActivity(this);

	}

}
