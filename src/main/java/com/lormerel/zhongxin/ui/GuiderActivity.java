/*
 * Shows a four-page swipeable introduction only on the app's first launch, then hands over to
 * LoginActivity1. onCreate reads a private preference flag; on later launches it forwards straight
 * to login and finishes, so view injection and the pager are set up only on the first run. The
 * Next button and swipes both drive the shared index field, which onPageSelected keeps in step
 * with the pager so the button text and indicator dots match the visible page.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.GuiderAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GuiderActivity extends BaseActivity {

	@ViewInject(R.id.guider_pager)
	private ViewPager pager;

	@ViewInject(R.id.btn_guider)
	private Button btn_guider;

	@ViewInject(R.id.indicator)
	private LinearLayout indicatorContainer;

	private List<View> views;
	private int index;
	private DemoApplication app;

	private boolean isFirstRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guider);

		app = (DemoApplication) getApplication();
		
		app.setExit(false);
		// The flag defaults to true when the preference has never been written, which is what
		// marks the very first launch.
		SharedPreferences preferences = getSharedPreferences("IsFirstRun", MODE_PRIVATE);
		isFirstRun = preferences.getBoolean("IsFirstRun", true);

		if (isFirstRun) {
			// The flag is cleared before the guide is shown, so leaving the guide part way still
			// counts as having seen it; commit writes synchronously.
			preferences.edit().putBoolean("IsFirstRun", false).commit();
			init();
		} else {
			// 跳转到登录页面
			startActivity(new Intent(this, LoginActivity1.class));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setExit(false);
	}

	private void init() {
		ViewUtils.inject(this);
		initPager();

		btn_guider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With four pages, index 0 to 2 advance the pager; at index 3, the last page, the
				// button opens login and closes the guide.
				if (index < views.size() - 1) {
					index++;
					// setCurrentItem also fires onPageSelected, which sets index again and updates
					// the button text and dots.
					pager.setCurrentItem(index);
				} else {
					GuiderActivity.this.startActivity(new Intent(GuiderActivity.this, LoginActivity1.class));
					GuiderActivity.this.finish();
				}

			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void initPager() {
		views = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		
		View view1,view2,view3,view4;
		
		// lanType 1 uses guider1 to guider4; otherwise a device country of "tw" picks the
		// t-suffixed layouts and any other country the c-suffixed ones.
		if(XNGlobal.lanType==1){
			view1 = layoutInflater.inflate(R.layout.guider1, null);
			view2 = layoutInflater.inflate(R.layout.guider2, null);
			view3 = layoutInflater.inflate(R.layout.guider3, null);
			view4 = layoutInflater.inflate(R.layout.guider4, null);
			
		}else{
			Locale l = Locale.getDefault();
			String countryname = l.getCountry().toLowerCase();
			if("tw".equals(countryname))//繁体
			{
				view1 = layoutInflater.inflate(R.layout.guider1t, null);
				view2 = layoutInflater.inflate(R.layout.guider2t, null);
				view3 = layoutInflater.inflate(R.layout.guider3t, null);
				view4 = layoutInflater.inflate(R.layout.guider4t, null);
			}
			else
			{
				view1 = layoutInflater.inflate(R.layout.guider1c, null);
				view2 = layoutInflater.inflate(R.layout.guider2c, null);
				view3 = layoutInflater.inflate(R.layout.guider3c, null);
				view4 = layoutInflater.inflate(R.layout.guider4c, null);
				
			}
		}

		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);

		// The dots are built from views, so this must run after all four pages are added.
		initIndiictor();

		GuiderAdapter adapter = new GuiderAdapter(views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(onPageChangeListener);

	}

	/***
	 * 添加指示器
	 */
	private void initIndiictor() {
		// Sizes are in pixels, and one params object is shared by every dot.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.rightMargin = 15;
		indicatorContainer.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			ImageView img = new ImageView(this);
			// The first dot starts selected because the pager opens on page 0.
			if (i == 0) {
				img.setImageResource(R.drawable.guider_s);
			} else {
				img.setImageResource(R.drawable.guider_n);
			}
			img.setLayoutParams(params);
			indicatorContainer.addView(img);
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			index = position;

			if (index == views.size() - 1) {
				btn_guider.setText(getResources().getString(R.string.in));
			} else {
				btn_guider.setText(getResources().getString(R.string.next_guider));
			}

			for (int i = 0; i < views.size(); i++) {
				// Child i of the container is taken as the dot for page i, matching the
				// one-dot-per-page order built by initIndiictor.
				ImageView img = (ImageView) indicatorContainer.getChildAt(i);
				if (position == i) {
					img.setImageResource(R.drawable.guider_s);
				} else {
					img.setImageResource(R.drawable.guider_n);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	void onBack() {

	}

	@Override
	void onCarNumClick() {

	}
}
