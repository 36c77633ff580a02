/*
 * Runs a four-page swipe guide whose page layouts depend on the language setting and the device
 * country. initPager inflates the pages, builds one dot per page, and then attaches the adapter
 * and the page listener. The listener keeps index, the button label and the dots in step with the
 * visible page. A button click advances index and the pager, which in turn fires the listener; on
 * the last page the click closes the screen instead. Both paths write index, so it tracks the page
 * whether the user swipes or taps.
 */
package com.lormerel.zhongxin.ui;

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

/**
 * 操作指南：与 GuiderActivity 相同的引导页，从关于页打开；最后一页的按钮关闭本页。
 */
public class OperateGuiderActivity extends BaseActivity {

	@ViewInject(R.id.guider_pager)
	private ViewPager pager;

	@ViewInject(R.id.btn_guider)
	private Button btn_guider;

	@ViewInject(R.id.indicator)
	private LinearLayout indicatorContainer;

	private List<View> views;
	private int index;
	private DemoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_guider);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		init();
	}

	private void init() {
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(getResources().getString(R.string.operate_guider_str));
		initPager();

		btn_guider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 最后一页关闭操作指南，其余页翻到下一页
				if (index < views.size() - 1) {
					// index is raised before setCurrentItem; onPageSelected then assigns the same
					// value again, so the two stay equal.
					index++;
					pager.setCurrentItem(index);
				} else {
					onBack();
				}
			}
		});
	}

	/**
	 * 初始化ViewPager，页面的选择与 GuiderActivity 相同
	 */
	private void initPager() {
		views = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);

		View view1,view2,view3,view4;

		// lanType 1 picks the first layout set; any other value lets the device country choose
		// between the t and c sets.
		if(XNGlobal.lanType==1){
			view1 = layoutInflater.inflate(R.layout.guider1, null);
			view2 = layoutInflater.inflate(R.layout.guider2, null);
			view3 = layoutInflater.inflate(R.layout.guider3, null);
			view4 = layoutInflater.inflate(R.layout.guider4, null);
		}else{
			// The country code is lowercased before comparing, so its case does not affect the
			// choice.
			String countryname = Locale.getDefault().getCountry().toLowerCase();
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

		// The dots must exist before the listener is attached, because onPageSelected fetches each
		// dot by index and casts it to ImageView.
		initIndiictor();

		GuiderAdapter adapter = new GuiderAdapter(views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(onPageChangeListener);
	}

	/***
	 * 添加指示器
	 */
	private void initIndiictor() {
		// One 20 by 20 pixel LayoutParams with a 15 pixel right margin is shared by every dot.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.rightMargin = 15;
		// Clearing first means a repeat call cannot leave extra children, which would break the
		// match between child index and page index.
		indicatorContainer.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			ImageView img = new ImageView(this);
			// The first dot starts selected to match page 0, shown before any page change has been
			// reported.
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

			// With four pages, index 3 is the last; the label changes to the return text there,
			// matching the click handler, which closes on that page.
			if (index == views.size() - 1) {
				btn_guider.setText(getResources().getString(R.string.home_fanhui));
			} else {
				btn_guider.setText(getResources().getString(R.string.next_guider));
			}

			// views.size() equals the number of dots built in initIndiictor, so getChildAt never
			// goes past the last dot.
			for (int i = 0; i < views.size(); i++) {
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
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		app.FinishActivity(this);
	}

	@Override
	void onCarNumClick() {

	}
}
