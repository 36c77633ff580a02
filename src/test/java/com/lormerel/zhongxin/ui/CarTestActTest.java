/*
 * Drives CarTestAct with the demo car passed as the curCar extra. The first test checks the scan
 * list of the platform's fault codes. It then advances the main looper and real time together in
 * 100 ms steps until the completion label shows the done string, and checks the car's own faults
 * and its score. The second test hands the detail callback an empty obdList and expects a visible,
 * empty list.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Car test: scan of the platform's fault codes, then the car's faults and score. */
@RunWith(RobolectricTestRunner.class)
public class CarTestActTest {
	private Car car;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		car = AppRun.login("demo", "123456");
	}

	/**
	 * Renders row i through the adapter and joins code and description with a bar, e.g.
	 * "P0301|1缸检测到失火".
	 */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tv_car_device_name)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.tv_device_obs)).getText();
	}

	@Test
	public void scansThenShowsTheFinalListAndScore() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarTestAct.class).putExtra("curCar", car);
		CarTestAct act = Robolectric.buildActivity(CarTestAct.class, intent).setup().get();
		ListView list = act.findViewById(R.id.listView_car_test);
		TextView progress = act.findViewById(R.id.tv_progress), done = act.findViewById(R.id.tv_test_is_completed);
		AppRun.waitFor(() -> list.getAdapter() != null);
		// The scan list holds 8 codes before the car's own results replace it with 3.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("P0171|燃油系统过稀（第1排）", row(list, 0));

		// the scan steps every 100 ms while the progress thread counts in real time
		for (int i = 0; i < 40 && !done.getText().toString().equals(act.getString(R.string.car_jiancewancheng)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// Visibility of the final list and the score 80分 are waited for together before the rows
		// are read.
		AppRun.waitFor(() -> list.getVisibility() == View.VISIBLE && progress.getText().toString().equals("80分"));
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals("P0301|1缸检测到失火", row(list, 0));
		assertEquals("C0035|左前轮速传感器电路故障", row(list, 1));
	}

	@Test
	public void anEmptyDetailListShowsAnEmptyFinalList() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarTestAct.class).putExtra("curCar", car);
		CarTestAct act = Robolectric.buildActivity(CarTestAct.class, intent).setup().get();
		// The JSON goes straight into the screen's callback field on the test thread, so the list
		// is checked right after with no wait.
		act.callBack_getCarDetialCondition.onSuccess("{\"success\":true,\"obdList\":[]}");
		ListView list = act.findViewById(R.id.listView_car_test);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(0, list.getAdapter().getCount());
	}
}
