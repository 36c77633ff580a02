/*
 * Controls OneKeyTest through the platform's per-device online and ignition flags in PlatformData.
 * The main looper clock is moved forward so the screen's periodic state poll runs and its staged
 * test run advances. A full run shows the four fault groups one by one, then a score, a header
 * colour and the re-test button. groups() flattens the group rows into one line for comparison.
 * Native graphics mode lets the header's drawable report its real colour and lets a screenshot be
 * taken.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.ConfigData;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.PlatformData;

/** One-key test against the stand-in platform: car 358899051000001 has faults P0301 and C0035. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneKeyTestTest {
	private Car car;
	/**
	 * Per-device flags that the tests flip while the screen is open, to change what the next poll
	 * reports.
	 */
	private PlatformData data;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		car = AppRun.login("demo", "123456");
		data = AppRun.platform.getData();
		// what MainActivity sets on the home screen (the device-state poll reads outTime)
		XNGlobal.getXNGlobal().configData = new ConfigData("success", "10", "", "25", "5");
	}

	private static String text(OneKeyTest act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The status word of each fault group (ObsAdapter's group rows). */
	private static String groups(ExpandableListView list) {
		// Each row gives "name:status", plus the fault count in brackets when that view is
		// visible. Rows are joined by spaces and the trailing one is trimmed.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// A null convertView and isExpanded false give a freshly inflated, collapsed row.
			View row = adapter.getGroupView(i, false, null, list);
			s.append(((TextView) row.findViewById(R.id.tv_obs_classfy)).getText()).append(':')
					.append(((TextView) row.findViewById(R.id.tv_obs)).getText());
			if (row.findViewById(R.id.tv_obs_nums).getVisibility() == View.VISIBLE)
				s.append(((TextView) row.findViewById(R.id.tv_obs_nums)).getText());
			s.append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void refusesOfflineThenRunsToTheScoreAndBooksRepair() throws Exception {
		// The device goes offline before the screen opens, so the first state answer is a refusal.
		data.setOnline(car.getMacid(), false);
		OneKeyTest act = Robolectric.buildActivity(OneKeyTest.class).setup().get();
		// The history link becoming visible shows that the first state answer has been handled.
		AppRun.waitFor(() -> act.findViewById(R.id.tv_history_test).getVisibility() == View.VISIBLE);
		assertEquals(act.getString(R.string.device_offline_tip), text(act, R.id.tv_infor));
		assertEquals(View.VISIBLE, act.findViewById(R.id.tv_car_state).getVisibility());
		// While offline, the start button only opens the warning dialog and does not begin a run.
		act.findViewById(R.id.btn_detection).performClick();
		assertEquals(act.getString(R.string.text_warning_tip),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dection_tip)).getText().toString());

		// online with ignition on: the next poll (10 s) allows the test
		data.setOnline(car.getMacid(), true);
		data.setAcc(car.getMacid(), true);
		// Moving the clock 10 s forward lets the next poll see the device online with ignition on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppRun.waitFor(() -> text(act, R.id.tv_infor).equals(act.getString(R.string.device_is_ignition)));
		act.findViewById(R.id.btn_detection).performClick();
		ExpandableListView list = act.findViewById(R.id.expandListView);
		AppRun.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Right after the start, only the first group is being tested and the other three wait.
		assertEquals("发动机系统:正在检测… 变速箱系统:等待检测 制动系统:等待检测 车身系统:等待检测", groups(list));
		// Sixteen seconds of looper time carry the staged run through all four groups to the
		// score.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

		assertEquals("   健康值：80分", text(act, R.id.tv_testing_infor));
		// The header colour the screen sets for this score.
		assertEquals(0xffee7f2b, ((ColorDrawable) act.findViewById(R.id.top).getBackground()).getColor());
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_re_detection).getVisibility());
		assertEquals(act.getString(R.string.car_jiancewancheng), ((Button) act.findViewById(R.id.img_re_detection)).getText().toString());
		assertEquals("发动机系统:有故障(1) 变速箱系统:无故障 制动系统:有故障(1) 车身系统:无故障", groups(list));
		// The third group's first child holds that group's fault code.
		View child = list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
		assertEquals("C0035", ((TextView) child.findViewById(R.id.tv_obs_classfy_child)).getText().toString());
		AppRun.screenshot(act, "one_key_test");

		act.findViewById(R.id.tv_goto_wei_xiu).performClick();
		// Booking a repair starts OrderManagerAct and passes the car as a Serializable "curCar"
		// extra.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(OrderManagerAct.class.getName(), next.getComponent().getClassName());
		assertEquals(car.getMacid(), ((Car) next.getSerializableExtra("curCar")).getMacid());
	}

	@Test
	public void deviceDroppingStopsARunningTest() throws Exception {
		OneKeyTest act = Robolectric.buildActivity(OneKeyTest.class).setup().get();
		AppRun.waitFor(() -> text(act, R.id.tv_infor).equals(act.getString(R.string.device_is_ignition)));
		act.findViewById(R.id.btn_detection).performClick();
		AppRun.waitFor(() -> act.findViewById(R.id.expandListView).getVisibility() == View.VISIBLE);
		// The device drops while a run is going; the next poll must stop the run and show the stop
		// dialog.
		data.setOnline(car.getMacid(), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(act.getString(R.string.stop_test_tip),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dection_tip)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_detection).getVisibility());
		String stoppedAt = text(act, R.id.tv_progress);
		// The progress text stays the same for a further 5 s, which shows the run's timer really
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(stoppedAt, text(act, R.id.tv_progress));
	}

	@Test
	public void ignitionOffShowsTheHistoryWithAllGroupsAtOnce() throws Exception {
		// Online but with ignition off: the same tip as offline, but the car state view is hidden,
		// which tells the two cases apart.
		data.setAcc(car.getMacid(), false);
		OneKeyTest act = Robolectric.buildActivity(OneKeyTest.class).setup().get();
		AppRun.waitFor(() -> act.findViewById(R.id.tv_history_test).getVisibility() == View.VISIBLE);
		assertEquals(act.getString(R.string.device_offline_tip), text(act, R.id.tv_infor));
		assertEquals(View.GONE, act.findViewById(R.id.tv_car_state).getVisibility());

		// History shows every group at once with its score, with the start view shown and the
		// re-test view hidden.
		act.findViewById(R.id.tv_history_test).performClick();
		AppRun.waitFor(() -> text(act, R.id.tv_testing_infor).contains("80"));
		ExpandableListView list = act.findViewById(R.id.expandListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("发动机系统:有故障(1) 变速箱系统:无故障 制动系统:有故障(1) 车身系统:无故障", groups(list));
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_detection).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.view_re_detection).getVisibility());
		assertTrue(act.findViewById(R.id.tv_goto_wei_xiu).getVisibility() == View.VISIBLE);
	}

	@Test
	public void resultsWithoutAScoreStillFinishTheRun() throws Exception {
		OneKeyTest act = Robolectric.buildActivity(OneKeyTest.class).setup().get();
		// Feeds an empty result set straight into the screen's callback. The run must still reach
		// its finished state after 20 s, even without a score.
		act.callBack_getObsData.onSuccess("{\"data\":[],\"obdSys\":[]}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_re_detection).getVisibility());
		assertEquals(act.getString(R.string.car_jiancewancheng), ((Button) act.findViewById(R.id.img_re_detection)).getText().toString());
	}
}
