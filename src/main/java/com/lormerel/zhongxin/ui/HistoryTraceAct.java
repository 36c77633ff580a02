/*
 * Plays back a vehicle's recorded track on a Baidu map. onCreate either fetches history for a date
 * and time range passed in the Intent, or takes one location fix to centre the map.
 * getHistoryDatas sends the query, and callBack_getHistoryDatas parses the reply into parallel
 * lists, places the car marker and posts MSG_DRAW_LINES. mHandler then draws the polyline, swaps
 * latLngs for an interpolated list and drives playback through self-rescheduling message 12. The
 * tick reads index and isPlaying, and so do the seek bar, the play button, the speed buttons and
 * the car switch in onResume; the time-range dialogs feed new ranges back into getHistoryDatas.
 */
package com.lormerel.zhongxin.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.SelectHistoryTimeAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.net.net.BaseBaiduMaps;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.ScreenInfo;
import com.lormerel.zhongxin.utils.WheelMain;
import com.lormerel.zhongxin.utils.XNGlobal;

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
 * Registered as the route-plan listener of mSearch in initMap; of the three result callbacks, only
 * the driving one has a body.
 */
public class HistoryTraceAct extends BaseActivity implements OnGetRoutePlanResultListener{
	private DemoApplication app;
	
	@ViewInject(R.id.bmapView_history_act)
	private MapView mMapView;
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	/**
	 * Not injected: initViews fills it with the view returned by setCarNum(), and onResume writes
	 * the current car's name into it.
	 */
	private Button tvCarNum;
	private Car curCar;
	
	@ViewInject(R.id.btn_play)
	private ImageView btnPlay;
	@ViewInject(R.id.seekBar_play)
	private SeekBar seekBar;
	@ViewInject(R.id.seekBar_control)
	private SeekBar seekBar_control;
	private View view;
	@ViewInject(R.id.btn_seclect_time_history_act)
	private ImageView tvSelectTime;
	private ListView mListView;
	/**
	 * Rebuilt on every call to initCustomTimeDialog, so it always refers to the most recently
	 * opened custom dialog.
	 */
	private Dialog CustomTimeDialog;
	private TextView tvCancelDiloag;
    @ViewInject(R.id.tv_add)
    private TextView btnAdd;
    @ViewInject(R.id.tv_sub)
    private TextView btnSub;
    @ViewInject(R.id.play_view)
    private View playView;
	
    /**
     * Always holds exactly two rows, start at 0 and end at 1; picking a time replaces a row with
     * label + ":" + time, and getCurstomTime parses the rows back.
     */
    private List<String> datasCustomTime;
    private ArrayAdapter<String> CustomTimeAdapter;
    private ListView mListView_CustomTimeDialog;
    private TextView tvCancelCustomTimeDiloag,tvPosCustomTimeDiloag;
    private WheelMain wheelMain;
    
    private List<DrivingRouteLine.DrivingStep> allStep;
    private RoutePlanSearch mSearch;
    private DrivingRouteLine route;

    
	@ViewInject(R.id.tv_loaction_history)
	private TextView tvLocation;
	/**
	 * lats and lons hold degrees times 1,000,000 as ints, e.g. 39.9 becomes 39900000; like speeds,
	 * times and fangXiangs they hold one entry per raw server point.
	 */
	private List<Integer> lats;
	private List<Integer> lons;
	private List<Double> speeds;
	private List<Long> times;
	/**
	 * Starts as the raw points in (lat, lon) order; once MSG_DRAW_LINES runs, it is replaced by
	 * the interpolated list that playback walks.
	 */
	private List<LatLng> latLngs;
	private List<LatLng> latLngList;
	private List<Double> fangXiangs;
	private BaiduMap mBaiduMap;
	private Marker marker;
	private LocationClient mLocClient;
	private View popView;
	private InfoWindow mInfoWindow;
	private TextView tv_car_num_map;
	private TextView tv_sys_time_map;
	private TextView tv_location_time_map;
	private TextView tv_car_state_map;
	private TextView tv_distance_map;
	private Dialog dialog;
	private Car lastCar;
	private BDLocation location;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        app=(DemoApplication) getApplication();
		baseSetContentView(R.layout.act_history_trace);
		// With a non-empty "date" extra, "time" must hold two HH:mm values joined by '-'; each
		// half is appended to the date and parsed as yyyy-MM-dd HH:mm.
		Intent intent = getIntent();
		// Later car switches in onResume are compared against this car, which each switch updates.
		lastCar=XNGlobal.getXNGlobal().getCar();
		initViews();
		app.addActivity(this);
		// The lists are created after initViews and initMap but before any fetch, because the
		// fetch callback and the handler clear and fill them.
		lats=new ArrayList<>();
		lons=new ArrayList<>();
		speeds=new ArrayList<>();
		fangXiangs=new ArrayList<>();
	    times=new ArrayList<>();
		latLngs=new ArrayList<>();
		initMap();
		
