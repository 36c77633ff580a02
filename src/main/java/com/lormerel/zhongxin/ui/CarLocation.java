/*
 * Shows the selected car's latest position on a Baidu map, keeps its trail and a status popup, and
 * can start turn-by-turn navigation from the phone to the car. While the screen is resumed, the
 * handler counts down once per second and requests the car's newest record about every 11 seconds.
 * Each successful reply updates the popup texts, the lat/lon fields, the latLngs trail and the car
 * marker. The locate button starts LocationClient for a single fix, and that fix flows through
 * BDLocationListenerImpl, Navi and routeplanToNavi into DemoRoutePlanListener, which opens the
 * guide screen. lat and lon carry the last car fix from the poll callback to the clean-route
 * button and to navigation.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.net.net.BaseBaiduMaps;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarLocation extends BaseActivity implements  OnGetRoutePlanResultListener {

    @ViewInject(R.id.bmapView) private  MapView mMapView;
    @ViewInject( R.id.tv_car_num) private Button tvCarNum;
    @ViewInject( R.id.tv_refresh_time) private TextView tvTime;
    @ViewInject(R.id.btn_back_title) private ImageView btnBack;
    @ViewInject(R.id.cb_road_condition) private CheckBox cb_road_condition;
    @ViewInject(R.id.cb_satellite) private CheckBox cb_satellite;
	
	@ViewInject(R.id.btn_clean_route)  private ImageView btn_clean_route;
	@ViewInject(R.id.tv_location_map)  private TextView tv_location_map;
	@ViewInject(R.id.btn_location_car_people)  private ImageView btn_location_car_people;
	
	private WindowManager.LayoutParams mRefresharams;
    
    private LocationClient mLocClient;
    private InfoWindow mInfoWindow;
    private XNGlobal xnGlobal;
    private Calendar calendar;
    private Car curCar;
    private DemoApplication app;
    
    //百度地图
    private BaiduMap mBaiduMap;
    private Marker marker;
    /**
     * Refers to the activity itself, so anonymous listeners can pass it where a Context or
     * Activity is needed.
     */
    CarLocation context = this;
    private View popView;
    private int lat ; //纬度*1E6
    private int lon ;//经度*1E6
	/**
	 * Car points in the order they were received; drawn as a polyline once two or more exist, and
	 * emptied by the clean-route button and before picking another car.
	 */
	private List<LatLng> latLngs ; 
    
    ///弹出pop
    private View viewClearRoute;
    private TextView tv_car_num_map, tv_sys_time_map, tv_location_time_map, tv_distance_map, tv_car_state_map;
    
    GeoCoder mSearch = null; // 搜索模块
    
	/**
	 * One listener serves both checkboxes and picks the action by view id, so a new toggle needs
	 * its own case here.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			case R.id.cb_road_condition:
				if (isChecked) {
					mBaiduMap.setTrafficEnabled(true);
					Toast.makeText(CarLocation.this, getString(R.string.str_lukuang_on),
							Toast.LENGTH_SHORT).show();
				} else {
					mBaiduMap.setTrafficEnabled(false);
					Toast.makeText(CarLocation.this, getString(R.string.str_lukuang_off),
							Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case R.id.cb_satellite:
				 if (isChecked) {
					 mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					 Toast.makeText(CarLocation.this,getString(R.string.str_weixing_on) ,
					 Toast.LENGTH_SHORT).show();
				 } else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					Toast.makeText(CarLocation.this, getString(R.string.str_weixing_off),
							Toast.LENGTH_SHORT).show();
				 }
				
				break;
			}
		}
	};
    private boolean isFirst = true;
    /**
     * Only clears isFirst on the first layout pass; isFirst is not read anywhere else in this
     * class.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (isFirst) {
				isFirst = false;
			}
			
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_overlay);
        // The activity registers with the application, and onBack later relies on that list to
        // finish it through app.FinishActivity.
        app=(DemoApplication) getApplication();
        app.addActivity(this);
        xnGlobal = XNGlobal.getXNGlobal();
        // curCar is read before initViews because initViews and initOverPop show its name.
        curCar = xnGlobal.getCar();
        initViews();
        mMapView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    	mSearch = GeoCoder.newInstance();
    	latLngs  = new ArrayList<LatLng>();
    	// Navigation is set up only when initDirs finds mounted external storage; otherwise
    	// BaiduNaviManager.isNaviInited() stays false and Navi just closes the dialog.
    	if (initDirs()) {
			initNavi();
		}
    }
    
    //initViews
    private void initViews(){
    	// Injection must come first, since every @ViewInject field used below is null until it
    	// runs.
    	ViewUtils.inject(this);
    	setBtnBack();
    	setCarNum();
    	if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
    	setTitle(getResources().getString(R.string.home_cheliangweizhi));
    	btn_clean_route.setOnClickListener(onClickListener);
    	btn_location_car_people.setOnClickListener(onClickListener);
    	//get map object;
    	initMap();
    	// The popup is built here, before onResume starts polling, because the poll callback
    	// writes into its TextViews.
    	initOverPop();
    	
    	cb_road_condition.setOnCheckedChangeListener(onCheckedChangeListener);
    	cb_satellite.setOnCheckedChangeListener(onCheckedChangeListener);
    	
    }
    
    //init baidu  location
    private void initMap(){
    	mBaiduMap  = mMapView.getMap();
    	//set map type
    	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    	//close traffic
    	mBaiduMap.setTrafficEnabled(false);
    	// Zoom 17 is applied here and again by the clean-route button, so both views open at the
    	// same scale.
    	MapStatusUpdate msu= MapStatusUpdateFactory.zoomTo(17.0f);
    	mMapView.showZoomControls(true);
    	mBaiduMap.setMapStatus(msu);
    	initLocation();
    	
    }
    /*
	 * 初始化位置信息
	 */
    private void initLocation(){
    		mLocClient = new LocationClient(getApplicationContext());
    		mLocClient.registerLocationListener(new BDLocationListenerImpl());	
    		 LocationClientOption option = new LocationClientOption();
    		 option.setOpenGps(true);//打开gps
    	        option.setAddrType("all");//返回的定位结果包含地址信息
    	        // bd09ll fixes are Baidu latitude/longitude, which is why Navi converts them
    	        // before planning a WGS84 route.
    	        option.setCoorType("bd09ll");//设置坐标类型
    	        mLocClient.setLocOption(option);
    }
    /**
     * 
     * @param isShowDialog 是否显示加载对话框
     * */
    private void getCarNewestLacation(boolean isShowDialog){
    	if (curCar != null) {
			// The timetick value changes with every request, so each poll URL is distinct; the
			// car's objectid fills the school_id, custid and user_id parameters alike.
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate"
					+ "?timetick=" + String.valueOf(System.currentTimeMillis())
					+ "&method=getUserAndGpsInfoByIDsUtcNew&school_id="
					+ curCar.getObjectid() + "&custid="
					+ curCar.getObjectid()
					+ "&mapType=BAIDU&option=cn&user_id="
					+ curCar.getObjectid()
					+ "&t=1415173357683";
			// The response reaches callBack_getCarNewestLacation; isShowDialog is passed through
			// as the request's dialog flag.
			new CheckMds(this).checkMds(path, true, isShowDialog, false, callBack_getCarNewestLacation);
		}
    }
    
    @Override
	protected void onPause() {
		// The polling loop pauses with the screen, so no fix of the car left behind in the car
		// picker joins the new car's trail. onResume starts it again.
		handler.removeMessages(2);
		mMapView.onPause();
		super.onPause();
	}
    
    @Override
    protected void onResume() {
    	// Setting 1 makes the first tick count down to 0 and fetch at once, instead of waiting
    	// through a full 10 second countdown.
    	dateTime = 1;
    	// Clears any pending tick so that only one countdown loop runs after the tick is re-posted
    	// below.
    	handler.removeMessages(2);
    	curCar = XNGlobal.getXNGlobal().getCar();
    	if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
    	handler.sendEmptyMessageDelayed(2, 0);
    	mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
    	// Stops the tick loop so no message reaches the handler after the map and views are
    	// destroyed.
    	handler.removeMessages(2);
    	mLocClient.stop();
    	mSearch.destroy();
    	mMapView.onDestroy();
        super.onDestroy();
    }
    /**
     * 初始化pop;
     */
    private void initOverPop(){
    	// Inflated once with no parent and reused by every InfoWindow, so text set on its views
    	// shows in each later popup.
    	popView = LayoutInflater.from(this).inflate(R.layout.pop_history_map, null);
    	tv_car_num_map = (TextView) popView.findViewById(R.id.tv_car_num_map);
    	tv_sys_time_map = (TextView) popView.findViewById(R.id.tv_sys_time_map);
    	tv_location_time_map = (TextView) popView.findViewById(R.id.tv_location_time);
    	tv_distance_map = (TextView) popView.findViewById(R.id.tv_distance_map);
    	tv_car_state_map = (TextView) popView.findViewById(R.id.tv_car_state_map);
    	tv_distance_map.setVisibility(View.GONE);
    	LinearLayout.LayoutParams popParams = (LinearLayout.LayoutParams) tv_car_num_map.getLayoutParams();
    	// The car name column is sized to half the screen width.
    	popParams.width = Constanst.screenWidth/2;
    	if (curCar != null) {
			tv_car_num_map.setText(curCar.getFullName());
		}
    	// Tapping the popup hides it until a marker tap, a marker update or a fresh addMarker
    	// shows it again.
    	popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
				isShowPop = false;
			}
		});
    }

	@Override
	public void onBackPressed() {
		onBack();
	}
	@Override
	void onBack() {
		app.FinishActivity(this);
	}
	@Override
	void onCarNumClick() {
		Intent intent=new Intent(this, SelectCarActivity.class);
		// The trail is emptied before choosing another car so the new car's points do not join the
		// old line. Polling pauses meanwhile, and onResume then reloads curCar.
		latLngs.clear();
		startActivity(intent);
	}
        
    private boolean isShowPop = false;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_clean_route) {
				// clear() removes every overlay, including the marker and all trail polylines, so
				// the marker is added again at the last fix from lat/lon. Before any successful
				// poll both are 0, which puts it at (0, 0).
				mBaiduMap.clear();
				addMarker(new LatLng(lat/1E06, lon/1E06));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat/1E06, lon/1E06));
				mBaiduMap.setMapStatus(u);
				MapStatusUpdate msu= MapStatusUpdateFactory.zoomTo(17.0f);
		    	mBaiduMap.setMapStatus(msu);
				// Emptying the trail makes the next poll start a fresh line instead of joining the
				// old points.
				latLngs.clear();
			}else if (v == btn_location_car_people) {
				if (!NetWorkUtils.isNetworkConnected(CarLocation.this)) {
					ConsUtils.showToast(CarLocation.this, Toast.LENGTH_SHORT,
					ConsUtils.getString(CarLocation.this, R.string.network_disable));
				}else {
					// LocationClient stops itself in BDLocationListenerImpl after one fix; the
					// dialog opened here is closed by that listener, by Navi or by the route plan
					// listener.
					mLocClient.start();
					LoadIngDialog();
				}
			}
			
		}
	};
    
    private String address = "";
    /**
	 * 获取地址信息
	 * 
	 * @param latLng
	 */
	private void getAddress(LatLng latLng) {
		BaseBaiduMaps baseBaiduMaps = new BaseBaiduMaps(this);
		baseBaiduMaps.getAddressFromHttp(latLng.latitude, latLng.longitude,
				new BaseBaiduMaps.IGetAddressFromHttp() {
					@Override
					public void getAddressFromHttp(final String address, String url) {
						// runOnUiThread keeps the TextView update on the UI thread whichever
						// thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_location_map.setText(getResources().getString(R.string.loaction) + address);
							}
						});
					}
				});
	}
    
    /**
     * Seconds left before the next fetch, shown in tvTime; the handler keeps it within 0 to 10.
     */
    private int dateTime = 10;
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		case 2:
			// Trace from 10: the ticks show 9, 8 and so on down to 0, fetching at 0; the next tick
			// finds 0 out of range and resets it to 10. That gives one fetch every 11 ticks, about
			// 11 seconds.
			if (dateTime > 0&& dateTime <= 10) {
				dateTime--;
				if (dateTime == 0) {
					getCarNewestLacation(true);
				}
			} else
				dateTime = 10;
			tvTime.setText(dateTime + "");
			// Each tick posts the next one, so the loop runs until onPause or onDestroy removes
			// message 2.
			handler.sendEmptyMessageDelayed(2, 1000);
			break;
    		}
		}
    };
    
    /**
	 * 定位SDK监听函数
	 */
	public class BDLocationListenerImpl implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        //Receive Location
	    	if (null == location) {
				// A null fix ends the attempt and closes the loading dialog opened by the locate
				// button.
				mLocClient.stop();
				dialogDismiss();
			}else {
				double la = location.getLatitude();
				double lo = location.getLongitude();
		        Log.d("vivi","latitude--"+la);
		        Log.d("vivi","longitude--"+lo);
		        LatLng startLatLng = new LatLng(la,lo);
		        PlanNode stNode = PlanNode.withLocation(startLatLng);
		        LatLng endLatLng  = new LatLng(lat/1E06, lon/1E06);
		        PlanNode endNode = PlanNode.withLocation(endLatLng);
		        // Route runs from the phone's Baidu fix to the car's last polled position, decoded
		        // from the 1E6-scaled ints.
		        Navi(la, lo, lat/1E06, lon/1E06);
		        // Stopping after the first fix makes each button press a one-shot request.
		        mLocClient.stop();
			}
	    }
	}	
        
    @Override  
    public void onGetDrivingRouteResult(DrivingRouteResult result) {  
    	Log.d("vivi","onGetDrivingRouteResult");
        // A null result shows the toast and returns; any other error shows the toast and then
        // falls through to the ambiguity check.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();  
            if (result == null) {
                return;
            }
        }  
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {  
            //起终点或途经点地址有岐义
            return;  
        }  
    }  
      
    public void onGetTransitRouteResult(TransitRouteResult result) {  
    }  
    @Override  
    public void onGetWalkingRouteResult(WalkingRouteResult result) {  
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();  
            if (result == null) {
                return;
            }
        }  
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {  
            //起终点或途经点地址有岐义
            return;  
        }  
          
    }  
    
   //导航
    public void Navi(double sla, double sln, double ela, double eln){
    	// Both ends arrive in Baidu coordinates and are turned into approximate GPS ones to match
    	// the WGS84 node type used below.
    	LatLng slatLng = convertBaiduToGPS(new LatLng(sla, sln));
    	LatLng elatLng = convertBaiduToGPS(new LatLng(ela, eln));
    	// If navigation never initialised, only the loading dialog is closed, and no message is
    	// shown here.
    	if (BaiduNaviManager.isNaviInited()) {
    		routeplanToNavi(BNRoutePlanNode.CoordinateType.WGS84, slatLng.latitude, slatLng.longitude, elatLng.latitude, elatLng.longitude);
		} else {
			dialogDismiss();
		}
    }  
       /*
        * route plan by baidumap
        * */
      List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
      BNRoutePlanNode sNode = null;
      BNRoutePlanNode eNode = null;
      public static final String ROUTE_PLAN_NODE = "routePlanNode";
      public static final String TAG = "NaviSDkDemo";
      private static final String APP_FOLDER_NAME = "BNSDKDemo";
  	  private String mSDCardPath = null;
  	  String authinfo = null;
      
	/**
	 * sNode and eNode are fields, so a value type without a case keeps the nodes from the previous
	 * call.
	 */
	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, double sla, double sln, double ela, double eln) {
		switch (coType) {
		case GCJ02: {
			// BNRoutePlanNode takes longitude before latitude, so sln and eln come first.
			sNode = new BNRoutePlanNode(sln, sla, "", null, coType);
			eNode = new BNRoutePlanNode(eln, ela, "", null, coType);
		}
			;
			break;
		case BD09_MC: {
			// This branch builds both nodes from fixed values and ignores the coordinate
			// arguments; Navi only ever passes WGS84.
			sNode = new BNRoutePlanNode(12947471, 4846474, "??????", null,
					coType);
			eNode = new BNRoutePlanNode(12958160, 4825947, "????????", null,
					coType);
		}
			;
			break;
		case WGS84: {
			sNode = new BNRoutePlanNode(sln, sla, "", null, coType);
			eNode = new BNRoutePlanNode(eln, ela, "", null, coType);
		}
			;
			break;
		default:
			;
		}
		if (sNode != null && eNode != null) {
			// The shared list is cleared first so it always holds exactly the start and end nodes.
			list.clear();
			list.add(sNode);
			list.add(eNode);
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
					new DemoRoutePlanListener(sNode));
		}
	}
	
	/**
	 * Holds the start node so the guide screen can receive it once route planning hands over to
	 * navigation.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;
		
		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}
		
		@Override
		public void onJumpToNavigator() {
			dialogDismiss();
			Intent intent = new Intent(context, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			// putSerializable needs BNRoutePlanNode to be Serializable; the guide activity reads
			// it back under ROUTE_PLAN_NODE.
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
			
		}

		@Override
		public void onRoutePlanFailed() {
			dialogDismiss();
			Toast.makeText(CarLocation.this, getString(R.string.str_map_result),
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Returns true when external storage is mounted and creating the folder threw no exception;
	 * the return value of mkdir itself is not checked.
	 */
	private boolean initDirs() {
		boolean isCreated = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return isCreated;
				}
			}
			isCreated = true;
		}
		return isCreated;
 	}

	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			// The path ends with a slash, and initNavi passes it to the navigation SDK along with
			// APP_FOLDER_NAME.
			return Environment.getExternalStorageDirectory().toString() + "/";
		}
		return null;
	}
	
	private void initNavi() {

		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				// A nonzero status counts as an authorisation failure; the toast is posted to the
				// UI thread, and the shared authinfo field carries the text into the Runnable.
				if (0 != status) {
					authinfo = "key\ufffd\ufffd?????, " + msg;
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, authinfo, Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			public void initSuccess() {
			}

			public void initStart() {
			}

			public void initFailed() {
				Toast.makeText(context, "?????????????????", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
	
	/**
	 * 百度坐标转换GPS坐标
	 * @param sourceLatLng 百度坐标
	 * @return LatLng GPS坐标
	 * */  
	public static LatLng convertBaiduToGPS(LatLng sourceLatLng){
		CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		// sourceLatLng待转换坐标
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();
		// The converter maps a point treated as GPS into Baidu coordinates, and this mirrors the
		// point around that result. If the forward conversion shifted latitude by +0.006, the
		// returned latitude is the source minus 0.006, which assumes the shift is nearly the same
		// for nearby points.
		double latitude = 2*sourceLatLng.latitude - desLatLng.latitude;
		double longitude = 2*sourceLatLng.longitude - desLatLng.longitude;
		BigDecimal bdLatitude = new BigDecimal(latitude);
		// Both values are rounded half-up to six decimals, e.g. 39.9150004 becomes 39.915000 and
		// 39.9150005 becomes 39.915001.
		bdLatitude = bdLatitude.setScale(6, BigDecimal.ROUND_HALF_UP);
		BigDecimal bdLongitude = new BigDecimal(longitude);
		bdLongitude = bdLongitude.setScale(6, BigDecimal.ROUND_HALF_UP);
		return new LatLng(bdLatitude.doubleValue(), bdLongitude.doubleValue());
	}
	
	private void addMarker(LatLng point) {
		OverlayOptions option = new MarkerOptions()
				.position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.car));
		// The marker field always points at the newest car marker, which updateMarkerPos later
		// moves.
		marker =  (Marker) mBaiduMap.addOverlay(option);
		
    	// The popup sits 50 pixels off the marker when first added, while later shows use 40.
    	mInfoWindow = new InfoWindow(popView, marker.getPosition(), -50);
    	//显示InfoWindow
    	mBaiduMap.showInfoWindow(mInfoWindow);
    	isShowPop = true;
    	// The listener always reopens the popup over the car marker, whichever marker was tapped.
    	mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				InfoWindow mInfoWindow = new InfoWindow(popView, marker.getPosition(), -40);
				//显示InfoWindow
				mBaiduMap.showInfoWindow(mInfoWindow);
				isShowPop = true;
				mMapView.invalidate();
				return false;
			}
		});
    }
	
	private void updateMarkerPos(LatLng point) {
		
		// Needs addMarker to have run first, so that marker is not null; isFirstAdd in the poll
		// callback makes sure of that.
		marker.setPosition(point);
     
		InfoWindow mInfoWindow = new InfoWindow(popView, marker.getPosition(), -40);
		//显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
		isShowPop = true;
	}

	/**
	 * True until the first successful poll, which adds the marker; later polls only move it.
	 */
	private boolean isFirstAdd = true;
	//获取车最新位置的回调函数
	private ICheckMds.NullCheckMds callBack_getCarNewestLacation = new ICheckMds.NullCheckMds() {
		@Override
		public void onSuccess(final String result) {
			try {
				JSONObject root = new JSONObject(result);
				JSONArray dataArray = root.getJSONArray("data");
				// Only the first data item and its first record row are used.
				JSONObject item = dataArray.getJSONObject(0);
				// The key object maps each field name to a column index, and the record row is
				// then read by those indexes; e.g. if sys_time is 0, record[0] holds the location
				// time.
				JSONObject keyObject = item.getJSONObject("key");
				int sys_time = keyObject.getInt("sys_time");
		        int weidu = keyObject.getInt("jingdu");
		        int jingdu = keyObject.getInt("weidu");
		        int datetime = keyObject.getInt("datetime");
		        int heart_time = keyObject.getInt("heart_time");
		        int server_time = keyObject.getInt("server_time");
		        int hangxiang = keyObject.getInt("hangxiang");
		        int status = keyObject.getInt("status");
		        int su = keyObject.getInt("su");
		        
		        JSONArray recordArr = item.getJSONArray("records");
		        JSONArray record = recordArr.getJSONArray(0);
		        
		        long locationT =  record.getLong(sys_time);
		        long ser_T = record.getLong(server_time);
		        long heartT = record.getLong(heart_time);
		        // la is read from the column that key "weidu" points to and lo from the column key
		        // "jingdu" points to, because the local index variables carry each other's names.
		        double la = record.getDouble(jingdu);
		        double lo = record.getDouble(weidu);
		        long updateTime = record.getLong(datetime);
		        double fangXiang = record.getDouble(hangxiang);
		        double speed = record.getDouble(su);
		        int state = record.getInt(status);
		        
		        //本地时间--定位时间
		        Date date = new Date(updateTime);
		        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String dateTime = format.format(date);
		        //服务器时间
		        long currentTimeMillis = ser_T;
		        final Message msg = handler.obtainMessage();
		        msg.what = 1112;
	    		// When the heartbeat time formats to this exact literal, state4 is shown and the
	    		// online, offline and moving checks are skipped.
	    		if (format.format(new Date(heartT)).equals("1970-01-01 08:00:00")) {
	    			tv_car_state_map.setText(getResources().getString(R.string.state4));
				}else {
					Date sys = new  Date(currentTimeMillis);
					String sysTimeString = format.format(sys);
					long  l = currentTimeMillis - heart_time;
					// Times are milliseconds measured against the server time. More than 25
					// minutes (1,500,000 ms) since the last heartbeat shows state1, e.g. a gap of
					// 30 minutes.
					if (currentTimeMillis - heartT > 25 * 60 * 1000) {//转为离线;
						tv_car_state_map.setText(getResources().getString(R.string.state1));
					}else {
						//判断一下停留时间
						if (currentTimeMillis - updateTime > 5*60*1000 ) {
		    				msg.arg1 = 1;
		    				tv_car_state_map.setText(getResources().getString(R.string.state2));
		    			}else {//移动状态
		    				if (speed > 5) {
		    					tv_car_state_map.setText(getResources().getString(R.string.call_sudu)+speed+"km/h"+"["+getResources().getString(R.string.state3)+ConsUtils.computeFangXiang(CarLocation.this, speed, fangXiang)+"]");
							}else {
								tv_car_state_map.setText(getResources().getString(R.string.state2));
							}
						}
					}
				}
		        
		    		if (curCar != null) {
		    			tv_car_num_map.setText(curCar.getFullName());
		    		}
		    		
		    		tv_sys_time_map.setText(getResources().getString(R.string.call_shijian)
		    					+ format.format(new Date(heartT)));
		    		Log.d("vivi", "心跳时间---"+dateTime);
		    		
		    		Date dateLocation = new Date(locationT);
		    		String locationTime = format.format(dateLocation);
		    		tv_location_time_map.setText(getResources().getString(R.string.call_dingwei) + locationTime);
		    		Log.d("vivi", "定位时间---"+locationTime);
		    		String url = "http://g.gpsoo.net/o.jsp?i="+lo+","+la+","+speed+"&map=BAIDU";
		    		Log.d("vivi","url----"+url);
		    		// Scaled by 1E6 and cast to int, which truncates: 31.1234567 becomes 31123456.
		    		lat = (int) (la*1000000);
			    		lon = (int) (lo*1000000);
			    		LatLng latLng = new LatLng(la, lo);
			    		getAddress(latLng);
			    		latLngs.add(latLng);
			    		Overlay overlay = null;
			    		// Every poll from the second point on adds another polyline holding the
			    		// whole trail, drawn on top of the earlier ones.
			    		if (latLngs.size() >= 2) {
			    			OverlayOptions ooPolyline = new PolylineOptions().width(5)
			    			.color(0xAAFF0000).points(latLngs);
			    			overlay = mBaiduMap.addOverlay(ooPolyline);
			    		}
			    		if (overlay != null) {
			    			// The polyline just added is removed again when lastMacid differs from
			    			// the current car's macid.
			    			if (!lastMacid.equals(curCar.getMacid())) {
			    				overlay.remove();
							}
						}
			    		if (isFirstAdd ) {
							isFirstAdd = false;
							addMarker(latLng);
						}else {
							updateMarkerPos(latLng);
						}
				        // The map recentres on each new fix without changing zoom.
				        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				        mBaiduMap.setMapStatus(u);
				        mMapView.invalidate();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(NetworkReasonEnums error, String msg) {
		}
	};
	
}
