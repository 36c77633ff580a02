/*
 * Drives AlarmCenterAct's expandable list against the platform server's alarm data. There is one
 * group row per alarm type, with a count badge for each type. The overspeed group (type 6, row 1)
 * opens on a paged list of its alarms. platformCount reads the server's alarms directly, so each
 * deletion is checked on both sides. The three tests cover three cases: the normal flow, clearing
 * a type when the screen opened offline, and loading more after a clear that failed to reach the
 * server.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.google.gson.JsonElement;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.view.SlideExpandListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformData;
import standin.PlatformServer;

/** The alarm centre: counts per type, a type's list, load more, swipe to delete, clear a type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmCenterActTest {
	/**
	 * The logged-in car; its device id selects the alarms on the server.
	 */
	private Car car;
	/**
	 * Each test sets this to the screen's list before calling badge or rows.
	 */
	private SlideExpandListView groups;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		car = AppRun.login("demo", "123456");
	}

	/** The count badge of a group row (groups 5, 6, 8, 9, 10, 21), null when hidden. */
	private String badge(int group) {
		// The group number is the visible child index, from 0: index 0 is power cut (5) and index
		// 1 is overspeed (6), while index 2 is type 8 when nothing is open.
		View row = groups.getChildAt(group);
		if (row.findViewById(R.id.container_tip).getVisibility() != View.VISIBLE)
			return null;
		return ((TextView) row.findViewById(R.id.tv_alem_tip)).getText().toString();
	}

	/** The alarm rows of the open overspeed group (the child just under its group row). */
	private ListView rows() {
		// Index 2 is overspeed's child only while group 1 is open. Otherwise it is a group row,
		// where findViewById finds no list and the result is null.
		View child = groups.getChildAt(2);
		return child == null ? null : (ListView) child.findViewById(R.id.SwipeDismissListView_child_alerm_center);
	}

	/**
	 * Counts the alarms of one classify code on the server for this car's device, independent of
	 * what the screen shows.
	 */
	private int platformCount(String classify) {
		int n = 0;
		for (JsonElement a : AppRun.platform.getData().device(car.getMacid()).getAsJsonArray("alarms"))
			n += a.getAsJsonObject().get("classify").getAsString().equals(classify) ? 1 : 0;
		return n;
	}

	/**
	 * Sends down, two moves and up along one y, 20 ms apart. A rising x (20 to 300) swipes a row
	 * away, and a falling x (250 to 40) slides a row left to reveal its delete button.
	 */
	private static void swipe(View list, float y, float fromX, float toX) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, toX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void countsListLoadMoreSwipeDeleteAndClearAType() throws Exception {
		AlarmCenterAct act = Robolectric.buildActivity(AlarmCenterAct.class).setup().get();
		groups = act.findViewById(R.id.expandLv_act_aler_center);
		// Waits for all six group rows and for overspeed's count of 12 to arrive.
		AppRun.waitFor(() -> groups.getChildCount() == 6 && "12".equals(badge(1)));
		assertEquals("1", badge(0));
		assertNull(badge(2));

		// open overspeed: the first page of ten, newest first
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		AppRun.waitFor(() -> rows() != null && rows().getCount() == 10);
		// A row reads as date and time, two spaces, then the alarm label.
		assertTrue(rows().getAdapter().getItem(0).toString()
				.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}  超速报警一次"));
		View loadMore = groups.getChildAt(2).findViewById(R.id.load_more);
		// With 12 alarms and a page of ten, more are left to load.
		assertEquals(View.VISIBLE, loadMore.getVisibility());
		loadMore.performClick();
		AppRun.waitFor(() -> rows() != null && rows().getCount() == 12);
		// Both pages hold all 12 alarms, so the load-more row hides.
		assertEquals(View.GONE, groups.getChildAt(2).findViewById(R.id.load_more).getVisibility());
		AppRun.screenshot(act, "alarm_centre");

		// swipe the newest away
		View first = rows().getChildAt(0);
		// Aims at the vertical middle of the newest row.
		swipe(rows(), first.getTop() + first.getHeight() / 2f, 20, 300);
		AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows().getCount());
		// The server lost the same alarm, so it holds 11 as well.
		assertEquals(11, platformCount("6"));

		// slide the group row left and clear the whole type
		ShadowToast.reset();
		View groupRow = groups.getChildAt(1);
		swipe(groups, groupRow.getTop() + groupRow.getHeight() / 2f, 250, 40);
		View delete = groups.getChildAt(1).findViewById(R.id.btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Gives the refresh after the clear time to finish before the badge and empty view are
		// read.
		AppRun.settle(50);
		assertEquals(0, platformCount("6"));
		assertNull(badge(1));
		assertEquals(View.VISIBLE, groups.getChildAt(2).findViewById(R.id.view_alarm_Empty).getVisibility());
	}

	/** The phone was offline when the centre opened, so no counts came; clearing a type still works. */
	@Test
	public void clearATypeWithoutCounts() throws Exception {
		// Keeps the current network info so that it can be restored after the screen has opened
		// offline.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		AlarmCenterAct act = Robolectric.buildActivity(AlarmCenterAct.class).setup().get();
		groups = act.findViewById(R.id.expandLv_act_aler_center);
		// Offline, the counts never come, so only the six rows are awaited.
		AppRun.waitFor(() -> groups.getChildCount() == 6);
		// Goes back online before clearing, so the delete request can reach the server.
		net.setActiveNetworkInfo(online);
		View groupRow = groups.getChildAt(1);
		swipe(groups, groupRow.getTop() + groupRow.getHeight() / 2f, 250, 40);
		groups.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, platformCount("6"));
	}

	/** A clear that fails (platform out of reach) leaves the type empty; load more then neither crashes nor loads. */
	@Test
	public void loadMoreAfterAFailedClear() throws Exception {
		AlarmCenterAct act = Robolectric.buildActivity(AlarmCenterAct.class).setup().get();
		groups = act.findViewById(R.id.expandLv_act_aler_center);
		AppRun.waitFor(() -> groups.getChildCount() == 6 && "12".equals(badge(1)));
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		AppRun.waitFor(() -> rows() != null && rows().getCount() == 10);

		// Keeps the port and data so that the server can be restarted later with the same alarms.
		int port = AppRun.platform.getPort();
		PlatformData data = AppRun.platform.getData();
		AppRun.platform.stop();
		View groupRow = groups.getChildAt(1);
		swipe(groups, groupRow.getTop() + groupRow.getHeight() / 2f, 250, 40);
		groups.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		AppRun.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// The new server has the same port and data, so the load-more requests below reach it.
		AppRun.platform = PlatformServer.start(port, data);

		groups.getChildAt(2).findViewById(R.id.load_more).performClick();
		// The failed clear still emptied the list on screen, and loading more brings no rows back.
		AppRun.waitFor(() -> rows().getCount() == 0);
		groups.getChildAt(2).findViewById(R.id.load_more).performClick();
		// A second click leaves the label at "加载更多" rather than a loading state.
		assertEquals("加载更多", ((TextView) groups.getChildAt(2).findViewById(R.id.tv_load_more)).getText().toString());
		// The delete never reached the server, so all 12 overspeed alarms remain.
		assertEquals(12, platformCount("6"));
	}
}