				String date = intent.getStringExtra("date");
				String time = intent.getStringExtra("time");
				if (!TextUtils.isEmpty(date)) {
					String start=date+" "+time.split("-")[0].trim();
					String end=date+" "+time.split("-")[1].trim();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						// If either string fails to parse, the exception is only printed, and the
						// map stays at its default position with nothing fetched.
						long sT = sdf.parse(start).getTime();
						long eT = sdf.parse(end).getTime();
						Log.d("vivi", "sT-"+sT);
						Log.d("vivi", "eT-"+eT);
						getHistoryDatas(sT, eT);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					// No date was passed, so instead of a track the map is centred on the device's
					// own position.
					initLocation();
				}
	}

	private void initMap() {
		// Zoom 15 with the built-in zoom controls hidden; initOverPop must run here so popView and
		// its text views exist before any marker or tick uses them.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
		initOverPop();
		//routeSearch
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		
	}

	/**
	 * 初始化定位功能
	 */
	private void initLocation() {
		// GPS on, address included and bd09ll coordinates to match the map; the loading dialog
		// appears before start and is dismissed by the listener.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListenerImpl());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		LoadIngDialog();
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	public class BDLocationListenerImpl implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
            // The loading dialog is dismissed on every callback, but the client stops only after a
            // non-null fix, so this is a one-shot centring of the map.
            dialogDismiss();
			if (location != null) {
				LatLng point = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.setMapStatus(u);
				mLocClient.stop();
			}
		}
	}
	
	
	
	/**
	 * One listener serves both dialogs' lists and tells them apart by comparing parent with the
	 * current ListView fields.
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent==mListView) {
				// Positions follow the row order built in initSelectTimeDialog: 0 day before
				// yesterday, 1 yesterday, 2 today, 3 last hour, 4 custom range.
				if (position==0) {
					long[] t = getTheDayBeforeYesterday();
					getHistoryDatas(t[0], t[1]); 
					dialog.dismiss();
					
				}else if (position==1) {
					long[] t = getDateOfYesterday();
					getHistoryDatas(t[0], t[1]); 
					dialog.dismiss();
					
				}else if(position==2){
					long[] t = getDayTime();
					getHistoryDatas(t[0], t[1]); 
					dialog.dismiss();
				}else if (position==3) {
					long[] t = getOneHourBeforTime();
					getHistoryDatas(t[0], t[1]); 
					dialog.dismiss();
				}else if (position==4) {
					dialog.dismiss();
					initCustomTimeDialog();
				}
			}else if (parent==mListView_CustomTimeDialog) {
				// Rows of the custom dialog: 0 picks the start time and 1 the end time; both open
				// a wheel picker preset to the current date and minute.
				if (position==0) {
					Log.d("vivi", "pos----"+position);
					LayoutInflater inflater = LayoutInflater.from(HistoryTraceAct.this);
					View timepickerview = inflater.inflate(R.layout.timepicker, null);
					ScreenInfo screenInfo = new ScreenInfo(HistoryTraceAct.this);
					wheelMain = new WheelMain(timepickerview, true);
					wheelMain.screenheight = screenInfo.getHeight();
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int hour=calendar.get(Calendar.HOUR_OF_DAY);
					int min=calendar.get(Calendar.MINUTE);
					wheelMain.initDateTimePicker(year, month, day,hour,min);
					new AlertDialog.Builder(HistoryTraceAct.this)
							.setTitle(getResources().getString(R.string.select_date))
							.setView(timepickerview)
							.setPositiveButton(getResources().getString(R.string.home_queding), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The new start row is inserted at 0, pushing the old one to
									// 1, which is then removed, so the list keeps its two rows in
									// order.
									datasCustomTime.add(0, getResources().getString(R.string.guiji_start)+":"+wheelMain.getTime());
									datasCustomTime.remove(datasCustomTime.get(1));
									CustomTimeAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton(getResources().getString(R.string.home_quxiao), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				}else if(position==1){
					Log.d("vivi", "pos----"+position);
					LayoutInflater inflater = LayoutInflater.from(HistoryTraceAct.this);
					View timepickerview = inflater.inflate(R.layout.timepicker, null);
					ScreenInfo screenInfo = new ScreenInfo(HistoryTraceAct.this);
					wheelMain = new WheelMain(timepickerview, true);
					wheelMain.screenheight = screenInfo.getHeight();

					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int hour=calendar.get(Calendar.HOUR_OF_DAY);
					int min=calendar.get(Calendar.MINUTE);
					wheelMain.initDateTimePicker(year, month, day,hour,min);
					new AlertDialog.Builder(HistoryTraceAct.this)
							.setTitle(getResources().getString(R.string.select_date))
							.setView(timepickerview)
							.setPositiveButton(getResources().getString(R.string.home_queding), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Same replacement for the end row: the new one goes to 1, the
									// old end shifts to 2 and is removed.
									datasCustomTime.add(1, getResources().getString(R.string.guiji_end)+":"+wheelMain.getTime());
									datasCustomTime.remove(datasCustomTime.get(2));
									CustomTimeAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton(getResources().getString(R.string.home_quxiao), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				}
			}
		}
	};
	boolean isSelCar=false;
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Re-read on every resume because car selection happens in another activity, and the title
		// label must show whichever car is current.
		curCar=XNGlobal.getXNGlobal().getCar();
		if (curCar!=null) {
			tvCarNum.setText(curCar.getFullName());
			// isSelCar is set only in onCarNumClick, so this reset runs only after returning from
			// car selection with a different macid (or a first car). It stops the tick chain and
			// empties every track list, so stale points of the old car cannot be played.
			if (isSelCar) {
				 if(lastCar==null||!lastCar.getMacid().equals(curCar.getMacid())){
					 lastCar=curCar;
					 mBaiduMap.hideInfoWindow();
					 isSelCar=false;
					 lats.clear();
					 lons.clear();
					 speeds.clear();
					 latLngs.clear();
					 fangXiangs.clear();
					 times.clear();
					 index = 0;
					 mBaiduMap.clear();
					 seekBar.setProgress(0);
					 // Removing pending message 12 ends the playback chain, since each tick
					 // schedules the next.
					 mHandler.removeMessages(12);
				 }
			}
		}

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are dropped first so the handler does not touch the map after it is
		// destroyed; mLocClient is null when the screen opened with a date.
		mHandler.removeMessages(12);
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	

	private boolean isFirst=true;
	/**
	 * 获取历史轨迹。
	 * @param startT 开始时间（毫秒）
	 * @param endT 结束时间（毫秒）
	 */
	private void getHistoryDatas (long startT,long endT){
		// The car is read at request time, so a query always uses the currently selected car; with
		// no car, nothing is sent.
		curCar=XNGlobal.getXNGlobal().getCar();
		if (curCar!=null) {
			boolean networkConnected = NetWorkUtils.isNetworkConnected(this);
			// Being offline only shows a toast; the request is still handed to CheckMds, whose
			// failure callback will report it.
			if (!networkConnected) {
				showToast(this, getResources().getString(R.string.network_disable));
			}
			mHandler.removeMessages(1);
			Log.d("vivi","from-----"+startT);
			Log.d("vivi","to-----"+endT);
			CheckMds checkMds=new CheckMds(this);
			// from and to are epoch milliseconds; timetick uses the current time, so every request
			// URL differs, and the car's objectid fills the three id parameters.
			String path = Constanst.URL
					+ "/GetDateServices.asmx/GetDate"
					+ "?timetick="
					+ String.valueOf(System.currentTimeMillis())
					+ "&method=getHistoryMByMUtcNew" 
					+ "&option=cn"
					+ "&school_id=" + curCar.getObjectid() 
					+ "&custid=" + curCar.getObjectid()
					+ "&userID=" + curCar.getObjectid() 
					+ "&mapType=BAIDU"
					+ "&from=" + startT
					+ "&to=" + endT;
			Log.d("vivi","path-----"+path);
			checkMds.checkMds(path, true, false, false, callBack_getHistoryDatas);
		}
	
		
	}
    private ICheckMds.NullCheckMds callBack_getHistoryDatas=new ICheckMds.NullCheckMds() {
		
		@Override
		public void onSuccess(String result) {
			// Playback, map overlays and all lists are reset before parsing so points from a
			// previous track never mix with the new one.
			index=0;
			mHandler.removeMessages(12);
			mBaiduMap.clear();
			lats.clear();
			lons.clear();
			latLngs.clear();
			speeds.clear();
			fangXiangs.clear();
			times.clear();
			String gpsPair="";
			try {
				// Expects {"data":[{"Point":"..."}]}; any JSON error leaves gpsPair empty, and the
				// empty branch below reports that there is no trace.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray array = jsonObject.getJSONArray("data");
				JSONObject item = array.getJSONObject(0);
				gpsPair = item.getString("Point");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (TextUtils.isEmpty(gpsPair)) {
				isPlaying=false;
				btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
				showToast(HistoryTraceAct.this, getResources().getString(R.string.no_trace));
				return;
			}
			
			gpsPair=gpsPair.substring(0, gpsPair.length());
			if (TextUtils.isEmpty(gpsPair)) {
				btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
				showToast(HistoryTraceAct.this, getResources().getString(R.string.no_trace));
				return;
			}
			
			// Point holds ';'-separated records of "lon,lat,time,speed,direction", longitude
			// first; "116.4,39.9,t,35,90" gives lon 116400000, lat 39900000 and LatLng(39.9,
			// 116.4).
			String[] pairs = gpsPair.split(";");
			for (int i = 0; i < pairs.length; i++) {
				
					String[] split = pairs[i].split(",");
					int lon = (int) (Double.valueOf(split[0]) * 1000000);
		            int lat = (int) (Double.valueOf(split[1]) * 1000000);
		            lats.add(lat);
					lons.add(lon);
					//LatLngs用于提供绘制折线图
					latLngs.add(new LatLng(Double.valueOf(split[1]),
							Double.valueOf(split[0])));
					times.add(Long.valueOf(split[2]));
					speeds.add(Double.valueOf(split[3]));
					fangXiangs.add(Double.valueOf(split[4]));
						
				}
				
			// The map is centred on the first point, converted back from its microdegree ints; the
			// marker created here is the one every later tick moves.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng((double)lats.get(0)/(double)1000000,
					(double)lons.get(0)/(double)1000000));
			mBaiduMap.setMapStatus(u);
			addMarker(new LatLng((double)lats.get(0)/(double)1000000,(double)lons.get(0)/(double)1000000));
			isPlaying=true;
			btnPlay.setImageResource(R.drawable.selector_pause_buttom_src);
        	// This max counts raw points; MSG_DRAW_LINES replaces it with the size of the
        	// interpolated list.
        	seekBar.setMax(lats.size());
			
			mHandler.sendEmptyMessage(MSG_DRAW_LINES);
				
			
		}
		
		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			// Failure applies the same full reset as success, so no part of a previous track stays
			// visible or playable.
			lats.clear();
			lons.clear();
			speeds.clear();
			latLngs.clear();
			fangXiangs.clear();
			times.clear();
			index=0;
			mBaiduMap.clear();
			mHandler.removeMessages(12);
			Log.d("vivi","callBack_getHistoryDatas   onFailure   "+result);
			Toast.makeText(HistoryTraceAct.this, getResources().getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
		isPlaying=false;
		btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
		}
	};
	private int heightTitle=0;
	private int heightplayView=0;
	
	/**
	 * Takes the heights on the first layout pass only; the tick uses heightplayView to keep the
	 * car clear of the controls at the bottom.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (isFirstLayout) {
				isFirstLayout=false;
				heightplayView=playView.getHeight();
				heightTitle=getTopLayout().getHeight();
			}
			
		}
	};
	
	/**
	 * Both dragging and programmatic changes move index; while paused, each change posts one tick,
	 * and that tick sets isPlaying and schedules the next, so seeking while paused resumes
	 * playback.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			index = seekBar.getProgress();
			if (!isPlaying) {
				mHandler.sendEmptyMessage(12);
			}
			 
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			index = progress;  
			if (!isPlaying) {
				mHandler.sendEmptyMessage(12);
			}
			
		}
	};
	private boolean isFirstLayout=true;
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		// The speed bar's progress controls the tick delay and step size; btnSub stops at 0, and
		// btnAdd adds one only while progress is 10 or less.
		if (v==btnAdd) {
			int progress = seekBar_control.getProgress();
			if (progress<=10) {
				progress+=1;
			}else{
				progress=10;
			}
			seekBar_control.setProgress(progress);
		}else if(v==btnSub){
			int progress=seekBar_control.getProgress();
			Log.d("vivi", "progress--!!!````"+progress);
			if (progress>0) {
				progress-=1;
			}else{
				progress=0;
			}
			seekBar_control.setProgress(progress);
		}else if (v == tvSelectTime) {
			initSelectTimeDialog();
		} else if (v==tvCancelDiloag) {
			dialog.dismiss();
		}else if (v==tvCancelCustomTimeDiloag) {
			CustomTimeDialog.dismiss();
		}else if(v==tvPosCustomTimeDiloag){
			// A zero slot means that row was never picked; the start is checked before the end,
			// and the dialog stays open until both are set.
			long[] t = getCurstomTime();
			if (t[0]==0) {
				showToast(HistoryTraceAct.this, getResources().getString(R.string.startTime_empty));
			}else if(t[1]==0){
				showToast(HistoryTraceAct.this, getResources().getString(R.string.endTime_empty));
			}else{
				getHistoryDatas(t[0], t[1]);
				CustomTimeDialog.dismiss();
			}
		}else if (v==btnPlay) {
			// Pausing removes the pending tick; playing posts one immediately and continues from
			// the current index.
			if (isPlaying) {
				isPlaying = false;
				 btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
				 mHandler.removeMessages(12);
			}else{
				isPlaying = true;
				btnPlay.setImageResource(R.drawable.selector_pause_buttom_src);
				mHandler.sendEmptyMessage(12);
			}
		 }
		
		}
	};
	private boolean isPlaying;
	/**
	 * Message 11 draws the line and starts playback; message 12 is one playback tick.
	 */
	private int MSG_DRAW_LINES=11;
	private int index=0;
	private int Playtime=0;
	private int count=0;
	private Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what==MSG_DRAW_LINES) {
				// With fewer than three raw points, no line is drawn and playback never starts, so
				// the marker stays at the first point.
				if (lats.size() >= 3) {//航迹总点数不少于三点
					OverlayOptions ooPolyline=new PolylineOptions().width(15).color(0xAAFF0000).points(latLngs);
					mBaiduMap.addOverlay(ooPolyline);
					mMapView.invalidate();
					index = 0;
					seekBar.setProgress(0);
					// n raw points become 10*(n-1) interpolated ones, with raw point k at index
					// 10k, which is why the tick reads the data lists at index/10; e.g. 5 points
					// give 40 entries, and index 23 shows record 2.
					latLngs=getLatLngs(latLngs);
					seekBar.setMax(latLngs.size());
					mHandler.sendEmptyMessage(12);
				}
			}else if(what==12){
				LatLng point=null;
				// Each tick moves the marker and rebuilds the info window 50 pixels above the
				// point so the popup follows the car.
				if (index<latLngs.size()) {

					 point = latLngs.get(index);
					updateMarkerPos(point);
					mBaiduMap.hideInfoWindow();
					 mInfoWindow = new InfoWindow(popView,point, -50);
					mBaiduMap.showInfoWindow(mInfoWindow);
					
						//数据显示
					String computeFangXiang = ConsUtils.computeFangXiang(HistoryTraceAct.this, speeds.get(index/10),fangXiangs.get(index/10));
					tv_car_num_map.setText(curCar.getFullName());
					tv_car_state_map.setText(getResources().getString(R.string.speed)+speeds.get(index/10)				
							+"km/h ["+computeFangXiang+"]");
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date d=new Date(times.get(index/10));
					String t = sdf.format(d);
					tv_location_time_map.setText(getResources().getString(R.string.call_shijian)+t);
					String url = "http://g.gpsoo.net/o.jsp" + "?i="
							+ lons.get(index/10)/(double)1000000
							+ "," + lats.get(index/10)/(double)1000000 + "," + speeds.get(index/10)
							+ "&map=BAIDU";
					LatLng laln = new LatLng((double)lats.get(index/10)/(double)1000000, (double)lons.get(index/10)/(double)1000000);
					// An address lookup is started on every tick; its result is written to
					// tvLocation asynchronously.
					getAddress(laln);					

								Projection projection = mBaiduMap.getProjection();
				// Without a projection the screen position cannot be computed, so playback stops
				// rather than reschedule.
				if (projection==null || point==null) {
					isPlaying=false;
					btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
					mHandler.removeMessages(12);
					return;
				}
				
					Point scPoint = projection.toScreenLocation(point);
					int x = scPoint.x;
				int y = scPoint.y;
				// Recentres when the car leaves the screen edges or comes within three play-panel
				// heights of the bottom; e.g. a 1920 px screen with a 100 px panel recentres once
				// y reaches 1620.
				if (x<=0 || x>Constanst.screenWidth || y<0 || y>=Constanst.screenHeight-heightplayView*3) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);  
	                mBaiduMap.setMapStatus(u);
				}
						mMapView.invalidate();
					seekBar.setProgress(index);
					isPlaying=true;
					btnPlay.setImageResource(R.drawable.selector_pause_buttom_src);
					// Delay is (10 - speed) * 20 ms and the step is (speed + 1) * 4 points: at
					// speed 0 it waits 200 ms and moves 4 points, at 10 it waits 0 ms and moves
					// 44.
					Playtime = 10-(seekBar_control.getProgress());
					Log.e(Playtime+"",Playtime+"");
					mHandler.sendEmptyMessageDelayed(12, Playtime*20);
					index += ((seekBar_control.getProgress()+1))*4;
					Log.e(index+"=0",index+"");
				}else{
					showToast(HistoryTraceAct.this,getResources().getString(R.string.bofangover));
					if (latLngs!=null && latLngs.size()>=1) {
						point = latLngs.get(latLngs.size()-1);
						updateMarkerPos(point);
						mInfoWindow = new InfoWindow(popView,
								marker.getPosition(), -50);
						mBaiduMap.showInfoWindow(mInfoWindow);
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.setMapStatus(u);
						mMapView.invalidate();
						seekBar.setProgress(seekBar.getMax());
					}
					isPlaying=false;
					btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
					mHandler.removeMessages(12);
				}
			}
		
		}
	
	};
	
	
	/**
	 * A new dialog is built on each open, and mListView is reassigned so the shared item
	 * listener's parent check matches the list now showing.
	 */
	private void initSelectTimeDialog() {
		dialog=new Dialog(HistoryTraceAct.this,R.style.mydialogstyle_history);
		View view=LayoutInflater.from(HistoryTraceAct.this).inflate(R.layout.dilaog_select_time_history_act, null);
		mListView = (ListView) view.findViewById(R.id.listView_select_time_histoty);
		List<String> datas = new ArrayList<String>();
		datas.add(getResources().getString(R.string.guiji_qiantian));
		datas.add(getResources().getString(R.string.guiji_zuotian));
		datas.add(getResources().getString(R.string.guiji_jintian));
		datas.add(getResources().getString(R.string.guiji_yixiaoshiqian));
		datas.add(getResources().getString(R.string.guiji_zidingyi));
		SelectHistoryTimeAdapter adapter = new SelectHistoryTimeAdapter(HistoryTraceAct.this, datas);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClickListener);
		tvCancelDiloag = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		tvCancelDiloag.setOnClickListener(onClickListener);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * Reuses the preset dialog's layout but shows its positive button; the rows are reset to bare
	 * labels, so earlier picks are cleared on each open.
	 */
	private void initCustomTimeDialog() {
		CustomTimeDialog=new Dialog(HistoryTraceAct.this,R.style.mydialogstyle_history);
		View view=LayoutInflater.from(HistoryTraceAct.this).inflate(R.layout.dilaog_select_time_history_act, null);
		mListView_CustomTimeDialog = (ListView) view.findViewById(R.id.listView_select_time_histoty);
		datasCustomTime = new ArrayList<String>();
		datasCustomTime.add(getResources().getString(R.string.guiji_start));
		datasCustomTime.add(getResources().getString(R.string.guiji_end));
		CustomTimeAdapter = new ArrayAdapter<String>(HistoryTraceAct.this, android.R.layout.simple_list_item_1, datasCustomTime);
		mListView_CustomTimeDialog.setAdapter(CustomTimeAdapter);
		mListView_CustomTimeDialog.setOnItemClickListener(onItemClickListener);
		tvCancelCustomTimeDiloag = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		tvPosCustomTimeDiloag = (TextView) view.findViewById(R.id.tv_pos_dialog);
		tvPosCustomTimeDiloag.setVisibility(View.VISIBLE);
		tvCancelCustomTimeDiloag.setOnClickListener(onClickListener);
		tvPosCustomTimeDiloag.setOnClickListener(onClickListener);
		CustomTimeDialog.setContentView(view);
		CustomTimeDialog.setCancelable(true);
		CustomTimeDialog.show();
	}
	@SuppressLint("SimpleDateFormat")	
	private long[] getOneHourBeforTime() {
		// The range is the last 3,600,000 ms up to now; the formatted start is only logged.
		long[] t=new long[2];
		long time = System.currentTimeMillis();
		long from=time-1000*3600;
		t[0]=from;
		t[1]=time;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d=new Date(from);
		String s = sdf.format(d);
		Log.d("vivi", "获取一小时的日期---"+s);
		return t;
	}
	@SuppressLint("SimpleDateFormat")	
	private long[] getDayTime() {
		long[] t=new long[2];
		long to = System.currentTimeMillis();
		// 今天 00:00:00
				Calendar c = Calendar.getInstance();
				int y = c.get(Calendar.YEAR);
				int m = c.get(Calendar.MONTH);
				int d = c.get(Calendar.DAY_OF_MONTH);
				c.set(y, m, d, 0, 0, 0);
				long from = c.getTimeInMillis();
		
		Date date=new Date(from);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String s = sdf.format(date);
		Log.d("vivi", "getDayTime---"+s);
		t[0]=from;
		t[1]=to;
		return t;
	}

	@SuppressLint("SimpleDateFormat")	
	public long[] getDateOfYesterday() {
	long currentTimeMillis = System.currentTimeMillis();
	Calendar c=Calendar.getInstance();
	int h = c.get(Calendar.HOUR_OF_DAY);
	int min = c.get(Calendar.MINUTE);
	Log.d("vivi", "h--"+h);
	Log.d("vivi", "min--"+min);
	// Subtracting the current hour plus 24 hours and the current minutes lands on yesterday at
	// hh:00 with the current seconds; e.g. at 14:35 it goes back 38 h 35 min, and the end is
	// 86,400,000 ms later.
	long start=currentTimeMillis-(h+24)*3600*1000-min*60*1000;
	Date startDate = new Date(start);
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String s = sdf.format(startDate);
	Log.d("vivi", "获取昨天的开始时间---"+s);
	long[] t={start,start+86400000};
	Date endDate = new Date(t[1]);
	sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String endStr = sdf.format(endDate);
	Log.d("vivi", "获取昨天的结束时间---"+endStr);
	return t;
}
	/**
	 * 获取前天时间戳
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")	
	public long[] getTheDayBeforeYesterday() {
	long currentTimeMillis = System.currentTimeMillis();
	Calendar c=Calendar.getInstance();
	int h = c.get(Calendar.HOUR_OF_DAY);
	int min = c.get(Calendar.MINUTE);
	Log.d("vivi", "h--"+h);
	Log.d("vivi", "min--"+min);
	// Same arithmetic with 48 extra hours, giving the day before yesterday from about midnight to
	// one day later.
	long start=currentTimeMillis-(h+48)*3600*1000-min*60*1000;

	Date startDate = new Date(start);
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String s = sdf.format(startDate);
	Log.d("vivi", "获取前一天的时间---"+s);
	long[] t={start,start+86400000};
	Date endDate = new Date(t[1]);
	sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String endStr = sdf.format(endDate);
	Log.d("vivi", "获取前一天的结束时间---"+endStr);
	return t;
}
	
	
	private void initOverPop() {
		popView=LayoutInflater.from(this).inflate(R.layout.pop_history_map, null);
        tv_car_num_map = (TextView) popView.findViewById(R.id.tv_car_num_map);
		// The car name field is set to half the screen width so long names wrap inside the popup;
		// the system-time and distance rows are hidden.
		LinearLayout.LayoutParams popParams=(LinearLayout.LayoutParams)tv_car_num_map.getLayoutParams();
		popParams.width=Constanst.screenWidth/2;
        tv_sys_time_map = (TextView) popView.findViewById(R.id.tv_sys_time_map);
       tv_location_time_map  = (TextView) popView.findViewById(R.id.tv_location_time);
        tv_car_state_map = (TextView) popView.findViewById(R.id.tv_car_state_map);
         tv_distance_map = (TextView) popView.findViewById(R.id.tv_distance_map);
         tv_sys_time_map.setVisibility(View.GONE);
		 tv_distance_map.setVisibility(View.GONE);

       // Every playback tick sets the car name again, so the popup shows it even when curCar is
       // still null at this point.
       if (curCar!=null) {
		   tv_car_num_map.setText(curCar.getFullName());
	   }
	}
	
	private void addMarker(LatLng point) {
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.car));
		// The marker field is set only here, and updateMarkerPos and the end-of-track branch move
		// this same overlay.
		marker = (Marker) (mBaiduMap.addOverlay(option));
		mInfoWindow = new InfoWindow(popView,
				marker.getPosition(), -50);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	private void updateMarkerPos(LatLng point) {
		marker.setPosition(point);
	}
	@Override
	void onBack() {
		// The tick is stopped before finishing so no delayed message runs against a closing
		// activity.
		mHandler.removeMessages(12);
		app.FinishActivity(this);
	}
	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(this, SelectCarActivity.class);
		// The flag lets onResume tell that the user went to car selection, so it resets the track
		// only after a car switch.
		isSelCar=true;
		startActivity(intent);
	}

	private void initViews() {
            // Injection must come first; the listener setup below uses the annotated fields, which
            // are null until injected.
            ViewUtils.inject(this);
        	setBtnBack();
        	setTitle(getResources().getString(R.string.history_title));
        	tvCarNum = setCarNum();
        	if (curCar!=null) {
				tvCarNum.setText(curCar.getFullName());
			}
        	tvSelectTime.setOnClickListener(onClickListener);
        	btnPlay.setOnClickListener(onClickListener);
        	btnSub.setOnClickListener(onClickListener);
        	btnAdd.setOnClickListener(onClickListener);
        	// The layout listener stays registered, but its body runs only once because of isFirstLayout.
        	btnPlay.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        	
        	seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        	
	}
	protected void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();  
	}
	/**
	 * 得到[0]开始时间，[1]结束时间
	 * @return
	 */
	private long[] getCurstomTime() {
		// A row counts as picked only when longer than five characters; the text after them must
		// be "yyyy-MM-dd HH:mm", and an unpicked row leaves its slot at 0.
		String data1 = datasCustomTime.get(0);
		long[] t=new long[2];
		if (data1.length()>5) {
			String startT = data1.substring(5,data1.length());
			Calendar calendar=Calendar.getInstance();
			String[] split = startT.split(" ");
			String datePart=split[0];
			String timePart=split[1];
			String[] split2 = datePart.split("-");
			String[] split3 = timePart.split(":");
			
			Log.d("vivi", "\tString[0]---- "+split3[0]);
			Log.d("vivi", "\tString[1]---- "+split3[1]);
			// Calendar months are 0-based, so the parsed month is reduced by one; seconds and
			// milliseconds are not set and keep the current time's values.
			calendar.set(Integer.valueOf(split2[0]), Integer.valueOf(split2[1])-1, Integer.valueOf(split2[2]), Integer.valueOf(split3[0]), Integer.valueOf(split3[1]));
			long timeInMillis = calendar.getTimeInMillis();
			Log.d("viviv", "mil----"+timeInMillis);
			Date startDate = new Date(timeInMillis);
			SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.d("vivi", "timeInMillisSta!!!!!!!"+startFormat.format(startDate));
			t[0]=timeInMillis;
		}

		String data2 = datasCustomTime.get(1);
		if (data2.length()>5) {
			String endT = data2.substring(5,data2.length());
			String[] split = endT.split(" ");
			String datePart=split[0];
			String timePart=split[1];
			String[] split2 = datePart.split("-");
			String[] split3 = timePart.split(":");
			Calendar c=Calendar.getInstance();
			// The end row is parsed the same way into its own Calendar, giving t[1].
			c.set(Integer.valueOf(split2[0]), Integer.valueOf(split2[1])-1, Integer.valueOf(split2[2]), Integer.valueOf(split3[0]), Integer.valueOf(split3[1]));
			long timeInMillisE = c.getTimeInMillis();
			Date endDate = new Date(c.getTimeInMillis());
			SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.d("vivi", "end!!!!!!!"+endFormat.format(endDate));
			t[1]=timeInMillisE;
		}
		
		return t;
	}
	
	private void getAddress(LatLng latLng){
		BaseBaiduMaps bdmap=new BaseBaiduMaps(this);
		bdmap.getAddressFromHttp(latLng.latitude, latLng.longitude, new BaseBaiduMaps.IGetAddressFromHttp() {
			
			@Override
			public void getAddressFromHttp(final String address, String url) {
				// The text update goes through runOnUiThread, so it runs on the UI thread whatever
				// thread delivers the lookup result.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvLocation.setText(getResources().getString(R.string.loaction)+address);
					}
				});
			}
		});
	}
	/**
	 * 将每两点之间的线段等分为10个点，加强运动轨迹。提高效果
	 * @param latlngs
	 */
	private  List<LatLng> getLatLngs(List<LatLng> latlngs){
		List<LatLng> latLngs=new ArrayList<LatLng>();

		// Each pair adds from + j/10 of the difference for j = 0..9, so segment end points appear
		// only as the next segment's start and the final point is left out; e.g. (0,0) to (1,2)
		// gives (0,0), (0.1,0.2) … (0.9,1.8). Empty or single-point input returns an empty list.
		for (int i = 0; i < latlngs.size()-1; i++) {
			LatLng from = latlngs.get(i);
			LatLng to = latlngs.get(i + 1);
			double offsetLat = (to.latitude - from.latitude)/(double)10;
			double offsetLon = (to.longitude - from.longitude)/(double)10;
			for (int j = 0; j < 10; j++) {
				double lat = from.latitude + j * offsetLat;
				double lon = from.longitude + j * offsetLon;
				latLngs.add(new LatLng(lat,lon));
			}
		}
		
		return latLngs;
		}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Closes the loading dialog and shows a toast when the result is null or carries any
		// error; the ambiguous-address case has no extra handling.
		dialogDismiss();
		   if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	            Toast.makeText(HistoryTraceAct.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
	        }
	      if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
	            //起终点或途经点地址有岐义
	        }
	}
	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		
	}
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}
}
