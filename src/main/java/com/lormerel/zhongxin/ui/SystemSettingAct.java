/*
 * Shows the settings menu as a seven-row list of icons and labels, and turns a tapped row, by its
 * position, into a screen change or a logout. The row order built in init must match the switch
 * cases in onItemClickListener, because the position indexes both. Both logout paths reset the
 * shared XNGlobal login flag and car, mark the application as exiting, open LoginActivity1 and
 * close this screen. Row 2 does this directly, and row 6 does it after a confirmation dialog.
 * XNGlobal.lanType picks between two click branches, which differ only at rows 3 and 4.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.SystemSettingAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.io.File;

public class SystemSettingAct extends BaseActivity {
	@ViewInject(R.id.listView_setting)
	private ListView listView;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	/**
	 * Parallel to texts: entry i is the icon for list row i, and a tap on row i is handled by case
	 * i of the item listener.
	 */
	private int[] imgIds;
	private String[] texts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.system_setting_act);
		init();
		// Assigned after init, which is fine because init never touches application; only the
		// click and back handlers read it later.
		application = (DemoApplication) getApplication();
		application.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, not only in onCreate, so a car chosen in SelectCarActivity shows
		// on return; a null car keeps whatever text the button already has.
		Car car = XNGlobal.getXNGlobal().getCar();
		if (car != null) {
			tvCarNum.setText(car.getFullName());
		}
	}

	private void init() {
		// Must run first: it fills the @ViewInject fields, and listView and tvCarNum stay null
		// until it does.
		ViewUtils.inject(this);
		setBtnBack();
		setCarNum();
		setTitle(getResources().getString(R.string.main_setting));

		// Both branches build the same icons and labels; lanType only changes what rows 3 and 4 do
		// when tapped.
		if (XNGlobal.lanType == 0) {
			imgIds = new int[] { R.drawable.btn_sel_user, R.drawable.setting2, R.drawable.setting6,
					R.drawable.setting3, R.drawable.setting5, R.drawable.about, R.drawable.setting7 };
			texts = new String[] { getResources().getString(R.string.main_jibenxinxi),
					getResources().getString(R.string.main_xiugaimima),
					getResources().getString(R.string.main_qiehuanyonghu),
					getResources().getString(R.string.gonnengshezhi),
					getResources().getString(R.string.main_tishiy),
					getResources().getString(R.string.about),
					getResources().getString(R.string.main_tuichudenglu) };
		} else {
			imgIds = new int[] { R.drawable.btn_sel_user, R.drawable.setting2, R.drawable.setting6,
					R.drawable.setting3, R.drawable.setting5, R.drawable.about, R.drawable.setting7 };
			texts = new String[] { getResources().getString(R.string.main_jibenxinxi),
					getResources().getString(R.string.main_xiugaimima),
					getResources().getString(R.string.main_qiehuanyonghu),
					getResources().getString(R.string.gonnengshezhi), getResources().getString(R.string.main_tishiy),
					getResources().getString(R.string.about),
					getResources().getString(R.string.main_tuichudenglu) };
		}
		SystemSettingAdapter adapter = new SystemSettingAdapter(imgIds, texts, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}
	private DemoApplication application;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = null;
			if (XNGlobal.lanType == 0) {
				switch (position) {
				case 0:
					intent = new Intent(SystemSettingAct.this, ShowInforAct.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(SystemSettingAct.this, ModifyPswAct.class);
					startActivity(intent);
					break;
				case 2:

					intent = new Intent(SystemSettingAct.this, LoginActivity1.class);
					// With CLEAR_TOP, an existing LoginActivity1 in the task is brought forward
					// and the activities above it are finished.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isChanged", true);
					// Session state is cleared before the login screen starts, in the same order
					// as in onPositiveButton.
					XNGlobal.getXNGlobal().setisLogined(false);
					XNGlobal.getXNGlobal().setCar(null);
					application.setExit(true);
					startActivity(intent);
					application.FinishActivity(SystemSettingAct.this);
					break;
				case 3:
					intent = new Intent(SystemSettingAct.this, FunctionShowActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(SystemSettingAct.this, AlermTipVoiceSetAct.class);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(SystemSettingAct.this, About.class);
					startActivity(intent);
					break;
				case 6:
					// The builder is made once and kept in the field; later taps on row 6 reuse
					// it, and show creates and displays a fresh dialog each time.
					if (builder == null) {
						builder = new AlertDialog.Builder(SystemSettingAct.this);
						// 2.准备
						builder.setTitle(getResources().getString(R.string.xn_tishi));
						builder.setMessage(getResources().getString(R.string.main_tuichudenglu));
						builder.setPositiveButton(getResources().getString(R.string.home_queding), onPositiveButton);
						builder.setNegativeButton(getResources().getString(R.string.home_quxiao), onNegativeButton);
						// 创建出来
						builder.create();
					}
					// 3.显示
					builder.show();
					break;
				}
			} else {
				switch (position) {
				case 0:
					intent = new Intent(SystemSettingAct.this, ShowInforAct.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(SystemSettingAct.this, ModifyPswAct.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(SystemSettingAct.this, LoginActivity1.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isChanged", true);
					XNGlobal.getXNGlobal().setisLogined(false);
					XNGlobal.getXNGlobal().setCar(null);
					application.setExit(true);
					startActivity(intent);
					application.FinishActivity(SystemSettingAct.this);
					break;
				case 3:
					intent = new Intent(SystemSettingAct.this, FunctionSettingActivity.class);
					startActivity(intent);
					break;

				case 4:
					// Only this lanType branch deletes the XML file behind the preferences named
					// XNGlobal.DEL_VOICE_ALARM in the app's shared_prefs directory, and only if it
					// exists, before the alarm-tone screen opens.
					intent = new Intent(SystemSettingAct.this, AlermTipVoiceSetAct.class);
					// 删除已保存的报警提示音设置
					File file = new File("/data/data/" + getPackageName() + "/shared_prefs",
							XNGlobal.DEL_VOICE_ALARM + ".xml");

					if (file.exists()) {
						file.delete();
					}
					startActivity(intent);

					break;
				case 5:
					intent = new Intent(SystemSettingAct.this, About.class);
					startActivity(intent);
					break;
				case 6:

					if (builder == null) {
						builder = new AlertDialog.Builder(SystemSettingAct.this);
						// 2.准备
						builder.setTitle(getResources().getString(R.string.xn_tishi));
						builder.setMessage(getResources().getString(R.string.main_tuichudenglu));
						builder.setPositiveButton(getResources().getString(R.string.home_queding), onPositiveButton);
						builder.setNegativeButton(getResources().getString(R.string.home_quxiao), onNegativeButton);
						// 创建出来
						builder.create();
					}
					// 3.显示
					builder.show();
					break;
				}
			}

		}
	};
	// 点击按钮监听
	private DialogInterface.OnClickListener onPositiveButton = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Runs only after the row 6 confirmation and repeats the row 2 logout step for step.
			Intent intent = new Intent(SystemSettingAct.this, LoginActivity1.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isChanged", true);
			XNGlobal.getXNGlobal().setisLogined(false);
			XNGlobal.getXNGlobal().setCar(null);
			application.setExit(true);
			startActivity(intent);
			application.FinishActivity(SystemSettingAct.this);

		}
	};

	// 点击按钮监听
	private DialogInterface.OnClickListener onNegativeButton = new DialogInterface.OnClickListener() {

		// Does nothing, so the dialog just closes and the user stays on this screen.
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};
	
	/**
	 * Created lazily by row 6 of either branch; it is null until then.
	 */
	private AlertDialog.Builder builder;

	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		application.FinishActivity(this);
	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(this, SelectCarActivity.class);
		startActivity(intent);
	}

}
