/*
 * Lets the user edit a car's basic record (owner name, plate, frame and engine numbers,
 * annual-audit and insurance dates, brand and model) and submit it to the server. initData takes a
 * BasicDatas from the "basicDatas" intent extra or creates an empty one. After that, that one
 * object is the shared state that text watchers, date pickers, list-dialog clicks and the save
 * request all read or write. Brand and model lists arrive as messages on the handler, which fills
 * a list dialog whose item clicks copy the chosen ids into the record. Saving sends a setInfo
 * request built from the record, and on a success flag returns it as the activity result and
 * closes the screen.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.MoldesAdapter;
import com.lormerel.zhongxin.adapter.SelectBrandAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.BasicDatas;
import com.lormerel.zhongxin.entity.Brand;
import com.lormerel.zhongxin.entity.Models;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.ScreenInfo;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.WheelMain;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBasicDataAct extends BaseActivity {
	@ViewInject(R.id.btn_save)	private ImageView btnSave;
	@ViewInject(R.id.et_name_data)	private EditText et_name_data;				//姓名
	@ViewInject(R.id.et_car_num_data)	private EditText et_car_num_data;		//车牌
	@ViewInject(R.id.et_che_jia_hao)	private EditText et_che_jia_hao;		//车架号
	@ViewInject(R.id.et_fa_dong_ji)	private EditText et_fa_dong_ji;				//发动机
	
	@ViewInject(R.id.tv_nain_shen_data)	private TextView tv_nain_shen_data;			//年检到期
	@ViewInject(R.id.view_nian_shen)	private View view_nian_shen;
	@ViewInject(R.id.tv_bao_yang_data)	private TextView tv_bao_yang_data;			//保险到期
	@ViewInject(R.id.view_bao_yang)	private View view_bao_yang;
	
	/**
	 * List inside the most recently built selection dialog; initSelectTimeDialog replaces it each
	 * time, so an adapter must be set only after that call.
	 */
	private ListView mListView;
	private HttpUtils httpUtils;
	protected MoldesAdapter moldesAdapter;
	/**
	 * Most recent selection dialog; both item-click handlers dismiss it after a pick.
	 */
	private Dialog dialog;
	public Brand.BrandData brandData;
	private SelectBrandAdapter brandAdapter;
	public Models.ModelsData modelsData;
	/**
	 * Record being edited; initData ensures it is non-null before any listener can fire.
	 */
	private BasicDatas basicDatas;
	private DemoApplication app;
	/**
	 * Created with no arguments, so it binds to the looper of the thread constructing the
	 * activity; the handler is passed to WebUtils with each list request, and the message code
	 * selects the branch.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WebUtils.MSG_GET_BRAND://获取品牌
				// The brand dialog opens before the payload is checked, so a null or empty result
				// still shows it, together with the no-data toast.
				initSelectTimeDialog(getResources().getString(R.string.str_select_pin_pai));
				Brand  brand = (Brand) msg.obj;
				if(brand!=null){
					List<Brand.BrandData> brandLists = brand.data;
					if(brandLists!=null&&brandLists.size()!=0){
						brandAdapter = new SelectBrandAdapter(EditBasicDataAct.this, brandLists);
						mListView.setAdapter(brandAdapter);
						mListView.setOnItemClickListener(onItemClickListener);
					}else{
						Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.str_no_data), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.str_no_data), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case WebUtils.MSG_GET_MODELS://获取型号

				Models  models = (Models) msg.obj;
				if(models!=null){
					List<Models.ModelsData> modelsLists = models.data;
					if(modelsLists!=null&&modelsLists.size()!=0){
						// Unlike brands, the model dialog opens only when the list has entries.
						initSelectTimeDialog(getResources().getString(R.string.str_select_xin_hao));
						moldesAdapter = new MoldesAdapter(EditBasicDataAct.this, modelsLists);
						mListView.setAdapter(moldesAdapter);
						// A model pick stores both its display name and its id; the id is what
						// saveBasicInfor sends as the model parameter.
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
								dialog.dismiss();
								modelsData = moldesAdapter.getItem(position);
								basicDatas.brandmodel=modelsData.brandmodel;
								basicDatas.modelid = modelsData.id;
							}
						});
					}else{
						Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.str_no_data), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.str_no_data), Toast.LENGTH_SHORT).show();
				}
				break;
			// A failed load only shows a toast; no dialog is opened.
			case WebUtils.MSG_GMSG_GET_BRAND_FAIL:
				Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				break;
				
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_edit_basic_infor);
		init();
	}
	
	private void init() {
		initViews();
	}

	private void initViews() {
		// Fills the @ViewInject fields, so it must run before anything touches them, including
		// initData below.
		ViewUtils.inject(this);
		setBtnBack();
		btnSave.setVisibility(View.VISIBLE);
		view_nian_shen.setOnClickListener(onClickListener);
		view_bao_yang.setOnClickListener(onClickListener);
		btnSave.setOnClickListener(onClickListener);
		// Runs after the click listeners are attached; it fills the injected fields and attaches
		// the text watchers.
		initData();
		httpUtils = new HttpUtils();
		// Registering with the application lets onBack and a successful save close this screen
		// through app.FinishActivity.
		app = (DemoApplication)getApplication();
		app.addActivity(this);
	}
	
	/**
	 * Checks connectivity first; the current-millis timetick makes every request URL differ.
	 */
	private void getBrand() {
		boolean checkNetworkState = NetWorkUtils.isNetworkConnected(this);
		if(!checkNetworkState){
			Toast.makeText(this, getResources().getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
		}else{
			   String url = Constanst.URL+"GetDateServices.asmx/GetDate?method=getBrand"+
				 "&timetick="+String.valueOf(System.currentTimeMillis());
			   WebUtils.getBrand(new CheckMds(this), url, handler);
		}	
	}
	
	/**
	 * The brand parameter is the record's bid, which comes either from the intent or from a brand
	 * pick.
	 */
	private void getModels(){
		boolean checkNetworkState = NetWorkUtils.isNetworkConnected(this);
		if(!checkNetworkState){
			Toast.makeText(this, getResources().getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
		}else {
			if(basicDatas==null){
				Toast.makeText(this, getResources().getString(R.string.str_select_pin_pai), Toast.LENGTH_SHORT).show();
				return;
			}
			
			new HttpUtils();
			String url = Constanst.URL+"GetDateServices.asmx/GetDate?method=getModels"+"&brand="+basicDatas.bid+
					 "&timetick="+String.valueOf(System.currentTimeMillis());
			WebUtils.getModels(new CheckMds(this), url, handler);
		}
	}
	
	/**
	 * Builds a new cancelable dialog titled with the given text, hides its bottom bar, keeps its
	 * ListView in mListView and shows it; callers set the adapter and click listener afterwards.
	 */
	private void initSelectTimeDialog(String title) {
		dialog = new Dialog(EditBasicDataAct.this, R.style.mydialogstyle_history);
		View view = LayoutInflater.from(EditBasicDataAct.this).inflate(
				R.layout.dilaog_select_time_history_act, null);
		TextView  tvTitle = ((TextView)view.findViewById(R.id.title));
		view.findViewById(R.id.buttom_view).setVisibility(View.GONE);
		tvTitle.setText(title);
		 mListView = (ListView)view.findViewById(R.id.listView_select_time_histoty);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Existing values from the intent pre-fill the form; without them, an empty record is created
	 * so later writes never hit null.
	 */
	private void initData() {
		Intent intent = getIntent();
		basicDatas = (BasicDatas) intent.getSerializableExtra("basicDatas");
		if(basicDatas!=null){
			et_name_data.setText(basicDatas.fullName);
			et_car_num_data.setText(basicDatas.platenumber);
		    et_che_jia_hao.setText(basicDatas.frameno);
		    et_fa_dong_ji.setText(basicDatas.engineNumber);
		    tv_nain_shen_data.setText(basicDatas.annualAuditDate);
		    tv_bao_yang_data.setText(basicDatas.insuranceDate);
		}else{
			basicDatas = new BasicDatas(true,"","","","","","","","","","","","","");
		}
		// Each watcher copies its field's current text into the matching record field on every
		// change, so the record always matches the screen without a separate read at save time.
		et_name_data.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s.toString())){
					basicDatas.fullName="";
				}else{
					basicDatas.fullName=s.toString();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_car_num_data.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s.toString())){
					basicDatas.platenumber="";
				}else{
					basicDatas.platenumber=s.toString();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_che_jia_hao.addTextChangedListener(new TextWatcher() {
	
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if(TextUtils.isEmpty(s.toString())){
							basicDatas.frameno="";
						}else{
							basicDatas.frameno=s.toString();
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				et_fa_dong_ji.addTextChangedListener(new TextWatcher() {
					
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if(TextUtils.isEmpty(s.toString())){
							basicDatas.engineNumber="";
						}else{
							basicDatas.engineNumber=s.toString();
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
		
	}
	
	/**
	 * Plate, engine number, frame number and full name pass through ConsUtils.encodeParam; dates,
	 * brand id, model id, displacement and era are appended as they are.
	 */
	protected void saveBasicInfor() {
		  if(basicDatas!=null){
			  String url = Constanst.URL+"GetDateServices.asmx/GetDate?method=setInfo"+"&macid="+XNGlobal.getXNGlobal().getCar().getMacid()
					  +"&iTime="+basicDatas.insuranceDate+"&aTime="+basicDatas.annualAuditDate+"&platenumber="+ConsUtils.encodeParam(basicDatas.platenumber.trim())
					  +"&engineNumber="+ConsUtils.encodeParam(basicDatas.engineNumber.trim())+"&frameno="+ConsUtils.encodeParam(basicDatas.frameno.trim())+"&brand="+basicDatas.bid.trim()
					  +"&model="+basicDatas.modelid+"&displacement="+basicDatas.displacement.trim()+"&era="+basicDatas.era+"&timetick="+String.valueOf(System.currentTimeMillis())
					  +"&fullName="+ConsUtils.encodeParam(basicDatas.fullName);
			  // The reply must be JSON with a boolean "success"; a missing key or non-JSON text
			  // lands in the catch and shows the same failure toast as a false flag.
			  new CheckMds(this).checkMds(url,true,false,false,new ICheckMds.NullCheckMds() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						boolean success = jsonObject.getBoolean("success");
						if(success){
							   Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.set_sucess), Toast.LENGTH_SHORT).show();
							   Intent data = new Intent();
							   data.putExtra("basicDatas", basicDatas);
							   setResult(RESULT_OK,data);
							   // The car's display name prefers the plate: with an empty plate the
							   // full name is used instead.
							   String platenumber = basicDatas.platenumber;
							   if(!TextUtils.isEmpty(platenumber)){
								   XNGlobal.getXNGlobal().getCar().setFullName(basicDatas.platenumber);
							   }else{
								   XNGlobal.getXNGlobal().getCar().setFullName(basicDatas.fullName);
							   }
							    // The result is set before finishing so the caller receives the
							    // updated record.
							    app.FinishActivity(EditBasicDataAct.this);
							}else{
								 Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.set_shi_bai), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							 Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.set_shi_bai), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

				@Override
				public void onFailure(NetworkReasonEnums networkReasonEnums,
						String reason) {
					 Toast.makeText(EditBasicDataAct.this, getResources().getString(R.string.set_shi_bai), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * One listener for all three views: annual audit opens the picker as type 1, insurance as type
	 * 2, and save submits the record.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case  R.id.view_nian_shen:
				selectTime(1);
				break;
			case  R.id.view_bao_yang:
				selectTime(2);
				break;
			case  R.id.btn_save:
				saveBasicInfor();
				break;
				
				default:
					break;
			}
		}
	};


	/**
	 * Type 0 uses a year-only layout; other types use the full picker with its time part hidden.
	 * The wheels start at today's date.
	 */
	private void selectTime(final int type) {
		LayoutInflater inflater=LayoutInflater.from(this);
		View timepickerview=null;
		if(type==0){
		 timepickerview=inflater.inflate(R.layout.dialog_select_year, null);
		}else{
	     timepickerview=inflater.inflate(R.layout.timepicker, null);
	     timepickerview.findViewById(R.id.time).setVisibility(View.GONE);
		}
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview,true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day);
		String title="";
		if(type==0){
			title=getResources().getString(R.string.str_select_era);//"选择年份";
		}else if(type==1){
			title=getResources().getString(R.string.user_baoyangdaoqi);//"保养到期";
		}else if(type==2){
			title=getResources().getString(R.string.user_baoxiandaoqi);//"保险到期";
		}
		new AlertDialog.Builder(this).setTitle(title)
		.setView(timepickerview).
		setPositiveButton(R.string.home_queding,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(type==2){
					// Keeps the text before the first space of wheelMain.getTime(), dropping the
					// time part, and mirrors it into the label.
					basicDatas.insuranceDate=wheelMain.getTime().substring(0, wheelMain.getTime().indexOf(" "));
					tv_bao_yang_data.setText(basicDatas.insuranceDate);
				}else if(type==1){
					basicDatas.annualAuditDate=wheelMain.getTime().substring(0, wheelMain.getTime().indexOf(" "));
					tv_nain_shen_data.setText(basicDatas.annualAuditDate);
				}else if(type==0){
					String time = wheelMain.getTime();
					// Era is the text before the first "-" of the picked value, i.e. the year.
					int index = time.indexOf("-");
					basicDatas.era=time.substring(0,index);
				}
			}}).
			setNegativeButton(R.string.home_quxiao,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}

	@Override
	void onBack() {
		   app.FinishActivity(this);
		
	}

	@Override
	void onCarNumClick() {
		
	}
	
	/**
	 * Reacts only to clicks from the selection list; picking a brand clears the model id and name
	 * so a model from the previous brand is not sent with the new one.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			switch (parent.getId()) {
			
			case  R.id.listView_select_time_histoty:
				dialog.dismiss();
				 brandData = brandAdapter.getItem(position);
				 basicDatas.bname = brandData.bname;
				 basicDatas.bid = brandData.bid;
				 basicDatas.modelid="";
				 basicDatas.brandmodel="";
				break;
			}
		}
	};
	
	/**
	 * The hardware back key takes the same path as the title back button.
	 */
	@Override
	public void onBackPressed() {
		onBack();
	}


}
