/*
 * Shows the current car's basic data in a six-row list and opens an editor for it. onResume runs
 * on every return to the screen and re-reads the global car. It sets XNGlobal.lanType to 1 for
 * English and 0 otherwise, builds a new adapter of the matching kind from the data held so far,
 * and asks the server for the car's info. The parsed answer goes into basicDatas and then into
 * that adapter. The update paths pick adapter or adapter1 by the static lanType, so it must match
 * the adapter onResume last built.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.showcar.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.BaiscInforAdapter;
import com.lormerel.zhongxin.adapter.BaiscInforAdapter1;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.BasicDatas;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.LanguageUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowInforAct extends BaseActivity {
	@ViewInject(R.id.btn_save)
	private ImageView btnSave;
	@ViewInject(R.id.btn_edit)
	private ImageView btnEdit;
	private int[] imgIds;
	private String[] texts;
	@ViewInject(R.id.listView_basic_infor)
	private ListView mListView;
	@ViewInject(R.id.tv_car_num)
	private Button tvCarNum;
	private HttpUtils httpUtils;
	private XNGlobal xnGlobal;
	private DemoApplication app;
	private Car car;
	private BaiscInforAdapter adapter;
	/**
	 * Null until the first fetch or edit result arrives; the adapters are built with it as it
	 * stands at that moment.
	 */
	private BasicDatas basicDatas;
	private BaiscInforAdapter1 adapter1;
	
	private ICheckMds.NullCheckMds callBack=new ICheckMds.NullCheckMds() {
		
		@Override
		public void onSuccess(String result) {
			try {
				Gson gson = new Gson();
				// The TypeToken gives Gson its target type. A malformed body throws and lands in
				// the catch, which shows the load-failure toast.
				Type type = new TypeToken<BasicDatas>() {
				}.getType();
				basicDatas = gson.fromJson(result, type);
				// Chosen by lanType because onResume built only the adapter of that kind; on a
				// first run the other field is still null.
				if (XNGlobal.lanType == 0) {
					adapter.updataData(basicDatas);
				} else {
					adapter1.updataData(basicDatas);
				}

			} catch (Exception e) {
				Toast.makeText(ShowInforAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onFailure(NetworkReasonEnums reasonEnums, String msg) {
			Toast.makeText(ShowInforAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
		}
	};
	private ICheckMds.NullCheckMds callBack_commit=new ICheckMds.NullCheckMds() {
		
		@Override
		public void onSuccess(String result) {
			try {
				if (XNGlobal.lanType == 0) {
					adapter.updataData(basicDatas);
				} else {
					adapter1.updataData(basicDatas);
				}
				JSONObject jsonObj = new JSONObject(result);
				boolean success = jsonObj.getBoolean("success");
				if (success) {
					Toast.makeText(ShowInforAct.this, getResources().getString(R.string.set_sucess), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ShowInforAct.this, getResources().getString(R.string.set_shi_bai), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(ShowInforAct.this, getResources().getString(R.string.set_shi_bai), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(NetworkReasonEnums reasonEnums, String msg) {
			Toast.makeText(ShowInforAct.this, getResources().getString(R.string.set_shi_bai), Toast.LENGTH_SHORT).show();
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_modify_infor);
		init();
	}
	
	private void init() {
		httpUtils = new HttpUtils();
		xnGlobal = XNGlobal.getXNGlobal();
		car = xnGlobal.getCar();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a car picked on another screen in the meantime is the one
		// fetched.
		car = XNGlobal.getXNGlobal().getCar();
		if (car != null) {
			tvCarNum.setText(car.getFullName());
		}
		String currentLanguage = LanguageUtils.currentLanguage();
		// Any language other than English counts as 0.
		if (currentLanguage.equals("en")) {
			XNGlobal.lanType = 1;
		} else {
			XNGlobal.lanType = 0;
		}
		if (XNGlobal.lanType == 0) {
			imgIds=new int[]{R.drawable.btn_sel_user,R.drawable.edit2,R.drawable.che_jia_hao,R.drawable.edit5,R.drawable.edit3,R.drawable.edit4};
		} else {
			imgIds = new int[] { R.drawable.btn_sel_user, R.drawable.edit2,R.drawable.che_jia_hao, R.drawable.edit5, R.drawable.edit3, R.drawable.edit4 };
		}
		if (XNGlobal.lanType == 0) {
			texts=new String[]{getResources().getString(R.string.user_chenni),
					getResources().getString(R.string.user_chepaihao),
					getResources().getString(R.string.str_che_jia_hao),
					getResources().getString(R.string.user_fadongjihao),
					getResources().getString(R.string.user_baoxiandaoqi),
					getResources().getString(R.string.user_baoyangdaoqi)
			};
		} else {
			texts = new String[] { getResources().getString(R.string.user_chenni),
					getResources().getString(R.string.user_chepaihao),
					getResources().getString(R.string.str_che_jia_hao),
					getResources().getString(R.string.user_fadongjihao),
					getResources().getString(R.string.user_baoxiandaoqi),
					getResources().getString(R.string.user_baoyangdaoqi) };
		}
		
		// A new adapter is made on every resume, so the rows follow the current language and data.
		if(XNGlobal.lanType==0){
			adapter = new BaiscInforAdapter(imgIds,texts,ShowInforAct.this,basicDatas);
			mListView.setAdapter(adapter);
		}else{
			adapter1 = new BaiscInforAdapter1(imgIds,texts,ShowInforAct.this,basicDatas);
			mListView.setAdapter(adapter1);
		}
		
		// Each resume fetches again, including right after the editor returns.
		getBasicInfor();
	}

	private void getBasicInfor() {
		String url;
		// Without a car, no request is made and the list keeps what it had.
		if(car!=null){
			// For a car with macid M, the URL is Constanst.URL followed by
			// /GetDateServices.asmx/GetDate?method=getInfo&macid=M&timetick=<current
			// milliseconds>.
			url= new StringBuilder(String.valueOf(Constanst.URL)).append("/GetDateServices.asmx/GetDate?method=getInfo").append("&macid=")
					.append(car.getMacid()).append("&timetick=").append(String.valueOf(System.currentTimeMillis())).toString() ;
			CheckMds checkMds= new CheckMds(this);
			checkMds.checkMds(url,true,false,false,callBack);
		}else{
			Toast.makeText(this, getResources().getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		setTitle(getResources().getString(R.string.main_jibenxinxi));
		btnEdit.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.GONE);
		btnEdit.setOnClickListener(onClickListener);
		btnSave.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit:
				Intent startIntent = new Intent(ShowInforAct.this, EditBasicDataAct.class);
				// The current data, possibly null, goes to the editor as an extra, and the result
				// comes back under request code 1.
				startIntent.putExtra("basicDatas", basicDatas);
				startActivityForResult(startIntent, 1);
				break;
			}
		}
	};
	
	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	void onCarNumClick() {

	}

	@Override
	public void onBackPressed() {
		// Back goes through the application, which this screen registered with in initViews.
		app.FinishActivity(this);
	}

	/**
	 * 跳转接收回来的数据的接口
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Android calls this before onResume, so onResume then rebuilds the adapter from the
		// returned data and fetches again. The server's answer then replaces the edited values on
		// screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Any other result code, such as cancelling the editor, keeps the current data.
			basicDatas = (BasicDatas) data.getSerializableExtra("basicDatas");
			if (XNGlobal.lanType == 0) {
				adapter.updataData(basicDatas);
			} else {
				adapter1.updataData(basicDatas);
			}
			car = XNGlobal.getXNGlobal().getCar();
			if (car != null) {
				tvCarNum.setText(car.getFullName());
			}
		}
	}
}
