/*
 * Checks that WebUtils.getCarList turns a successful device-list reply with one row into a single
 * Car carrying that row's values. It also checks that dropping one field from the row makes the
 * call return null.
 */
package com.lormerel.zhongxin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lormerel.zhongxin.entity.Car;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device-list reply turned into the cars the app selects from. */
@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {
	/**
	 * Holds every field the tests need. The second test removes the offline entry together with
	 * its trailing comma, which leaves the JSON well formed.
	 */
	private static final String ROW = "{'fullName':'粤B12345','platenumber':'B12345','macid':'861234',"
			+ "'blockdate':'2030/01/01 00:00:00','offline':'0','speed':36.5,'objectid':'77',"
			+ "'server_time':1700000000000,'defenceStatus':'1'}";

	@Test
	public void deviceListBecomesCars() {
		List<Car> cars = WebUtils.getCarList("{'success':true,'rows':[" + ROW + "]}");
		assertEquals(1, cars.size());
		Car car = cars.get(0);
		assertEquals("粤B12345", car.getFullName());
		assertEquals("B12345", car.getPlatenumber());
		assertEquals("861234", car.getMacid());
		assertEquals("2030/01/01 00:00:00", car.getBlockdate());
		assertEquals("0", car.getOffline());
		assertEquals("1", car.getDefenceStatus());
		assertEquals(36.5, car.getSpeed(), 0);
		assertEquals(0.0, car.getOilPrice(), 0);
		assertEquals("77", car.getObjectid());
		// The reply's server_time lands in system_time.
		assertEquals(1700000000000L, car.getSystem_time());
	}

	@Test
	public void rowWithAMissingFieldGivesNull() {
		assertNull(WebUtils.getCarList("{'success':true,'rows':[" + ROW.replace("'offline':'0',", "") + "]}"));
	}
}
