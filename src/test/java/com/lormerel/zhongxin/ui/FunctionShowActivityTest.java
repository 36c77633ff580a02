/*
 * Checks the alarm-type switches against CurLocDao, the local store of alarm types. The first test
 * toggles the second row of FunctionShowActivity off and on, checking isEnable in the database
 * after each click, that rebinding the row keeps the stored state, and that the enabled list
 * shrinks by one. The second test opens FunctionSettingActivity, checks that a group row shows no
 * toggle, and taps it to confirm the next intent carries the row position and the logged-in car.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.Car;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alarm type switches: FunctionShowActivity's toggles, FunctionSettingActivity's groups. */
@RunWith(RobolectricTestRunner.class)
public class FunctionShowActivityTest {
	/**
	 * Set by the login in setUp; the second test compares its macid with the car the intent
	 * carries.
	 */
	private Car car;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		car = AppRun.login("demo", "123456");
	}

	@Test
	public void switchTurnsATypeOffAndOnInTheDatabase() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionShowActivity.class).putExtra("curCar", car);
		FunctionShowActivity act = Robolectric.buildActivity(FunctionShowActivity.class, intent).setup().get();
		ListView list = act.findViewById(R.id.ListView_act_function_setting);
		// Rows are read with getChildAt, which only sees laid-out children, so a short settle
		// comes first.
		AppRun.settle(50);
		assertEquals(6, list.getCount());
		// Row 1 is overspeed, stored in the database under alarm type "6".
		View row = list.getChildAt(1);
		assertEquals("超速报警", ((TextView) row.findViewById(R.id.tv_item_function_lv)).getText().toString());
		ToggleButton toggle = row.findViewById(R.id.tb_item_function_lv);
		assertTrue(toggle.isChecked());

		CurLocDao dao = CurLocDao.getCurLocDao(act);
		toggle.performClick();
		assertFalse(toggle.isChecked());
		// isEnable holds the strings "0" and "1", not a boolean.
		assertEquals("0", dao.getAlarmType("6").isEnable);
		// a redraw rebinds the row with the stored state
		list.getAdapter().getView(1, row, list);
		assertFalse(toggle.isChecked());
		// the alarm centre and the tone settings now leave overspeed out
		assertEquals(5, dao.alarmTypesEnable().size());
		toggle.performClick();
		assertEquals("1", dao.getAlarmType("6").isEnable);
	}

	@Test
	public void settingGroupOpensTheSwitchListWithTheCar() throws Exception {
		FunctionSettingActivity act = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
		ExpandableListView groups = act.findViewById(R.id.explistView_function_act);
		AppRun.settle(50);
		assertEquals(6, groups.getCount());
		// Row 3 is vibration alarm; on this screen its toggle is hidden, and the row only opens
		// the switch list.
		View row = groups.getChildAt(3);
		assertEquals("震动报警", ((TextView) row.findViewById(R.id.tv_item_function_lv)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tb_item_function_lv).getVisibility());

		// Position and id are both 3, and the intent carries that position under the key
		// "positon".
		groups.performItemClick(row, 3, 3);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(FunctionShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("positon", -1));
		// The car travels in the intent as a Serializable and is compared here by macid.
		assertEquals(car.getMacid(), ((Car) next.getSerializableExtra("curCar")).getMacid());
	}
}
