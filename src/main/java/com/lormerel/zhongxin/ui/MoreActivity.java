/*
 * Shows the menu items of MainMoreGridViewAdapter in a draggable, paged grid of four rows and
 * wires its gestures. A long press vibrates and turns on the adapter's delete mode for that item,
 * and the next touch-down turns it off. Dragging reorders the adapter's items, and a plain tap
 * opens the item's screen only while delete mode is off. When the adapter signals finish, the
 * activity closes itself through onBack.
 */
package com.lormerel.zhongxin.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.example.showcar.R;
import com.lormerel.zhongxin.adapter.MainMoreGridViewAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.MainMenu;
import com.lormerel.zhongxin.enums.MainMenuEnum;
import com.lormerel.zhongxin.view.DraggableGridViewPager;

/**
 * 更多界面
 * 
 */
public class MoreActivity extends BaseActivity {

	private DraggableGridViewPager gridView;
	private MainMoreGridViewAdapter gridViewAdapter;
	private DemoApplication application;
	private Vibrator mVibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_more);
		application = (DemoApplication) getApplication();
		application.addActivity(this);
		initView();
	}

	private void initView() {
		setBtnBack();
		setTitle(getString(R.string.more));
		gridView = (DraggableGridViewPager) findViewById(R.id.gv_more);
		gridViewAdapter = new MainMoreGridViewAdapter(this,1);
		gridView.setAdapter(gridViewAdapter);

		gridViewPager();
	}

	@Override
	void onBack() {
		application.FinishActivity(this);
	}

	@Override
	void onCarNumClick() {

	}

	/**
	 * 配置GridViewPager
	 */
	private void gridViewPager() {
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		gridView.setRowCount(4);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A 50 ms buzz confirms the long press. Returning true consumes the press, so no
				// item click follows it.
				mVibrator.vibrate(50);
				gridViewAdapter.setIsShowDelete(true, position);
				return true;
			}
		});

		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch-down on the grid leaves delete mode. Returning false still lets the
				// grid handle the same event for drags, clicks and long presses.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (gridViewAdapter.getIsShowDelete()) {
						gridViewAdapter.setIsShowDelete(false, -1);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});

		gridView.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {

			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// The item is read at oldIndex and passed with newIndex to the adapter, so the
				// adapter's order follows the drag.
				MainMenu item = gridViewAdapter.getItem(oldIndex);
				gridViewAdapter.updateIndex(item, newIndex);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While delete mode is on, taps do not navigate.
				if (!gridViewAdapter.getIsShowDelete()) {
					MainMenu item = gridViewAdapter.getItem(position);
					MainMenuEnum.gotoUi(MoreActivity.this, item);
				}

			}
		});
		
		gridViewAdapter.finish(new MainMoreGridViewAdapter.Finish() {
			
			@Override
			public void finish() {
				onBack();
			}
		});
	}
}
