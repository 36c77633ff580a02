/*
 * Shows service providers near the selected car and lets the user phone one. On create, the car's
 * position is requested from the server, and a successful reply triggers a second request for
 * providers around that point. Their rows either fill the list or leave the empty view showing.
 * Tapping a row stores that provider and its number in fields, starts a Baidu reverse geocode of
 * its coordinates and opens a loading dialog. The geocode callback saves the address and posts a
 * message, and the handler then builds a dialog whose positive button dials the stored number.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.ServiceProviderAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.SerViceProvider;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceProvider extends BaseActivity implements
		OnGetGeoCoderResultListener {
	@ViewInject(R.id.btn_back_title)
	private ImageView btnBack;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	
	@ViewInject(R.id.listView_act_get_service_provider)
	private ListView mListView;
	private int lon, lat;

	private AlertDialog.Builder builder;

	private TextView tvDialogTitle, tvDialogMsg;

	private ServiceProviderAdapter adapter;
	private SerViceProvider serviceProvider;

	private DemoApplication app;

	private Car curCar;

	/**
	 * Built with no looper argument, so it runs on the thread that created the activity; what 1 is
	 * the only message it acts on, and onGetReverseGeoCodeResult sends it once the address field
	 * is filled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// The address line shows the reverse-geocoded text in address, not the provider's addr
				// field.
				initDialog(serviceProvider.getDeptname(),serviceProvider.getAddr(),address);

			}
		};
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Kept in a field because the handler later reads the dialog title from this same
			// provider, after the asynchronous geocode returns.
			serviceProvider = adapter.getItem(position);
			int latE6=(int) (Double.valueOf(serviceProvider.getLat())*1E6);
			int lngE6=(int) (Double.valueOf(serviceProvider.getLng())*1E6);
			// The lat and lng strings are parsed with Double.valueOf, which throws
			// NumberFormatException for non-numeric text; nothing here catches it.
			LatLng ptCenter = new LatLng(Double.valueOf(serviceProvider.getLat()),Double.valueOf(serviceProvider.getLng()));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
			LoadIngDialog();
			// The dial button reads this field when pressed, so it holds the number of the most
			// recently tapped row.
			tel=serviceProvider.getTel();
		}
	};
	@ViewInject(R.id.emptyView)
	private View emptyView;

	/**
	 * curCar must be read before initViews, which shows its name, and the views must be injected
	 * before getCarLocation, whose callbacks touch emptyView and mListView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_get_service_provider);
		getIntent();
		curCar = XNGlobal.getXNGlobal().getCar();
		initViews();
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		getCarLocation();
		
	}

	private String tel;
	
	/**
	 * Builds a new dialog from dialog_tel on every call; title goes to the first text view and
	 * address to the second.
	 */
	private void initDialog(String title, String msg,String address) {
		builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tel, null);
		tvDialogTitle = (TextView) view
				.findViewById(R.id.tv_service_provider_dialog);
		tvDialogMsg = (TextView) view
				.findViewById(R.id.tv_service_provider_address_dialog);
		builder.setView(view);
		tvDialogTitle.setText(title);
		tvDialogMsg.setText(address);
		
		builder.setPositiveButton(R.string.list_boda, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				// ACTION_CALL places the call directly rather than opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				intent.setData(Uri.parse("tel://" +tel));//set number
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.home_quxiao, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.create().show();
	}
	
    /**
     * Handles the car-location reply, which must be JSON with a success flag and, when true,
     * numeric lat and lon.
     */
    ICheckMds.NullCheckMds callBack=new ICheckMds.NullCheckMds() {
    	
    	
		
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				boolean success=jsonObject.getBoolean("success");
				// Only a successful car-location reply starts the provider search. Otherwise
				// nothing further is requested and the empty view is shown.
				if (success) {
					double lat=jsonObject.getDouble("lat");
					double lon=jsonObject.getDouble("lon");
					getServiceProvider(lat, lon);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key lands here, so only a toast is shown and no
				// provider request is made.
				Toast.makeText(GetServiceProvider.this, getResources().getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			Toast.makeText(GetServiceProvider.this, getResources().getString(R.string.loading_Data_shi_ban),
					Toast.LENGTH_SHORT).show();
			
		}
	};
	/**
	 * Written by the geocode callback and read by the handler; empty until the first lookup
	 * completes.
	 */
	String address="";
	/**
	 * Only reached from a successful location reply, and getCarLocation returns early without a
	 * car, so curCar is non-null here; the query carries the car's macid, map type BAIDU, a fixed
	 * trade value and the coordinates.
	 */
	private void getServiceProvider(double lat, double lng) {
		String url = Constanst.URL
				+ "/GetDateServices.asmx/GetDate" + "?timetick="
				+ String.valueOf(System.currentTimeMillis())
				+ "&method=serviceProviders&macid=" + curCar.getMacid()
				+ "&mapType=BAIDU"+"&trade=美容店"+"&lat="+lat+"&lng="+lng;
		new CheckMds(this).checkMds(url, true, false, false,callBack_getServiceProvider);
	}
	
	/**
	 * Every item must have all eight string keys and a numeric distance; one missing key throws
	 * and drops the whole list, leaving only a toast.
	 */
	ICheckMds.NullCheckMds callBack_getServiceProvider=new ICheckMds.NullCheckMds() {
		
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				boolean success=jsonObject.getBoolean("success");
				if (success) {
					JSONArray array=jsonObject.getJSONArray("data");
					if (array.length()!=0) {
						List<SerViceProvider> lists=new ArrayList<SerViceProvider>();
						String strDistance="";
						for (int i = 0; i < array.length(); i++) {
							JSONObject json=array.getJSONObject(i);
							String deptname=json.getString("deptname");
							String tel=json.getString("tel");
							String addr=json.getString("addr");
							String contact=json.getString("contact");
							String trade=json.getString("trade");
							String email=json.getString("email");
							String lat=json.getString("lat");
							String lng=json.getString("lng");
							double distance=json.getDouble("distance");
							// Distance is treated as kilometres. Below 1 it is shown in metres
							// (0.45 gives 450); from 1 on it is rounded up to whole kilometres (2.3
							// gives 3, 2.0 gives 2).
							if (distance<1) {
								int meters=(int) (distance*1000);
								strDistance=meters+getResources().getString(R.string.mi);
							} else {
								int km=(int) Math.ceil(distance);
								strDistance=km+getResources().getString(R.string.list_gongli);
							}
							SerViceProvider pro=new SerViceProvider(deptname, tel, addr, contact, trade, email, strDistance,lat,lng);
							lists.add(pro);
						}
						emptyView.setVisibility(View.GONE);
						// A new adapter per reply replaces any earlier list, and onItemClick reads
						// providers from it by position.
						adapter = new ServiceProviderAdapter(lists, GetServiceProvider.this);
						mListView.setAdapter(adapter);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				Toast.makeText(GetServiceProvider.this, getResources().getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(NetworkReasonEnums reasonEnum, String result) {
			Toast.makeText(GetServiceProvider.this, getResources().getString(R.string.loading_Data_shi_ban),
					Toast.LENGTH_SHORT).show();
			
		}
	};
	private GeoCoder mSearch;

	/**
	 * The annotated view fields stay null until ViewUtils.inject runs, so this must come before
	 * any of them is used.
	 */
	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(getResources().getString(R.string.home_zhoubianfuwudaohang));
		setCarNum();
		mListView.setOnItemClickListener(onItemClickListener);
		
		// With no car the button keeps whatever text the layout gives it.
		if (curCar != null) {
			tvCarNum.setText(curCar.getFullName());
		}
		
		
		// The geocoder exists only after this line, so item taps depend on initViews having run,
		// and onDestroy releases it.
		mSearch=GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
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

	@Override
	protected void onDestroy() {
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishing goes through the application's activity list instead of the default back
		// handling.
		app.FinishActivity(this);
	}

	private void getCarLocation() {
		// Without a car no request is sent, so the list stays empty and the empty view keeps its
		// layout visibility.
		if (curCar == null) {
			return;
		}
		String url = Constanst.URL
				+ "/GetDateServices.asmx/GetDate" + "?timetick="
				+ String.valueOf(System.currentTimeMillis())
				+ "&method=getCarLocation"+"&macid="+curCar.getMacid()+"&mapType=BAIDU";
		new CheckMds(this).checkMds(url, true, false, false,callBack);
	}


	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	/**
	 * Closes the loading dialog opened on tap, then hands dialog building to the handler through
	 * message 1.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		address=result.getAddress();
		dialogDismiss();
		handler.sendEmptyMessage(1);
	}
}
