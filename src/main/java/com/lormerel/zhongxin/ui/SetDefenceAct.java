/*
 * Runs the device-control screen for the car currently selected in XNGlobal. From here the user
 * arms or disarms defence, switches vehicle visibility (gpsOnOff), picks an alarm class, and sends
 * fuel and power cut or restore commands. Each action builds a GetDateServices URL from
 * Constanst.URL and the car's macid, then hands it to CheckMds with a callback that parses the
 * JSON reply and updates local state and button images. onResume reloads the car and fetches its
 * status, and that reply starts a 10 s poll through handler message 11; the poll sets isOffline,
 * which gates defence and alarm-class commands. A chosen alarm class is saved per macid in the
 * "Alarm_class" preferences only after the server reports success.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDefenceAct extends BaseActivity {
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	@ViewInject(R.id.rb_set_defence)
	private RadioButton rbSetDefence;
	@ViewInject(R.id.rg)
	private RadioGroup rg;
	// 设防控制的
	@ViewInject(R.id.tv_set_up_defence_notify)
	private TextView tvNotify;
	@ViewInject(R.id.iv_set_defence)
	private ImageView imgSetDedence;
	@ViewInject(R.id.btn_set_defence)
	private Button btnSetDefence;
	// 车辆隐身
	@ViewInject(R.id.btn_car_isvisible)
	private Button btnCarIsVisible;
	@ViewInject(R.id.img_car_is_visible)
	private ImageView imgCarInVisible;
	@ViewInject(R.id.btn_aler_center)
	private Button btn_aler_center;
	@ViewInject(R.id.img_new_alerm_tip)
	private ImageView img_new_alerm_tip;
	@ViewInject(R.id.btn_alerm_class)
	private Button btn_alerm_class;
	private HttpUtils httpUtils;
	private DemoApplication app;
	/**
	 * Set only by the device-state poll reply. It blocks the defence toggle and alarm-class
	 * commands, and keeps panel switches from overwriting the offline notice. It starts false, so
	 * commands are allowed before the first poll answers.
	 */
	private boolean isOffline=false;
	/**
	 * Receives three kinds of message: new-alarm notifications (it is published globally in
	 * onResume), the self-rescheduling poll tick 11, and the device-state result from
	 * WebUtils.getDeviceState.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what==XNGlobal.MSG_RECEIVER_NOTIFICATION) {
				Log.d("vivi", "existedAlerm--111");
				setTipIsVisible();
			}else if (what == 11) {
				getDeviceState(true);
				// Each tick queues the next one 10 * 1000 ms later, so the poll keeps running
				// until removeMessages(11) in onPause, onStop or onDestroy breaks the chain.
				handler.sendEmptyMessageDelayed(11, 10 * 1000);
			}else if (what==WebUtils.GET_STATE_ONE_KEY_TEST) {
				// An arg1 of 0 means offline and replaces the notice text. Any other value only
				// clears the flag, and the notice keeps whatever text it had.
				int onlineState = msg.arg1;
				if (onlineState == 0) {//不在线
					SetDefenceAct.this.tvNotify.setText(getResources().getString(R.string.device_outLine));
					isOffline = true;
				} else{
					isOffline = false;
				}
			}
		};
	};
	@ViewInject(R.id.btn_hui_fu_oil_dian)
	private ImageView btn_hui_fu_oil_dian;
	@ViewInject(R.id.btn_duan_oil_duan_dian)
	private ImageView btn_duan_oil_duan_dian;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	baseSetContentView(R.layout.activity_set_up_defences);
    	app = (DemoApplication) getApplication();
    	// Registers with the application's activity list; onBackPressed closes the screen through
    	// app.FinishActivity instead of the default back handling.
    	app.addActivity(this);
    	// curCar is still null here on first creation, so the car-name branch inside initViews is
    	// skipped and onResume fills in the name.
    	initViews();
    	// The "Alarm_class" file maps each car's macid to its confirmed alarm-class row (0 to 4).
    	// A car with no entry reads as 2, the default row.
    	preferences = getSharedPreferences("Alarm_class", Context.MODE_PRIVATE);
    	curCar = XNGlobal.getXNGlobal().getCar();
    	if (curCar!=null) {
    		okIndex = preferences.getInt(curCar.getMacid(), 2);
		}
    	edit = preferences.edit();
    }
    private SharedPreferences preferences; 
    private SharedPreferences.Editor edit;
    /**
     * okIndex is the row confirmed by the server and shown as checked in the dialog; index holds
     * the row just tapped until callBack_setAlarm copies it into okIndex on success.
     */
    private int okIndex = 2;
    private int index = 2;
    private ImageView img_low,img_lowest,img_default,img_higher,img_highest;
    private MyDialog mDialog;
    /**
     * Maps each dialog row to a SETALARM parameter of index + 1. For example, view_default stores
     * index 2 and sends param 3, which goes out as "*,3,*". Index 0 (highest) sends 1 and index 4
     * (lowest) sends 5.
     */
    private View.OnClickListener alarmClassClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_dismiss:
				mDialog.dismiss();
				break;
			case R.id.view_lowest:
				index = 4;
				setDefence("SETALARM", 5);
				mDialog.dismiss();
				break;
			case R.id.view_low:
				index = 3;
				setDefence("SETALARM", 4);
				mDialog.dismiss();
				break;
			case R.id.view_default:
				index = 2;
				setDefence("SETALARM", 3);
				mDialog.dismiss();
				break;
			case R.id.view_higher:
				mDialog.dismiss();
				setDefence("SETALARM", 2);
				index = 1;
				break;
			case R.id.view_highest:
				setDefence("SETALARM", 1);
				mDialog.dismiss();
				index = 0;
				break;
			default:
				break;
			}
		}
	};
    protected void onResume() {
    	super.onResume();
    	// curCar is read again on each resume, so the car name, its saved alarm class and its state
    	// follow the global selection after returning from SelectCarActivity.
    	curCar = XNGlobal.getXNGlobal().getCar();
    	if (curCar!=null) {
    		tvCarNum.setText(curCar.getFullName());
    		okIndex = preferences.getInt(curCar.getMacid(), 2);
    	}
    	// Fetches defenceStatus and gpsOnOff. Its reply also starts the device-state poll, which
    	// onPause stops.
    	getGpsStation();
    	setTipIsVisible();
    	XNGlobal.setShareObject("notificationHandle", handler); //将当前activity中的Handler作为全局变量
    	app.callBackRefresh(new DemoApplication.Refresh() {
			@Override
			public void refresh() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setTipIsVisible();
					}
				});
			}
		});
    }
    /** 设防状态, 0 为未设防 */
	private int defenceStatus;
	/** 定位开关, 1 为开启(车辆可见) */
	private int gpsOnOff;
	private XNGlobal xnGlobal;
	/**
	 * xnGlobal is assigned in initViews, so this updates the tip icon only after the views are
	 * injected.
	 */
	private void setTipIsVisible() {
		if (xnGlobal!=null) {
			boolean  existedAlerm= XNGlobal.getIsExistedAlerm(SetDefenceAct.this);//判断是否有提示;
			Log.d("vivi", "existedAlerm--" + existedAlerm);
			if (existedAlerm) {
				img_new_alerm_tip.setVisibility(View.VISIBLE);
			} else {
				img_new_alerm_tip.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 显示 点击 报警类型的dialog
	 */
	private void showDialog(){
		// The dialog and its five check images are built and wired once, then reused. Each later
		// call only refreshes the check marks before showing.
		if (mDialog == null) {
			MyDialog.Builder builder = new MyDialog.Builder(SetDefenceAct.this);
			
			View view = LayoutInflater.from(SetDefenceAct.this).inflate(R.layout.dialog_set_alarm_class, null);
			ImageView imgDisimiss = (ImageView) view.findViewById(R.id.dialog_dismiss);
			img_low = (ImageView) view.findViewById(R.id.img_low);
			img_lowest = (ImageView) view.findViewById(R.id.img_lowest);
			img_default = (ImageView) view.findViewById(R.id.img_default);
			img_higher = (ImageView) view.findViewById(R.id.img_higher);
			img_highest = (ImageView) view.findViewById(R.id.img_highest);
			
			View 
			view_low = view.findViewById(R.id.view_low);
			View 
			view_lowest = view.findViewById(R.id.view_lowest);
			View 
			view_default = view.findViewById(R.id.view_default);
			View 
			view_higher = view.findViewById(R.id.view_higher);
			View 
			view_highest = view.findViewById(R.id.view_highest);
			
			view_low.setOnClickListener(alarmClassClickListener);
			view_lowest.setOnClickListener(alarmClassClickListener);
			view_default.setOnClickListener(alarmClassClickListener);
			view_higher.setOnClickListener(alarmClassClickListener);
			view_highest.setOnClickListener(alarmClassClickListener);
			imgDisimiss.setOnClickListener(alarmClassClickListener);
			
			mDialog = builder.create(view);
			
		}
		// 勾选当前已保存的报警类型
		if (okIndex==0) {
			img_lowest.setImageResource(R.drawable.alarm_cb_n);
			img_low.setImageResource(R.drawable.alarm_cb_n);
			img_default.setImageResource(R.drawable.alarm_cb_n);
			img_higher.setImageResource(R.drawable.alarm_cb_n);
			img_highest.setImageResource(R.drawable.alarm_cb_p);
		}else if (okIndex==1) {
			img_lowest.setImageResource(R.drawable.alarm_cb_n);
			img_low.setImageResource(R.drawable.alarm_cb_n);
			img_default.setImageResource(R.drawable.alarm_cb_n);
			img_higher.setImageResource(R.drawable.alarm_cb_p);
			img_highest.setImageResource(R.drawable.alarm_cb_n);
		}else if (okIndex==2) {
			img_lowest.setImageResource(R.drawable.alarm_cb_n);
			img_low.setImageResource(R.drawable.alarm_cb_n);
			img_default.setImageResource(R.drawable.alarm_cb_p);
			img_higher.setImageResource(R.drawable.alarm_cb_n);
			img_highest.setImageResource(R.drawable.alarm_cb_n);
		}else if (okIndex==3) {
			img_lowest.setImageResource(R.drawable.alarm_cb_n);
			img_low.setImageResource(R.drawable.alarm_cb_p);
			img_default.setImageResource(R.drawable.alarm_cb_n);
			img_higher.setImageResource(R.drawable.alarm_cb_n);
			img_highest.setImageResource(R.drawable.alarm_cb_n);
		}else if (okIndex==4) {
			img_lowest.setImageResource(R.drawable.alarm_cb_p);
			img_low.setImageResource(R.drawable.alarm_cb_n);
			img_default.setImageResource(R.drawable.alarm_cb_n);
			img_higher.setImageResource(R.drawable.alarm_cb_n);
			img_highest.setImageResource(R.drawable.alarm_cb_n);
		}
		mDialog.show();
	}
	/**
	 * A state of 1 asks for the car to be visible and 0 for invisible. The reply handler flips the
	 * local gpsOnOff rather than reading this argument back.
	 */
	private void setGpsStation(int state){
		if (curCar!=null) {
			StringBuilder builder = new StringBuilder(Constanst.URL);
			builder.append("/GetDateServices.asmx/GetDate");
			// The timetick of the current milliseconds makes each request URL distinct; the same
			// pattern is used for every request here.
			builder.append("?timetick=" + String.valueOf(System.currentTimeMillis())
					+ "&method=gpsOnOff"
					+ "&macid="+curCar.getMacid()
					+ "&state="+state);
			new CheckMds(this).checkMds(builder.toString(), true, false,
					false, callBack_setGpsStation);
		}
	}
	@Override
	protected void onDestroy() {
		// The poll is also cancelled here, in addition to onPause and onStop, so no tick is left
		// queued against a destroyed screen.
		handler.removeMessages(11);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(11);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeMessages(11);
	}
	private void getDeviceState(boolean isShowLoadingDialog){
		if (curCar!=null) {
			// The car's objectid is sent as school_id, custid and user_id alike. The result goes
			// back to handler as a GET_STATE_ONE_KEY_TEST message.
			String url = Constanst.URL
					+ "/GetDateServices.asmx/GetDate"
					+ "?timetick=" + System.currentTimeMillis()
					+"&method=getUserAndGpsInfoByIDsUtcNew"//获取设备在线状态
					+"&school_id="+curCar.getObjectid()
					+"&custid="+curCar.getObjectid()
					+"&mapType=BAIDU"
					+"&option=cn"
					+"&user_id="+curCar.getObjectid();
			// The first argument passed in is the isShowLoadingDialog flag; each poll tick passes
			// true.
			WebUtils.getDeviceState(new CheckMds(SetDefenceAct.this),url,handler,isShowLoadingDialog);
		}
	}
		/**
	 * 获取设防状态 defenceStatus 和定位开关 gpsOnOff
	 */
	private void getGpsStation() {
		if (curCar!=null) {
			StringBuilder builder = new StringBuilder(Constanst.URL);
			builder.append("/GetDateServices.asmx/GetDate");
			builder.append("?timetick=" + String.valueOf(System.currentTimeMillis())
					+ "&method=getUserStatus"
					+ "&macid="+curCar.getMacid());
			// Uses callBack_getGps_station, whose reply also (re)starts the device-state poll.
			new CheckMds(SetDefenceAct.this).checkMds(builder.toString(), true, false,
					false, callBack_getGps_station);
		}
	}
	/**
	 * 设置设防
	 * @param cmd 命令
	 */
	private void setDefence(String cmd,int param) {
		// Does nothing when no car is selected, so no request and no toast are produced.
		if (curCar!=null) {
			// A param of -1 marks an arm or disarm command (SAFEON/SAFEOFF) sent without a param
			// field. The offline check for it is done earlier in the button handler. Any other
			// value is an alarm class, sent only while the device is not marked offline.
			if (param==-1) {
				StringBuilder builder = new StringBuilder(Constanst.URL);
				builder.append("/GetDateServices.asmx/setUserStatus?macid="
						+curCar.getMacid()
						+ "&cmd=" + cmd
						+ "&method=sendCommand"
						+ "&timetick=" + System.currentTimeMillis());
				new CheckMds(SetDefenceAct.this).checkMds(builder.toString(),
						true, false, false, callBack_setDefence);
			}else {
				if (isOffline) {
					Toast.makeText(this, this.getResources().getString(R.string.device_outLine), Toast.LENGTH_SHORT).show();
				}else {
					StringBuilder builder = new StringBuilder(Constanst.URL);
					builder.append("/GetDateServices.asmx/setUserStatus?macid="
							+curCar.getMacid()
							+ "&cmd=" + cmd
							+ "&param="+"*,"+param+",*"
							+ "&method=sendCommand"
							+ "&timetick=" + System.currentTimeMillis());
					new CheckMds(SetDefenceAct.this).checkMds(builder.toString(),
							true, false, false, callBack_setAlarm);
				}
			}
		}
	}
	/**
	 * 发送断油断电/恢复油电指令
	 * @param cmd 命令
	 * @param psw 设备密码
	 */
	private void setDuanOil(String cmd,String psw) {
		// The password is passed through ConsUtils.encodeParam before it is placed in the query
		// string. The reply goes to callBack_setDuanOil.
		if (curCar!=null) {
			StringBuilder builder = new StringBuilder(Constanst.URL);
			builder.append("/GetDateServices.asmx/setUserStatus?macid="
					+curCar.getMacid()
					+ "&cmd=" + cmd
					+ "&pwd=" + ConsUtils.encodeParam(psw)
					+ "&method=sendCommand"
					+ "&timetick=" + System.currentTimeMillis());
			new CheckMds(SetDefenceAct.this).checkMds(builder.toString(),
					true, false, false, callBack_setDuanOil);
		}
	}
	/** 取消设置设防 */
	private void cancelDefence(String cmd){
		// Sends a command with no param and reuses callBack_setDefence, so a successful reply
		// flips defenceStatus just as an arm or disarm does.
		if (curCar!=null) {
			StringBuilder builder = new StringBuilder(Constanst.URL);
			builder.append("/GetDateServices.asmx/setUserStatus?macid="
					+curCar.getMacid()
					+ "&cmd=" + cmd
					+ "&method=sendCommand"
					+ "&timetick=" + System.currentTimeMillis());
			new CheckMds(SetDefenceAct.this).checkMds(builder.toString(),
					true, false, false, callBack_setDefence);
		}
	}
	/**
	 * Maps the server's message code to a localised toast. Any code not listed, including an empty
	 * string, falls through to the generic operation-failed text.
	 */
	private void commandTip(String returnMsg) {
		if (returnMsg.equals("Nonsupport")) {
			showShortToast(SetDefenceAct.this, getString(R.string.str_nonsupport));
		} else if (returnMsg.equals("SEND_OK")) {
			showShortToast(SetDefenceAct.this, getString(R.string.str_send_ok));
		} else if (returnMsg.equals("USER_LEAVE")) {
			showShortToast(SetDefenceAct.this, getString(R.string.str_user_leave));
		} else if (returnMsg.equals("Fail")) {
			showShortToast(SetDefenceAct.this, getString(R.string.str_com_send_fail));
		} else if (returnMsg.equals("DeviceNot")) {
			showShortToast(SetDefenceAct.this, getString(R.string.str_devicenot));
		} else if (returnMsg.equals("PWD_ERROR")) {//密码不对.
			showShortToast(SetDefenceAct.this, getString(R.string.str_pwd_error));
		} else {
			showShortToast(SetDefenceAct.this, getResources().getString(R.string.str_op_fail));
		}
	}
	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	@Override
	void onBack() {
		onBackPressed();

	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(this, SelectCarActivity.class);
		startActivity(intent);
	}

	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(getResources().getString(R.string.cont_shefangkongzhi));
		if (curCar!=null) {
			tvCarNum.setText(curCar.getFullName());
		}
		httpUtils = new HttpUtils();
		imgSetDedence.setOnClickListener(onClickListener);
		btnSetDefence.setOnClickListener(onClickListener);
		btnCarIsVisible.setOnClickListener(onClickListener);
		btn_aler_center.setOnClickListener(onClickListener);
		btn_alerm_class.setOnClickListener(onClickListener);
		btn_duan_oil_duan_dian.setOnClickListener(onClickListener);
		btn_hui_fu_oil_dian.setOnClickListener(onClickListener);
		imgCarInVisible.setOnClickListener(onClickListener);
		rg.setOnCheckedChangeListener(onCheckedChangeListener);
		// Setting xnGlobal here is what enables setTipIsVisible from this point on.
		xnGlobal = XNGlobal.getXNGlobal();
		btnSetDefence.setEnabled(true);
		imgSetDedence.setEnabled(true);
		btnCarIsVisible.setEnabled(true);
		imgCarInVisible.setEnabled(true);

	}

	/**
	 * A single listener dispatches by comparing the clicked view with the injected fields. Image
	 * and button pairs share one branch, so either one triggers the same action.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_aler_center) {//进入报警中心.
				Intent intent = new Intent(SetDefenceAct.this,AlarmCenterAct.class);
				intent.putExtra("curCar",  curCar);
				intent.putExtra("flag",1);//来自设置设防界面进入
				// The new-alarm tip is hidden as soon as the user opens the alarm centre.
				img_new_alerm_tip.setVisibility(View.GONE);
				startActivity(intent);
			}else if (v == btn_alerm_class) {//选择报警类型.
				showDialog();
			}else if (v == imgSetDedence|| v == btnSetDefence) {
				if (curCar==null) {
					Toast.makeText(SetDefenceAct.this, getResources().getString(R.string.cont_shefangshibai), Toast.LENGTH_SHORT).show();
					return;
				}
				if(isOffline){
					Toast.makeText(SetDefenceAct.this, getResources().getString(R.string.device_outLine), Toast.LENGTH_SHORT).show();
					return;
				}
				// The confirmation builder is created once. Its message is reset on every click,
				// and show() builds a fresh dialog from it, so the text always matches the current
				// defenceStatus.
				if (builder == null) {
					builder = new AlertDialog.Builder(SetDefenceAct.this);
					builder.setTitle(getResources().getString(
							R.string.xn_tishi));
					builder.setPositiveButton(R.string.home_queding,
							onPositiveButton);
					builder.setNegativeButton(R.string.home_quxiao,
							onNegativeButton);
					builder.create();
				}
				// A defenceStatus of 0 (unarmed) asks to arm, and any other value asks to disarm.
				// The positive button in onPositiveButton makes the same choice.
				if (defenceStatus == 0) {
					builder.setMessage(getResources().getString(
							R.string.set_defend_tip));
				} else {
					builder.setMessage(getResources().getString(
							R.string.cancel_set_defend_tip));
				}
				builder.show();
			} else if (v == imgCarInVisible || v == btnCarIsVisible) {
				Log.d("vivi", "imgCarInVisible");
				if (curCar == null) {
					Toast.makeText(
							SetDefenceAct.this,
							""
									+ getResources().getString(
									R.string.set_shi_bai),
							Toast.LENGTH_SHORT).show();
					return;
				} 
					// Turning visibility on (from 0) needs confirmation through
					// builder_carInvisible. Turning it off sends setGpsStation(0) at once, with no
					// dialog and no offline check.
					if (gpsOnOff == 0) {
						if (builder_carInvisible == null) {
							builder_carInvisible = new AlertDialog.Builder(SetDefenceAct.this);
							builder_carInvisible.setTitle(getResources().getString(
									R.string.xn_tishi));
							builder_carInvisible.setMessage(""+
									getResources().getString(
											R.string.cont_cheliangyinshenhou));
							builder_carInvisible.setPositiveButton(R.string.home_queding,
									onPositiveButton_carInvisible);
							builder_carInvisible.setNegativeButton(R.string.home_quxiao,
									onNegativeButton_carInvisible);
							builder_carInvisible.create();
						}
						builder_carInvisible.show();

					} else {
						setGpsStation(0);
					}
			}else if (v == btn_duan_oil_duan_dian) {//断油断电.
				// flag tells the shared password dialog which relay command its OK button sends: 0
				// sends CLOSERELAY and 1 sends OPENRELAY.
				flag = 0;
				showOilDianDialog();
			}else if (v == btn_hui_fu_oil_dian) {//恢复油电.
				flag = 1;
				showOilDianDialog();
			}
		}
	};

	private int flag = 0;// 0 断油断电, 1 恢复油电
	/**
	 * Switches the panel between defence and visibility controls and sets the matching title and
	 * tab background. The relay group is hidden in both cases.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.rb_set_defence) {
				// While offline, the notice keeps the offline text set by the poll instead of the
				// panel description.
				if (!isOffline) {
					tvNotify.setText(R.string.cont_shefanggongneng);
				}
				setTitle(getResources().getString(R.string.cont_shefangkongzhi));

				imgSetDedence.setVisibility(View.VISIBLE);
				btnSetDefence.setVisibility(View.VISIBLE);
				btnCarIsVisible.setVisibility(View.GONE);
				imgCarInVisible.setVisibility(View.GONE);
				view_oil_dian.setVisibility(View.GONE);//设置设防隐藏油电组合
				view_set_defend.setVisibility(View.VISIBLE);
				buttom_set_defence
						.setBackgroundResource(R.drawable.set_fang_rg_bg1);
					// The switch image is redrawn from the cached defenceStatus, so it reflects
					// the last status reply or the last successful toggle.
					if (defenceStatus == 0) {
						btnSetDefence.setBackgroundResource(R.drawable.off);
					} else {
						btnSetDefence.setBackgroundResource(R.drawable.on);
					}
			} else if (checkedId == R.id.rb_car_invisible) {
				if (!isOffline) {
					tvNotify.setText(R.string.cont_cheliangyinshenhou);
				}
				setTitle(getResources().getString(R.string.cont_cheliangyinshen));

				imgSetDedence.setVisibility(View.GONE);
				btnSetDefence.setVisibility(View.GONE);
				view_oil_dian.setVisibility(View.GONE);//隐藏油电组合
				view_set_defend.setVisibility(View.VISIBLE);
				imgCarInVisible.setVisibility(View.VISIBLE);
				btnCarIsVisible.setVisibility(View.VISIBLE);
				buttom_set_defence
						.setBackgroundResource(R.drawable.set_fang_rg_bg2);

					if (gpsOnOff == 1) {
						btnCarIsVisible.setBackgroundResource(R.drawable.on);
					} else {
						btnCarIsVisible.setBackgroundResource(R.drawable.off);
					}
			}
		}

	};
	AlertDialog.Builder builder;
	private DialogInterface.OnClickListener onNegativeButton = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	private DialogInterface.OnClickListener onPositiveButton = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The command is chosen from the same defenceStatus that picked the dialog message, so
			// confirming always requests the opposite of the current state.
			if (defenceStatus == 0) {
				setDefence("SAFEON",-1);
			} else {
				setDefence("SAFEOFF",-1);
			}
		}
	};
	AlertDialog.Builder builder_carInvisible;
	private DialogInterface.OnClickListener onPositiveButton_carInvisible = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirming the dialog always requests visible (1); this dialog is only shown while
			// gpsOnOff is 0.
			setGpsStation(1);
		}
	};
	private DialogInterface.OnClickListener onNegativeButton_carInvisible = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	private ICheckMds.NullCheckMds callBack_getGps_station = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			// Each status reply (one per resume) starts the 10 s device-state poll, in place of
			// one still queued. It is posted before parsing, so it starts even if the JSON is
			// unreadable.
			handler.removeMessages(11);
			handler.sendEmptyMessage(11);
			try {
				// On a malformed reply, or a missing "success", "rows" or field, the JSONException
				// is only logged. The previous state and images stay and no toast is shown.
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					JSONObject rows = jsonObject.getJSONObject("rows");
					//defenceStatus//setting 0 1   gpsOnOff//setting 0 1
					defenceStatus = rows.getInt("defenceStatus");
					gpsOnOff = rows.getInt("gpsOnOff");
					Log.d("vivi", "gpsOnOff" + gpsOnOff);
					Log.d("vivi", "defenceStatus" + defenceStatus);
					if (defenceStatus == 0) {
						btnSetDefence.setBackgroundResource(R.drawable.off);
						imgSetDedence.setImageResource(R.drawable.set_defend_off);
					} else {
						btnSetDefence.setBackgroundResource(R.drawable.on);
						imgSetDedence.setImageResource(R.drawable.set_defend_on);
					}
					if (gpsOnOff == 1) {
						btnCarIsVisible.setBackgroundResource(R.drawable.on);
						imgCarInVisible.setImageResource(R.drawable.car_visible);
						//将报警中心,报警类型隐藏,即看不到
						btn_aler_center.setVisibility(View.INVISIBLE);
						btn_alerm_class.setVisibility(View.INVISIBLE);
					} else {
						imgCarInVisible.setImageResource(R.drawable.car_invisible);
						btnCarIsVisible.setBackgroundResource(R.drawable.off);
						//将报警中心,报警类型显示出来;
						btn_aler_center.setVisibility(View.VISIBLE);
						btn_alerm_class.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(NetworkReasonEnums netCode, String errorMsg) {
			// On failure only a toast is shown; the cached statuses keep their previous values, or
			// 0 if none has been read yet.
			Toast.makeText(SetDefenceAct.this,
					getResources().getString(R.string.get_state),
					Toast.LENGTH_SHORT).show();

		}

	};
	private ICheckMds.NullCheckMds callBack_setDefence = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			String info = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				// The state is flipped locally on success instead of being re-fetched. For
				// example, a defenceStatus of 0 becomes 1 and the switch shows on. The server's
				// "info" text is shown whether or not the command succeeded.
				if (success) {
					info = jsonObject.getString("info");
					if (defenceStatus == 0) {
						// 切换到is_defence 状态
						defenceStatus = 1;
						btnSetDefence.setBackgroundResource(R.drawable.on);
						imgSetDedence.setImageResource(R.drawable.set_defend_on);

					} else {
						defenceStatus = 0;
						imgSetDedence.setImageResource(R.drawable.set_defend_off);
						btnSetDefence.setBackgroundResource(R.drawable.off);
					}
				} else {
					info = jsonObject.getString("info");
				}
				Toast.makeText(SetDefenceAct.this, info, Toast.LENGTH_SHORT).show();

			} catch (JSONException e) {
				Toast.makeText(
						SetDefenceAct.this,
						getResources().getString(R.string.cont_shefangshibai),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(NetworkReasonEnums netCode, String errorMsg) {
			Toast.makeText(SetDefenceAct.this,
					getResources().getString(R.string.cont_shefangshibai),
					Toast.LENGTH_SHORT).show();
		}
	};
	private ICheckMds.NullCheckMds callBack_setAlarm = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				// Only a successful reply moves the pending index into okIndex and persists it
				// under the car's macid. A failed reply leaves the saved class unchanged and only
				// shows the mapped message.
				if (success) {
					//报警类型存入本地;
					okIndex = index;
					// commit() writes the value synchronously, so the saved class is in the
					// preferences file before the toast is shown.
					edit.putInt(curCar.getMacid(), okIndex).commit();
					String returnMsg = jsonObject.getString("message");
					commandTip(returnMsg);
				} else {
					String returnMsg = jsonObject.getString("message");
					commandTip(returnMsg);
				}
			} catch (JSONException e) {
				Toast.makeText(
						SetDefenceAct.this,
						getResources().getString(R.string.cont_shefangshibai),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(NetworkReasonEnums netCode, String errorMsg) {
			Toast.makeText(SetDefenceAct.this, errorMsg, Toast.LENGTH_SHORT)
					.show();
		}
	};
	private ICheckMds.NullCheckMds callBack_setDuanOil = new ICheckMds.NullCheckMds() {
		
		@Override
		public void onSuccess(String result) {
			String info = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The boolean is read but not branched on. getBoolean still throws when "success"
				// is absent or not a boolean, which sends such replies to the failure toast.
				jsonObject.getBoolean("success");
					info = jsonObject.getString("info");
					Toast.makeText(SetDefenceAct.this, info, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				Toast.makeText(
						SetDefenceAct.this,
						getResources().getString(R.string.cont_shefangshibai),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(NetworkReasonEnums netCode, String errorMsg) {
			Toast.makeText(SetDefenceAct.this,
					getResources().getString(R.string.cont_shefangshibai),
					Toast.LENGTH_SHORT).show();
		}
	};
	private Car curCar;
	private ICheckMds.NullCheckMds callBack_setGpsStation = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					Toast.makeText(
							SetDefenceAct.this,
							""
									+ getResources().getString(
											R.string.set_sucess),
							Toast.LENGTH_SHORT).show();

					// The local flag is flipped rather than set from the request. For example, a
					// gpsOnOff of 0 becomes 1, the car shows as visible, and the alarm buttons are
					// hidden. A reply without success=true changes nothing and shows no message.
					if (gpsOnOff == 0) {
						gpsOnOff = 1;
						btnCarIsVisible.setBackgroundResource(R.drawable.on);
						imgCarInVisible.setImageResource(R.drawable.car_visible);
						//将报警中心,报警类型隐藏,即看不到
						btn_aler_center.setVisibility(View.INVISIBLE);
						btn_alerm_class.setVisibility(View.INVISIBLE);
					} else {
						imgCarInVisible.setImageResource(R.drawable.car_invisible);
						gpsOnOff = 0;
						btnCarIsVisible.setBackgroundResource(R.drawable.off);

						//将报警中心,报警类型显示出来;
						btn_aler_center.setVisibility(View.VISIBLE);
						btn_alerm_class.setVisibility(View.VISIBLE);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(NetworkReasonEnums netCode, String errorMsg) {
			Toast.makeText(
					SetDefenceAct.this,
					"" + getResources().getString(R.string.set_shi_bai),
					Toast.LENGTH_SHORT).show();
		}
	};
	@ViewInject(R.id.buttom_set_defence)
	private View buttom_set_defence;
	@ViewInject(R.id.view_oil_dian)
	private View view_oil_dian;
	@ViewInject(R.id.view_set_defend)
	private View view_set_defend;
	/**
	 * Back is routed through the application's activity list, and the onBack title-bar hook ends
	 * up here too.
	 */
	@Override
	public void onBackPressed() {
		app.FinishActivity(this);
	}

	private void showOilDianDialog() {//断油断电,与恢复油电;
		// A new dialog is built on every tap, so the password field always starts empty. The
		// shared flag, set just before this is called, decides which command OK sends.
		final Dialog dialog = new Dialog(SetDefenceAct.this,R.style.mydialogstyle_duan_oil);
		View view = LayoutInflater.from(SetDefenceAct.this).inflate(R.layout.duna_oil_duan_dian_dialog, null);
		Button btnPos = (Button) view.findViewById(R.id.btn_Positive);
		Button btn_Negative = (Button) view.findViewById(R.id.btn_Negative);
		final EditText etPsw = (EditText) view.findViewById(R.id.et_psw_duan_oil);
		dialog.setContentView(view);
		dialog.show();
		btnPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//断油电.
				if (flag==0) {
					String psw = etPsw.getText().toString();
					// An empty password shows a prompt and returns before dismiss, so the dialog
					// stays open for another try.
					if(TextUtils.isEmpty(psw)){
						Toast.makeText(SetDefenceAct.this, ConsUtils.getString(SetDefenceAct.this, R.string.cont_shurushebeimima), Toast.LENGTH_SHORT).show();
						return;
					}
					setDuanOil("CLOSERELAY",psw);
				}else {//恢复油电.
					String psw = etPsw.getText().toString();
					if(TextUtils.isEmpty(psw)){
						Toast.makeText(SetDefenceAct.this, ConsUtils.getString(SetDefenceAct.this, R.string.cont_shurushebeimima), Toast.LENGTH_SHORT).show();
						return;
					}
					setDuanOil("OPENRELAY",psw);
				}
				// The dialog closes right after the command is queued; its result appears later as
				// a toast from callBack_setDuanOil.
				dialog.dismiss();
			}
		});
		btn_Negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
