/*
 * Shows a map around the device's own position and lets the user share that place as text. init
 * injects the views, sets up the map at zoom 17, builds the location client and shows a loading
 * dialog, and only then starts the client. The listener takes the first fix, puts a car marker
 * there and stops the client, so one run yields one position. Tapping that marker opens a share
 * chooser with the address of the fix.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ShareLocationAct extends BaseActivity {
	@ViewInject(R.id.bmapView)
	private MapView mapView;

	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private Marker marker;
	private InfoWindow mInfoWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_share_location);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is handed the activity's resume, pause and destroy calls so it follows the
		// screen's lifecycle.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A fix still pending when the screen closes is not waited for.
		mLocClient.stop();
		mapView.onDestroy();
		super.onDestroy();
	}

	private void init() {
		initViews();
		initMap();
		initLocation();
		LoadIngDialog();
		// Started last, because the listener it calls back into needs the map and the dialog
		// already set up.
		mLocClient.start();
	}

	private void initViews() {
		ViewUtils.inject(this);
	}

	private void initMap() {
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setTrafficEnabled(false);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
		mapView.showZoomControls(true);
		mBaiduMap.setMapStatus(msu);
	}

	private void initLocation() {
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListenerImpl());// 注册监听器
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Asks for address details with each fix; the share text reads them through getAddrStr.
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
	}
	
	public class BDLocationListenerImpl implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The dialog closes before the null check, so it goes away whether or not a fix
			// arrived.
			dialogDismiss();
			if (location == null) {
				mLocClient.stop();
				return ;
			}
			addMarker(location);
			
			// Stopping here ends the updates, so a new position needs the client started again.
			mLocClient.stop();
		}
	}

	private void addMarker(final BDLocation location) {
		// 定义Maker坐标点
		LatLng point = new LatLng(location.getLatitude(),
				location.getLongitude());
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.car);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap);
		// 在地图上添加Marker，并显示
		if(marker == null){
			marker = (Marker) mBaiduMap.addOverlay(option);
		}else{
			marker.setPosition(point);
		}
		// A new listener is set on every call, so the shared text carries the address of the
		// latest fix. Only taps on this marker start a share.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				if (clickedMarker == marker) {
					Intent it = new Intent(Intent.ACTION_SEND);  
					String text="您的朋友通过百度地图SDK与您分享一个位置: "+location.getAddrStr()+" -- www.baidu.com";
					it.putExtra(Intent.EXTRA_TEXT, text);  
			        it.setType("text/plain");  
			        startActivity(Intent.createChooser(it, "将短串分享到"));
				}
				return false;
			}
		});
	}

	@Override
	void onBack() {

	}

	@Override
	void onCarNumClick() {

	}
}
