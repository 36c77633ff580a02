package com.lormerel.zhongxin.utils;

import android.view.View;

import com.example.showcar.R;
import com.lormerel.zhongxin.adapter.NumericWheelAdapter;
import com.lormerel.zhongxin.adapter.WheelAdapter;
import com.lormerel.zhongxin.view.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日期时间选择器 on the wheels year, month, day, hour and min of the timepicker /
 * time_dialog_route / dialog_select_year layouts. The day wheel follows the month and leap years.
 * Callers hide the hour and minute wheels by hiding their container time; getTime() still gives
 * the whole "y-M-d H:m".
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	private View view;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	/** Screen height in pixels, set by the caller before initDateTimePicker; sizes the text. */
	public int screenheight;
	private boolean hasSelectTime;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/** month is 0-based as in Calendar; the time wheels start at 0:00. */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** month is 0-based as in Calendar. */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = initWheel(R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR), false, "年", year - START_YEAR);
		wv_month = initWheel(R.id.month, new NumericWheelAdapter(1, 12), true, "月", month);
		wv_day = initWheel(R.id.day, new NumericWheelAdapter(1, daysOf(year, month)), true, "日", day - 1);
		wv_hours = initWheel(R.id.hour, new NumericWheelAdapter(0, 23), true, "时", h);
		wv_mins = initWheel(R.id.min, new NumericWheelAdapter(0, 59, "%02d"), true, "分", m);
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
				if (wv_day.getCurrentItem() >= days) {
					wv_day.setCurrentItem(days - 1);
				}
			}
		};
		wv_year.addChangingListener(dayUpdater);
		wv_month.addChangingListener(dayUpdater);
	}

	private WheelView initWheel(int id, WheelAdapter adapter, boolean cyclic, String label, int item) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		wheel.setCurrentItem(item);
		// five wheels take a smaller text than the date alone
		int textSize = screenheight / 100 * (hasSelectTime ? 3 : 4);
		if (textSize > 0) {
			wheel.setTextSize(textSize);
		}
		return wheel;
	}

	private static int daysOf(int year, int month) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** "y-M-d H:m", month and day 1-based, no zero padding, e.g. "2016-2-29 8:5". */
	public String getTime() {
		return (wv_year.getCurrentItem() + START_YEAR) + "-" + (wv_month.getCurrentItem() + 1) + "-"
				+ (wv_day.getCurrentItem() + 1) + " " + wv_hours.getCurrentItem() + ":" + wv_mins.getCurrentItem();
	}
}
