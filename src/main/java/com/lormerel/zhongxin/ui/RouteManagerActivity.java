/*
 * Shows one car's trips for a single day: the day is the text of tv_time_route, which the arrow
 * buttons, the date wheel dialog and pager swipes all move through the shared calendar field. Each
 * of them calls getRouteData, which raises the request counter flag and clears the totals before
 * the web request. The handler accepts only the reply whose what equals flag, then fills the
 * totals and the list of the current pager page. The fuel price is kept in price: it comes from
 * the starting intent, from the server's default for the car, or from the price dialog. onBack
 * hands it back to the caller.
 */
package com.lormerel.zhongxin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.MainPagerAdapter;
import com.lormerel.zhongxin.adapter.MyRouteAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.Route;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.LanguageUtils;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.ScreenInfo;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.WheelMain;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.RoutePager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Before the first onResume, onCreate must run init, which runs initViews before the formats,
 * calendar and list views are built, because the handler and the listeners use all of them.
 */
public class RouteManagerActivity extends BaseActivity {

	private DemoApplication app;
	private XNGlobal xnGlobal;
	@ViewInject(R.id.tv_time_route)
	private TextView tv_time_route;
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.btn_add_date)
	private ImageView btn_add_date;
	@ViewInject(R.id.btn_sub_date)
	private ImageView btn_sub_date;
	/**
	 * df2 formats money to two decimals and df1 formats kilometres and litres to one decimal.
	 */
	private DecimalFormat df2,df1,df;
	private ListView listView1,listView2, listView3,listView4,listViews[];
	private Calendar calendar;
	/**
	 * Set to 0 after a date is picked in the wheel dialog; no shown code reads it.
	 */
	private int isAdd = 0;
	private Car curCar;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	@ViewInject(R.id.view_set_oil)
	private View view_set_oil;
	/**
	 * Fuel price per litre; 0 means unknown, and a route reply then shows "---" for money and asks
	 * the server for the car's default price.
	 */
	private double price;
	private Route route;
	/**
	 * Request counter sent as the message what with each route request; a newer request makes
	 * older replies stale.
	 */
	private int flag = 0;
	@ViewInject(R.id.tv_total_moneny)
	private TextView tv_total_moneny;
	@ViewInject(R.id.tv_total_route)
	private TextView tvTotalRoute;
	@ViewInject(R.id.tv_total_time)
	private TextView tv_total_time;
	@ViewInject(R.id.tv_total_use_oil)
	private TextView tv_total_use_oil;
	@ViewInject(R.id.viewpager_route)
	private RoutePager viewPager;
	private AlertDialog.Builder setOilPriceBuilder;
	private EditText etOilPrice;
	/**
	 * A reply with arg1 0 clears the screen. Otherwise the reply's Route fills the totals and the
	 * current page's list, and a missing route or row list, or an empty one, leaves "---" in the
	 * fuel, money and time fields.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			// only handle the reply to the latest request
			if (what == flag) {
				int arg1 = msg.arg1;
				if (arg1 == 0) {
					clearDate();
				} else {
					route = (Route) msg.obj;
					if(route != null){
						if(route.rows!=null ){
							if(route.rows.size() != 0){
								//大于1分钟的情况下把秒部分去除
								String driveSeconds=route.totalDriveTime;
								if (!TextUtils.isEmpty(driveSeconds)) {
									// Worked example: "3725" seconds gives 62 minutes, so hour 1
									// and minute 2, shown as 1 hour 2 minutes; under one hour only
									// the minutes are shown.
									int totalTime=Integer.valueOf(driveSeconds)/60;//转为分钟
									int hour=totalTime/60;
									int minute=totalTime%60;
									if (hour!=0) {
										tv_total_time.setText(hour+getResources().getString(R.string.fx_xiaoshi)+minute+getResources().getString(R.string.fx_fen));
									}else{
										tv_total_time.setText(minute+getResources().getString(R.string.fx_fen));
									}
								}
								if(!TextUtils.isEmpty(route.totalmil)){
									tvTotalRoute.setText(df1.format(Double.valueOf(route.totalmil))+"Km");
								}else{
									tvTotalRoute.setText("--");
								}
								if(!TextUtils.isEmpty(route.totalfuel)){
									tv_total_use_oil.setText(df1.format(Double.valueOf(route.totalfuel))+"L");
									// With price 7.8 and totalfuel "12.5", the money reads 97.50;
									// with no price, getCarInfor fetches one and its callback
									// fills the money later.
									if (price!=0) {
										tv_total_moneny.setText(df2.format(Double.valueOf(route.totalfuel)*price));
									}else{
										tv_total_moneny.setText("---");
										getCarInfor(curCar);
									}
								}else{
									tv_total_use_oil.setText("---");
									tv_total_moneny.setText("---");
									tv_total_time.setText("---");
								}
								// The pager cycles four page views, so the page index modulo 4
								// picks the ListView that is on screen; page 200 maps to
								// listView1.
								int currentItem = viewPager.getCurrentItem();
								
								MyRouteAdapter myRouteAdapter = new MyRouteAdapter(RouteManagerActivity.this, route.rows) {
									
									@Override
									public void goToActivity(String time) {
										// lanType, set in onResume from the current language,
										// chooses which history trace screen opens for the tapped
										// trip time on the shown date.
										Intent intent = null;
										if(XNGlobal.lanType==0){
											intent = new Intent(RouteManagerActivity.this,HistoryTraceAct.class);
										}else{
											intent = new Intent(RouteManagerActivity.this,GGoogleHistoryTraceAct.class);
										}
										intent.putExtra("curCar", XNGlobal.getXNGlobal().getCar());
										intent.putExtra("date", getDate());
										intent.putExtra("time", time);
										startActivity(intent);
									}
								};
								//设置当前listView的滑动适配器
								listViews[currentItem % listViews.length].setAdapter(myRouteAdapter);
							}else{
								tv_total_use_oil.setText("---");
								tv_total_moneny.setText("---");
								tv_total_time.setText("---");
							}
						}else{
							tv_total_use_oil.setText("---");
							tv_total_moneny.setText("---");
							tv_total_time.setText("---");
						}
					}else{
						tv_total_use_oil.setText("---");
						tv_total_moneny.setText("---");
						tv_total_time.setText("---");
					}
				}

			}

		}
	};
	private SimpleDateFormat simpleDateFormat;
	private String today;
	private String time;
	private WheelMain wheelMain;
	private SimpleDateFormat simpleDateFormat2;
	/**
	 * Empties the totals and the adapter of the list now on screen, so a new day never shows the
	 * previous day's trips while its request is pending.
	 */
	private void clearDate() {
		int currentItem = viewPager.getCurrentItem();
		route = null;
		tvTotalRoute.setText("---");
		tv_total_use_oil.setText("---");
		tv_total_moneny.setText("---");
		tv_total_time.setText("---");
		MyRouteAdapter myRouteAdapter = (MyRouteAdapter) listViews[currentItem%listViews.length].getAdapter();
		if(myRouteAdapter != null){
			myRouteAdapter.clearData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.route_manager_act);
		init();
		
		// The gesture tip dialog appears only on the first launch, because the flag stored in the
		// "route" preferences is then turned off.
		SharedPreferences sp = getSharedPreferences("route", Context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean("isFirst", true);
		if(isFirst){
			gestureTip();
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isFirst", false).commit();
		}
		
	}
	
	private void gestureTip(){
		final Dialog gestrueDialog = new Dialog(RouteManagerActivity.this,R.style.mydialogstyle_duan_oil);
		gestrueDialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(RouteManagerActivity.this);
		View view = inflater.inflate(R.layout.route_dialog_tip, null);

		gestrueDialog.setContentView(view);
		gestrueDialog.show();
	}

	/**
	 * The date formats and today string are fixed here, so "today" stays the day the screen was
	 * opened, even if it stays open past midnight.
	 */
	private void init() {
		initViews();
		app = ((DemoApplication) getApplication());
		app.addActivity(this);
		df2 = new DecimalFormat("0.00");
		df1 = new DecimalFormat("0.0");
		df = new DecimalFormat("0");
		xnGlobal = XNGlobal.getXNGlobal();
		calendar = Calendar.getInstance();
		long currentTimeMillis = calendar.getTimeInMillis();
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		today = simpleDateFormat.format(new Date(currentTimeMillis));
		tv_time_route.setText(today);

		List<View> views=new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.route_pager1, null);
		View view2 = inflater.inflate(R.layout.route_pager2, null);
		View view3 = inflater.inflate(R.layout.route_pager3, null);
		View view4 = inflater.inflate(R.layout.route_pager4, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		listView1 = (ListView) view1.findViewById(R.id.listView_route1);
		listView2 = (ListView) view2.findViewById(R.id.listView_route2);
		listView3 = (ListView) view3.findViewById(R.id.listView_route3);
		listView4 = (ListView) view4.findViewById(R.id.listView_route4);
		listView1.setEmptyView(view1.findViewById(R.id.view_item_route));
		listView2.setEmptyView(view2.findViewById(R.id.view_item_route));
		listView3.setEmptyView(view3.findViewById(R.id.view_item_route));
		listView4.setEmptyView(view4.findViewById(R.id.view_item_route));
		
		// Pages and lists share an order, so page index modulo 4 addresses the matching list in
		// the handler and in clearDate.
		listViews = new ListView[]{listView1,listView2,listView3,listView4};
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// Starting far from index 0 leaves room to swipe backwards many days before reaching the
		// first page index.
		viewPager.setCurrentItem(200);
		
	}
	@Override
	protected void onResume() {
		// English selects the second trace screen (lanType 1); any other language selects the
		// first.
		if (LanguageUtils.currentLanguage().equals("en")) {
			XNGlobal.lanType = 1;
		} else {
			XNGlobal.lanType = 0;
		}
		// initViews has already stored the global car, so on the first resume a request is sent
		// here only if the global car has changed since then.
		Car lastCar = curCar;
		curCar = XNGlobal.getXNGlobal().getCar();
		if(curCar!=null){
			tvCarNum.setText(curCar.getFullName());
			// A car picked on the car-number screen gets the shown day's trips, priced at its own
			// stored fuel price.
			if(lastCar == null || !curCar.getMacid().equals(lastCar.getMacid())){
				price = 0;
				getRouteData(getTime(getDate() + " 00:00:00"), getTime(getDate() + " 23:59:59"));
			}
		}
		super.onResume();
	}


	/**
	 * Without a network only a toast is shown, and without a car nothing happens; both paths leave
	 * flag unchanged, so a reply already on its way is still accepted.
	 */
	private void getRouteData(long goTime, long backTime) {
		boolean netWorkState = NetWorkUtils.isNetworkConnected(this);
		if(!netWorkState){
			Toast.makeText(RouteManagerActivity.this, getResources().getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
		}else{
			if(curCar!=null){
				String startUrl = Constanst.URL + "/GetDateServices.asmx/GetDate";
				String url=startUrl+"?timetick="+String.valueOf(System.currentTimeMillis())+"&method=getStrokeV3"+"&macid="+curCar.getMacid()+"&beginTime="+goTime+"&endTime="+backTime;
				// flag is raised before clearDate and the request, so the reply carrying this
				// number is the only one the handler will take.
				flag ++;
				clearDate();
				WebUtils.getRouteData(handler, new CheckMds(this), url, flag);
			}
		}

	}

	private void initViews() {
		ViewUtils.inject(this);
		btn_add_date.setOnClickListener(onClickListener);
		btn_sub_date.setOnClickListener(onClickListener);
		tv_time_route.setOnClickListener(onClickListener);
		view_set_oil.setOnClickListener(onClickListener);
		setBtnBack();
		setCarNum();
		setTitle(getResources().getString(R.string.home_xingchengguanli));
		// A caller may pass the known price; without the extra it starts at 0, which makes the
		// first route reply fetch the default price.
		price = getIntent().getDoubleExtra("price", 0.0);
		curCar = XNGlobal.getXNGlobal().getCar();
		if(curCar!=null){
			tvCarNum.setText(curCar.getFullName());
		}
	}

	/**
	 * Parses a local "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds; a string that does not
	 * parse yields 0, after the stack trace is logged.
	 */
	private long getTime(String str) {
		Log.d("vivi", "str--"+str);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long t = 0;
		try {
			t = sdf.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sub_date:
				// getAddDayDate moves the shared calendar, so repeated taps step back one day at a
				// time from the day shown.
				time = simpleDateFormat.format(getAddDayDate(-1));
				tv_time_route.setText(time);
				getRouteData(getTime(tv_time_route.getText().toString()
						+ " 00:00:00"), getTime(tv_time_route.getText()
								.toString() + " 23:59:59"));
				// routeTime keeps the shown day in the global state for other screens.
				xnGlobal.routeTime = tv_time_route.getText().toString();
				break;
			case R.id.btn_add_date:
				// never go past today
				if(TextUtils.isEmpty(tv_time_route.getText().toString())||(!TextUtils.isEmpty(tv_time_route.getText().toString())&&!tv_time_route.getText().toString().equals(today))){
					time = simpleDateFormat.format(getAddDayDate(1));
					tv_time_route.setText(time);
					getRouteData(
							getTime(tv_time_route.getText().toString()
									+ " 00:00:00"),
									getTime(tv_time_route.getText().toString()
											+ " 23:59:59"));
					xnGlobal.routeTime = tv_time_route.getText().toString();
				}
				break;
			case R.id.tv_time_route:
				selectTimeDialog();
				break;
			// The price dialog is prefilled with the current value; an empty entry is ignored, and one
			// that is no number is refused with the failure toast.
			case R.id.view_set_oil:
				setOilPriceDialog();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * The builder is rebuilt on each open, and etOilPrice points to the new dialog's field, which
	 * the success callback reads later.
	 */
	protected void setOilPriceDialog() {
		setOilPriceBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dilog_set_oil_price, null);
		setOilPriceBuilder.setView(layout);

		etOilPrice = (EditText) layout.findViewById(R.id.et_oil_price);

		setOilPriceBuilder.setPositiveButton(R.string.home_queding,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String oilPrice = etOilPrice.getText().toString();
				if(!TextUtils.isEmpty(oilPrice)){
					try {
						setOilPrice(Double.valueOf(oilPrice));
					} catch (NumberFormatException e) {
						Toast.makeText(RouteManagerActivity.this, getResources().getString(
								R.string.home_peizhishibai), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		setOilPriceBuilder.setNegativeButton(R.string.home_quxiao,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		setOilPriceBuilder.create();
		etOilPrice.getText().clear();
		// Appending a double writes it in Java's default form, so 0 shows as "0.0".
		etOilPrice.append(price+"");
		setOilPriceBuilder.show();
	}
	/**
	 * The request is built for the car in the global state, whose macid must not be null; the
	 * outcome comes back through callBack_setOilPrice.
	 */
	private void setOilPrice(double oilPrice){
		String startUrl = Constanst.URL + "/GetDateServices.asmx/GetDate";
		String method="?method=setOilPrice";
		String macid="&macid="+xnGlobal.getCar().getMacid();
		String oil="&oilPrice="+oilPrice;
		String timetick="&timetick="+String.valueOf(System.currentTimeMillis());
		String url=startUrl+method+macid+oil+timetick;
		new CheckMds(this).checkMds(url, true, false, false, callBack_setOilPrice);
	}
	/**
	 * A success reply needs a boolean "success"; reply text that is not JSON gets the failure
	 * toast, and on success the price is read back from the dialog field and the money
	 * recalculated.
	 */
	ICheckMds.NullCheckMds callBack_setOilPrice = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean isSuccess = jsonObject.getBoolean("success");
				String toastStr;
				if (isSuccess) {
					toastStr = getResources().getString(
							R.string.home_peizhichenggong);
					price=Double.valueOf(etOilPrice.getText().toString());
					if (route != null && !TextUtils.isEmpty(route.totalfuel)) {
						tv_total_moneny.setText(df2.format(Double.valueOf(route.totalfuel)*price));
					}
				} else {
					toastStr = getResources().getString(
							R.string.home_peizhishibai);

				}
				Toast.makeText(RouteManagerActivity.this, toastStr,
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				String toastStr = getResources().getString(
						R.string.home_peizhishibai);
				Toast.makeText(RouteManagerActivity.this, toastStr,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(NetworkReasonEnums reason, String result) {
			String toastStr = getResources().getString(
					R.string.home_peizhishibai);
			Toast.makeText(RouteManagerActivity.this, toastStr,
					Toast.LENGTH_SHORT).show();

		}

	};

	private void selectTimeDialog(String str) {
		selectTimeDialog();
	}

	/**
	 * The wheel starts at the shown day; the month is lowered by one because Calendar months count
	 * from 0.
	 */
	private void selectTimeDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View timepickerview = inflater.inflate(R.layout.time_dialog_route, null);
		timepickerview.findViewById(R.id.time).setVisibility(View.GONE);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview,true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar.getInstance();
		String date = getDate();
		String[] split = date.split("-");
		wheelMain.initDateTimePicker(Integer.valueOf(split[0]), Integer.valueOf(split[1])-1, Integer.valueOf(split[2]),0 , 0);
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.select_date))
		.setView(timepickerview)
		.setPositiveButton(R.string.home_queding, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picker text holds a date and a time split by a space, and only the date part
				// before the space is kept.
				String time = wheelMain.getTime();
				int index = time.indexOf(" ");
				time = time.subSequence(0, index).toString();
				long mills = ConsUtils.getDateMill("yyyy-MM-dd", time);
				// future dates are ignored
				if(mills<=System.currentTimeMillis()){
					String[] split = time.split("-");
					// The month and day are padded to two digits, so the text matches the
					// "yyyy-MM-dd" form that the today comparison and getTime expect.
					tv_time_route.setText(split[0]+"-"+String.format("%02d", Integer.valueOf(split[1]))+"-"+String.format("%02d", Integer.valueOf(split[2])));
					// Resetting the calendar to the picked day makes later arrow taps and swipes
					// step from that day.
					calendar.set(Integer.valueOf(split[0]), Integer.valueOf(split[1])-1, Integer.valueOf(split[2]));
					getRouteData(
							getTime(tv_time_route.getText().toString()
									+ " 00:00:00"),
									getTime(tv_time_route.getText().toString()
											+ " 23:59:59"));
					isAdd = 0;
					xnGlobal.routeTime = tv_time_route.getText().toString();
				}
			}
		})
		.setNegativeButton(R.string.home_quxiao, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	/**
	 * Set during scrolling when the page offset grows; onPageSelected reads it to choose the
	 * direction.
	 */
	private boolean isleft = false;
	/**
	 * A swipe moves the date by one day, whatever index the pager lands on, but never past today.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// a swipe moves the shown date one day forward or back, never past today
			if(lastValue!=0){
				if (isleft) {
					if (!tv_time_route.getText().toString().equals(today)) {
						time = simpleDateFormat.format(getAddDayDate(1));
						tv_time_route.setText(time);
					}
				} else {
					time = simpleDateFormat.format(getAddDayDate(-1));
					tv_time_route.setText(time);
				}
			}
			xnGlobal.routeTime = tv_time_route.getText().toString();
			getRouteData(
					getTime(tv_time_route.getText().toString()
							+ " 00:00:00"),
							getTime(tv_time_route.getText().toString()
									+ " 23:59:59"));
			// Resetting to 0 makes the next scroll's direction start from a clean offset.
			lastValue = 0;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A rising offset means the pager is moving toward the next index, which is taken as
			// one day forward.
			if (positionOffset > lastValue) {
				isleft = true;
			} else {
				isleft = false;
			}
			lastValue = positionOffset;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	private float lastValue = 0;


	public void selectDefaultPage(){
		setPageIndex(2);
	}
	public void selectPage(int pager){
		setPageIndex(pager);
	}
	public void setPageIndex(int index){
	}
	
	/**
	 * Calendar.add carries over month and year ends, so one day added to the last day of a month
	 * gives the first of the next; the shared calendar itself stays moved.
	 */
	public Date getAddDayDate(int addDay){
		calendar.add(Calendar.DAY_OF_YEAR, addDay);
		return calendar.getTime();
	}

	@Override
	void onBack() {
		// Both back paths return the current price with RESULT_OK so the caller can keep it.
		Intent intent = new Intent();
		intent.putExtra("price", price);
		RouteManagerActivity.this.setResult(Activity.RESULT_OK, intent);
		app.FinishActivity(RouteManagerActivity.this);
	}
	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	void onCarNumClick() {
		// The chosen car is read from the global state in onResume when this screen comes back.
		Intent intent=new Intent(this, SelectCarActivity.class);
		startActivity(intent);

	}
	/**
	 * The shown text is the source of the selected day for requests, the wheel dialog and the
	 * trace intent.
	 */
	public String getDate(){
		return tv_time_route.getText().toString();
	}
	
	/**
	 * The request uses curCar, not the argument, and does nothing when no car is set.
	 */
	protected void getCarInfor(Car c) {
		if(curCar!=null){
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate";
			String url=path+"?timetick="+String.valueOf(System.currentTimeMillis())+"&method=getCurrentDefault"+"&macid="+curCar.getMacid();
			new CheckMds(this).checkMds(url, true, false, false, callBack_getCarInfor);
		}
		
	}
	/**
	 * Only the first row's "oilPrice" is used; an empty rows array leaves the price unchanged, and
	 * JSON errors and failures are only logged or ignored.
	 */
	private ICheckMds.NullCheckMds callBack_getCarInfor = new ICheckMds.NullCheckMds() {

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject object = new JSONObject(result);
				JSONArray jsonArray = object.getJSONArray("rows");
				// only the first row is used
				int i = 0;
				if (i < jsonArray.length()) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					price=jsonObject.getDouble("oilPrice");
					if(route != null){						
						if (price!=0) {
							tv_total_moneny.setText(df2.format(Double.valueOf(route.totalfuel)*price));
						}else{
							tv_total_moneny.setText("---");
						}
					}else{
						tv_total_moneny.setText("---");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
		@Override
		public void onFailure(NetworkReasonEnums reason, String result) {

		}
	};

}
