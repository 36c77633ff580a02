/*
 * Fills AddDeviceAct's three fields one by one, and clicks add before each field is filled. Each
 * click is refused with the toast for the first empty field: plate, then device number, then
 * password. The car list stays at one car until all three fields are set. The last click appends
 * the new car, leaves the current car as it was, and finishes the screen.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a device checks the three fields and puts the car in the list. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		// Login returns the account's car, which becomes the only entry of the list.
		Car car = AppRun.login("demo", "123456");
		// the car list as MainActivity leaves it
		GlobalData.cars = new ArrayList<Car>(Arrays.asList(car));
	}

	@Test
	public void refusesEmptyFieldsThenAddsTheCar() {
		AddDeviceAct act = Robolectric.buildActivity(AddDeviceAct.class).setup().get();
		EditText plate = (EditText) act.findViewById(R.id.et_car_num);
		EditText device = (EditText) act.findViewById(R.id.et_dev_num);
		EditText psw = (EditText) act.findViewById(R.id.et_psw);
		// The toasts are listed in the order in which the screen checks the fields.
		String[] toasts = { act.getString(R.string.reg_chepai), act.getString(R.string.up_dev_num), act.getString(R.string.up_psw) };
		EditText[] fields = { plate, device, psw };
		// The plate has spaces around it, to show that the stored name is trimmed.
		String[] values = { " 粤B66666 ", "358899051000009", "123456" };
		// On pass i, fields 0 to i-1 are filled and field i is empty. Pass 0 therefore gets
		// reg_chepai, pass 1 up_dev_num and pass 2 up_psw, and no pass adds a car.
		for (int i = 0; i < fields.length; i++) {
			act.findViewById(R.id.btn_add).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(1, GlobalData.cars.size());
			fields[i].setText(values[i]);
		}
		assertFalse(act.isFinishing());
		act.findViewById(R.id.btn_add).performClick();
		assertEquals(2, GlobalData.cars.size());
		Car added = GlobalData.cars.get(1);
		assertEquals("粤B66666", added.getFullName());
		assertEquals("358899051000009", added.getMacid());
		// Adding a car does not switch the current car away from the logged-in one.
		assertEquals("358899051000001", XNGlobal.getXNGlobal().getCar().getMacid());
		assertTrue(act.isFinishing());
	}
}
