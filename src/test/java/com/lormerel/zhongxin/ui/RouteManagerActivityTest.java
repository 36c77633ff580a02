/*
 * Drives the trip screen after logging in as the demo account, waiting on background loads with
 * AppRun.waitFor. The main test steps a day back and then forward with the date buttons, checking
 * the label, the trip count and the totals each time. It then follows a tapped trip into
 * HistoryTraceAct to check the time range that screen requests. The other tests cover a refused
 * oil price and a car switched while the screen is stopped.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Trip management, day by day, against the stand-in platform (car 小白). */
@RunWith(RobolectricTestRunner.class)
public class RouteManagerActivityTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	@Test
	public void showsTheDaysTotalsAndTripsMovesByDayAndReplaysATappedTrip() throws Exception {
		RouteManagerActivity act = Robolectric.buildActivity(RouteManagerActivity.class).setup().get();
		TextView date = act.findViewById(R.id.tv_time_route);
		TextView total = act.findViewById(R.id.tv_total_route);
		TextView time = act.findViewById(R.id.tv_total_time);
		TextView money = act.findViewById(R.id.tv_total_moneny);
		ListView list = act.findViewById(R.id.listView_route1); // the pager starts at page 200, 200 % 4 = 0
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Calendar.add crosses month and year ends, so on 1 January yesterday is 31 December of
		// the year before.
		String today = day.format(c.getTime());
		c.add(Calendar.DAY_OF_YEAR, -1);
		String yesterday = day.format(c.getTime());

		// today: the one trip of the car's track (22 to 1 minutes ago), priced at its stored oil price
		assertEquals(today, date.getText().toString());
		// The money label matching digits, a point and two digits, such as 12.34, shows the totals
		// are filled in and not just the list.
		AppRun.waitFor(() -> list.getAdapter() != null && money.getText().toString().matches("\\d+\\.\\d\\d"));
		assertEquals(1, list.getAdapter().getCount());
		// 21 is 22 minus 1.
		assertEquals("21分钟", time.getText().toString());

		// The label changes at once but the trips arrive later, so the count is waited for before
		// the totals are read.
		act.findViewById(R.id.btn_sub_date).performClick();
		assertEquals(yesterday, date.getText().toString());
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("37.8Km", total.getText().toString());
		// 82 minutes in all; the trip tapped below, 08:05 to 08:42, is 37 of them.
		assertEquals("1小时22分钟", time.getText().toString());

		list.getAdapter().getView(0, null, list).performClick();
		Intent trace = shadowOf(act).getNextStartedActivity();
		assertEquals(HistoryTraceAct.class.getName(), trace.getComponent().getClassName());
		assertEquals(yesterday, trace.getStringExtra("date"));
		assertEquals("08:05-08:42", trace.getStringExtra("time"));
		Robolectric.buildActivity(HistoryTraceAct.class, trace).setup();
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Epoch milliseconds of the trip's start and end minutes in the default time zone, which
		// the trace request must carry.
		String range = "&from=" + minute.parse(yesterday + " 08:05").getTime() + "&to="
				+ minute.parse(yesterday + " 08:42").getTime();
		AppRun.waitFor(() -> HistoryTraceActTest.lastRequest("getHistoryMByMUtcNew").contains(range));

		act.findViewById(R.id.btn_add_date).performClick();
		assertEquals(today, date.getText().toString());
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
		// The count is taken before the second forward click, so an equal count after it shows no
		// load was sent when the date could not move.
		int asked = AppRun.platform.requests.size();
		act.findViewById(R.id.btn_add_date).performClick(); // not past today
		assertEquals(today, date.getText().toString());
		assertEquals(asked, AppRun.platform.requests.size());
	}

	@Test
	public void anOilPriceThatIsNoNumberIsRefused() throws Exception {
		RouteManagerActivity act = Robolectric.buildActivity(RouteManagerActivity.class).setup().get();
		// A lone point must not pass as a price; idling the main looper lets the posted toast show
		// before it is read.
		act.findViewById(R.id.view_set_oil).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_oil_price)).setText(".");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(R.string.home_peizhishibai), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCarPickedOnTheCarNumberScreenGetsTheShownDaysTrips() throws Exception {
		ActivityController<RouteManagerActivity> controller = Robolectric.buildActivity(RouteManagerActivity.class).setup();
		String other = GlobalData.cars.get(1).getMacid();
		// The car is made current while the screen is in the background, so the restart through
		// resume must request this car's trips.
		XNGlobal.getXNGlobal().setCar(GlobalData.cars.get(1)); // as SelectCarActivity leaves it
		controller.pause().stop().restart().start().resume();
		AppRun.waitFor(() -> HistoryTraceActTest.lastRequest("getStrokeV3&macid=" + other) != null);
	}
}
