/*
 * Abstract base for screens that share one title-bar layout, act_base. Subclasses call
 * baseSetContentView to place their own layout in the base_other_bottom frame, then call
 * setBtnBack, setCarNum, setTitle and the other helpers to show the title-bar controls they need.
 * onCreate and onResume send the user to LoginActivity1 and finish when XNGlobal holds no user,
 * except on the login, guide, register and find-password screens. One click listener routes the
 * back buttons to onBack and the car-number button to onCarNumClick, recording lastMacid first.
 * onResume also sets XNGlobal.lanType from the current language.
 */
package com.lormerel.zhongxin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.utils.LanguageUtils;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.ImgLoadingView;

public abstract class BaseActivity extends Activity {
	private Button btnBack1;
	private ImageView btnAdd;
	private ImageView btnEdit;
	private ImageView btnSave;
	private ImageView btnBack;
	private TextView tvContent;
	private Button tvCarNum;
	/**
	 * True only after setCarNum; onResume updates the car-number text only then, since tvCarNum is
	 * unset otherwise.
	 */
	private boolean isCarNum = false;
	
	private Dialog loadingDialog;
	private ImgLoadingView imgLoading;
	private AnimationDrawable animationDrawable;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Matches by view identity, so only buttons registered through setBtnBack, setBtnBack1
			// or setCarNum reach these branches.
			if(v == btnBack || v== btnBack1){
				onBack();
			}else if(v == tvCarNum){
				// The current macid is captured just before the subclass's car-number handler
				// runs.
				lastMacid = XNGlobal.getMacId(BaseActivity.this);
				onCarNumClick();
			}
		}
	};
	protected String lastMacid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared frame is set here, so subclasses must add their layout with
        // baseSetContentView after super.onCreate rather than calling setContentView.
        setContentView(R.layout.act_base);
        Log.e("==base==onResume=====", "====onResume=====");
        // These screens are reachable without a logged-in user and skip the check.
        if(this instanceof LoginActivity1 || this instanceof GuiderActivity||this instanceof RegisterActivity1||this instanceof FindPwsAct){
			
		}else{
			User user = XNGlobal.getUser();
			if(user == null){
				
				Intent intent = new Intent(this, LoginActivity1.class);
				startActivity(intent);
				// Finishing after starting the login screen keeps this screen from staying below
				// it.
				finish();
			}else{
				lastMacid = XNGlobal.getMacId(BaseActivity.this);
				isCarNum = false;
			}
		}
       
    }
    
    /**
     * Shows the image back button and hides the button variant; the layout must contain both ids.
     */
    public ImageView setBtnBack(){
    	btnBack = (ImageView) findViewById(R.id.btn_back_title);
    	btnBack1 = (Button) findViewById(R.id.btn_back_title1);
    	btnBack.setVisibility(View.VISIBLE);
    	btnBack1.setVisibility(View.GONE);
    	btnBack.setOnClickListener(onClickListener);
        return btnBack;
    }
    
    /**
     * Mirror of setBtnBack: shows the button variant and hides the image one.
     */
    public Button setBtnBack1(){
    	btnBack1 = (Button) findViewById(R.id.btn_back_title1);
    	btnBack = (ImageView) findViewById(R.id.btn_back_title);
    	btnBack1.setOnClickListener(onClickListener);
    	btnBack1.setVisibility(View.VISIBLE);
    	btnBack.setVisibility(View.GONE);
    	return btnBack1;
    }
    
    public Button setCarNum(){
    	isCarNum = true;
    	tvCarNum = (Button) findViewById(R.id.tv_car_num);
    	tvCarNum.setVisibility(View.VISIBLE);
    	tvCarNum.setOnClickListener(onClickListener);
    	return tvCarNum;
    }
    
    public void setTitle(String title){
    	tvContent = (TextView) findViewById(R.id.tv_title_function);
    	tvContent.setText(title);
    }
    
    public void setEdit(){
    	btnEdit = (ImageView) findViewById(R.id.btn_edit);
    	btnEdit.setVisibility(View.VISIBLE);
    }
    public void setSave(){
    	btnSave = (ImageView) findViewById(R.id.btn_save);
    	btnSave.setVisibility(View.VISIBLE);
    }
    
    public ImageView setAdd(){
    	btnAdd = (ImageView) findViewById(R.id.btn_add_friends);
    	btnAdd.setVisibility(View.VISIBLE);
    	return btnAdd;
    }
    
    public RelativeLayout getTopLayout(){
    	return (RelativeLayout) findViewById(R.id.top);
    }
    
    abstract void onBack();
    abstract void onCarNumClick();
    
    
    public void LoadIngDialog(){
    	
    	// Any earlier loading dialog is dismissed before a new one is created, so only one shows
    	// at a time.
    	dialogDismiss();
		loadingDialog = new Dialog(this, R.style.mydialogstyle_duan_oil);
		View contentView = LayoutInflater.from(this).inflate(R.layout.loading,null);
		imgLoading = (ImgLoadingView) contentView.findViewById(R.id.imgLoading);
		imgLoading.setBackgroundResource(R.anim.loading);
		loadingDialog.setContentView(contentView);
		// The cast requires R.anim.loading to be a frame animation, which is started before the
		// dialog is shown.
		animationDrawable = (AnimationDrawable) imgLoading.getBackground();
		animationDrawable.start();
		loadingDialog.show();
    }
    
    public void dialogDismiss(){
    	if(loadingDialog != null)
    		loadingDialog.dismiss();
    }
    
    /**
     * Depends on onCreate having set act_base, which supplies the base_other_bottom frame.
     */
    public void baseSetContentView(int layoutResId){
    	FrameLayout container = (FrameLayout) findViewById(R.id.base_other_bottom);
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = inflater.inflate(layoutResId, null);
    	container.addView(v);
    }

    @Override
	protected void onResume() {
    	// lanType becomes 1 for English and 0 for every other language, before super.onResume
    	// runs.
    	if(LanguageUtils.currentLanguage().equals("en")){
    		XNGlobal.lanType = 1;
        }else{
        	XNGlobal.lanType = 0;
        }
    	super.onResume();
    	Log.e("==base==onResume=====", "====onResume=====");
    	if(this instanceof LoginActivity1 || this instanceof GuiderActivity||this instanceof RegisterActivity1||this instanceof FindPwsAct){
			
		}else{
			User user = XNGlobal.getUser();
			if(user == null){
				
				Intent intent = new Intent(this, LoginActivity1.class);
				startActivity(intent);
				finish();
			}else{
				
				XNGlobal xnGlobal = XNGlobal.getXNGlobal();
				Car curCar = xnGlobal.getCar();
				// Refreshes the car name on return, since the selected car may have been changed
				// on another screen.
				if(curCar != null && isCarNum)
					tvCarNum.setText(curCar.getFullName());
			}
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(loadingDialog != null)
    		dialogDismiss();
    }
    
}
