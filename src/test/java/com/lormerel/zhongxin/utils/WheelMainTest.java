/*
 * Inflates the timepicker layout, feeds WheelMain a date and reads back the text of getTime, where
 * the month shows one above the value given. It also checks that the day wheel follows the year
 * for February.
 */
package com.lormerel.zhongxin.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.LayoutInflater;
import android.view.View;

import com.example.showcar.R;
import com.lormerel.zhongxin.view.WheelView;

/** The date/time picker on the timepicker layout, as the date and trip screens use it. */
@RunWith(RobolectricTestRunner.class)
public class WheelMainTest {

	private View inflatePicker() {
		return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.timepicker, null);
	}

	@Test
	public void getTimeHasTheTimePartWithTheTimeColumnHiddenOrShown() {
		View hidden = inflatePicker();
		hidden.findViewById(R.id.time).setVisibility(View.GONE);
		WheelMain dateOnly = new WheelMain(hidden, true);
		// Month 11 prints as 12, and with the time column gone the hour and minute print as 0:0,
		// unpadded.
		dateOnly.initDateTimePicker(2015, 11, 31);
		assertEquals("2015-12-31 0:0", dateOnly.getTime());

		WheelMain dateTime = new WheelMain(inflatePicker(), true);
		dateTime.initDateTimePicker(2016, 6, 4, 8, 5);
		assertEquals("2016-7-4 8:5", dateTime.getTime());
	}

	@Test
	public void februaryHas29DaysInALeapYearAnd28Otherwise() {
		View view = inflatePicker();
		WheelMain wheelMain = new WheelMain(view, true);
		wheelMain.initDateTimePicker(2016, 1, 29, 0, 0);
		WheelView day = (WheelView) view.findViewById(R.id.day);
		assertEquals(29, day.getAdapter().getItemsCount());

		WheelView year = (WheelView) view.findViewById(R.id.year);
		// Stepping the year wheel back one item moves 2016 to 2015, which shrinks the day wheel to
		// 28 items and pulls day 29 down to 28.
		year.setCurrentItem(year.getCurrentItem() - 1);
		assertEquals(28, day.getAdapter().getItemsCount());
		assertEquals("2015-2-28 0:0", wheelMain.getTime());
	}
}
