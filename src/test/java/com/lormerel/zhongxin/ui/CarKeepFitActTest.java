/*
 * Drives CarKeepFitAct under Robolectric after a demo login, building its intent from the returned
 * Car. Gauge readings are taken from OilView's fields by reflection, and the condition rows are
 * rendered through the expandable adapter into one label=value string for a single regex check.
 * The first test then moves the car on the platform data and advances the main looper 20 seconds
 * to see the speed gauge follow. The other tests make the water temperature non-numeric to get the
 * failure toast, and switch the global current car before a pause-to-resume cycle to see the fuel
 * gauge reload.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.OilView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Car condition: the dashboard and the data rows of car 358899051000001, polled. */
@RunWith(RobolectricTestRunner.class)
public class CarKeepFitActTest {
	/**
	 * Set by setUp before each test; its macid keys both the intent and the platform-data changes
	 * the tests make.
	 */
	private Car car;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		car = AppRun.login("demo", "123456");
	}

	/**
	 * The gauges are read by field name through Robolectric's reflection helper, so a renamed
	 * field in OilView fails here at runtime, not at compile time.
	 */
	private static int gauge(OilView view, String name) {
		return ReflectionHelpers.getField(view, name);
	}

	/** As MainActivity's btn_car_keepfit starts it. */
	private ActivityController<CarKeepFitAct> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarKeepFitAct.class).putExtra("macid", car.getMacid())
				.putExtra("curCar", car).putExtra("id", car.getFullName()).putExtra("flag", "btn_car_keepfit");
		// setup() runs create, start, resume and visible, so the screen's first load has been
		// started by the time open returns.
		return Robolectric.buildActivity(CarKeepFitAct.class, intent).setup();
	}

	@Test
	public void showsGaugesAndElevenRowsThenPolls() throws Exception {
		CarKeepFitAct act = open().get();
		ExpandableListView list = act.findViewById(R.id.expendLv_car_keep_fit_act);
		// The test waits for the adapter to appear before reading any gauge, treating it as the
		// sign that the first load has finished.
		AppRun.waitFor(() -> list.getExpandableListAdapter() != null);
		OilView oil = act.findViewById(R.id.oilView);
		// 42, 90 and 62 are speed, water temperature and fuel; 90 and 62 reappear in the rows
		// below as coolant temperature and remaining fuel.
		assertEquals(42, gauge(oil, "speed"));
		assertEquals(90, gauge(oil, "water"));
		assertEquals(62, gauge(oil, "oil"));

		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertTrue(list.isGroupExpanded(0));
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			// Rows are built straight from the adapter with no convertView, so every child is read
			// even if it is not laid out on screen.
			View row = adapter.getChildView(0, i, false, null, list);
			rows.append(((TextView) row.findViewById(R.id.tv_child)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.tv_child_content)).getText()).append(';');
		}
		assertEquals(11, adapter.getChildrenCount(0));
		// The two timestamps use different formats (slashes without seconds, dashes with seconds)
		// and are matched by shape only; the other nine values are fixed and must come in this
		// order. The joined rows are also the failure message, so a mismatch shows them all.
		assertTrue(rows.toString(), rows.toString().matches("数据时间=\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d;"
				+ "故障码时间=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;健康值=80;瞬时油耗\\(升/百公里\\)=7.6;"
				+ "剩余油量\\(%\\)=62;发动机负荷\\(%\\)=35;发动机转速\\(转/分\\)=2100;冷却液温度\\(℃\\)=90;电瓶电压\\(伏\\)=14.1;"
				+ "节气门位置\\(%\\)=22;总里程\\(公里\\)=23450;"));

		// the poll starts 20 s after the resume, without a dialog
		AppRun.platform.getData().setPosition(car.getMacid(), 22.5470, 114.0660, 61.8);
		// Advancing exactly 20 s fires the delayed poll; the 61.8 km/h set above has to read 62 on
		// the int gauge.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		AppRun.waitFor(() -> gauge(oil, "speed") == 62);
	}

	@Test
	public void aWaterTemperatureThatIsNoNumberShowsTheFailureToast() throws Exception {
		// Replacing waterTemp in the car's obd object before the screen opens makes the first load
		// fail, which shows as the loading-failed string in a toast.
		AppRun.platform.getData().device(car.getMacid()).getAsJsonObject("obd").addProperty("waterTemp", "--");
		CarKeepFitAct act = open().get();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(act.getString(R.string.loading_Data_shi_ban), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCarPickedOnTheCarNumberScreenIsShownAtOnce() throws Exception {
		ActivityController<CarKeepFitAct> controller = open();
		OilView oil = controller.get().findViewById(R.id.oilView);
		// Waiting for the first car's fuel, 62, first means the later 18 can only come from the
		// other car.
		AppRun.waitFor(() -> gauge(oil, "oil") == 62);
		XNGlobal.getXNGlobal().setCar(GlobalData.cars.get(1)); // as SelectCarActivity leaves it
		// Only lifecycle calls are made, and the intent still names the first car, so the change
		// to 18 has to come from the screen reading XNGlobal on its way back to resumed.
		controller.pause().stop().restart().start().resume();
		AppRun.waitFor(() -> gauge(oil, "oil") == 18);
	}
}
