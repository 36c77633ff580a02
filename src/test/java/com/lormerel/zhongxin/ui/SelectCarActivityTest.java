/*
 * Checks the car picker. Tapping the car number on home opens it, and picking a row makes that car
 * current both in XNGlobal and in the stored macid. Home then shows that car after resuming. A
 * second test shows that the picker still lists the cars home loaded when the platform is stopped.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The car list from the platform; the chosen car becomes current for home too. */
@RunWith(RobolectricTestRunner.class)
public class SelectCarActivityTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until home shows the first car's name, so its car list has loaded before a test goes
	 * on.
	 */
	private static ActivityController<MainActivity> home() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.waitFor(() -> "小白".equals(text(controller.get(), R.id.tv_car_num)));
		return controller;
	}

	@Test
	public void chosenCarBecomesCurrent() throws Exception {
		ActivityController<MainActivity> controller = home();
		controller.get().findViewById(R.id.tv_car_num).performClick();
		assertEquals(SelectCarActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

		// Robolectric records the started intent but does not launch it, so the picker is built
		// here.
		SelectCarActivity select = Robolectric.buildActivity(SelectCarActivity.class).setup().get();
		ListView list = (ListView) select.findViewById(R.id.listView_select_car);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("车辆列表", text(select, R.id.tv_title_function));
		assertEquals("小白", text(select, R.id.tv_car_num));
		// populateItems lays out the row views so that getChildAt can reach the second row.
		shadowOf(list).populateItems();
		assertEquals("老黑", ((TextView) list.getChildAt(1).findViewById(R.id.tv_car_num_list)).getText().toString());
		shadowOf(list).performItemClick(1);
		assertTrue(select.isFinishing());
		assertEquals("358899051000002", XNGlobal.getMacId(select));
		assertEquals("老黑", XNGlobal.getXNGlobal().getCar().getFullName());

		// Pausing and resuming home is expected to redraw it for the new car; the test waits for
		// the state view to turn visible before reading the name.
		controller.pause().resume();
		AppRun.waitFor(() -> controller.get().findViewById(R.id.view_car_state).getVisibility() == View.VISIBLE);
		assertEquals("老黑", text(controller.get(), R.id.tv_car_num));
	}

	/** The list home fetched is cached under the user's name and shown when the platform cannot be reached. */
	@Test
	public void cachedListShowsWhenTheRequestFails() throws Exception {
		// Home must load first so that a cached list exists; the platform is then stopped so the
		// picker's own request fails.
		home();
		AppRun.stopPlatform();
		SelectCarActivity select = Robolectric.buildActivity(SelectCarActivity.class).setup().get();
		AppRun.waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, ((ListView) select.findViewById(R.id.listView_select_car)).getAdapter().getCount());
	}
}
