/*
 * Drives MainActivity's draggable home grid and MoreActivity's grid by sending touch events at
 * cell centres, then reads each cell's button label to check the order. Each test logs in first
 * through the platform rule. home() builds the activity and waits until the data it needs has
 * arrived before any touch is sent. Order is compared as List.toString text. A test checks that
 * the order is saved either by building a fresh activity or by pausing and resuming the same one.
 * Some tests seed MainMenuDao directly, before any screen is built, so that entries already sit in
 * More.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.db.dao.MainMenuDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home menu grid (tap, long-press drag, remove to More) and the More screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {
	/**
	 * The six home labels after a fresh login, in the List.toString form that labels() returns.
	 * The same text is expected again once an entry comes back from More.
	 */
	private static final String FIRST_RUN = "[车辆位置, 设防控制, 历史轨迹, 报警中心, 周边信息, 退出登录]";

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		// Every screen here needs a logged-in session and a current car, so the login runs before
		// each test.
		AppRun.login("demo", "123456");
	}

	private static ActivityController<MainActivity> home() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity act = controller.get();
		// Blocks until tv_car_num shows the expected value, which means the platform's answer has
		// been handled. Touches sent before that could hit an empty or stale grid.
		AppRun.waitFor(() -> "小白".equals(((TextView) act.findViewById(R.id.tv_car_num)).getText().toString()));
		return controller;
	}

	private static ViewGroup grid(Activity act, int id) {
		return (ViewGroup) act.findViewById(id);
	}

	/**
	 * Reads the btn_gridview_item text of every child in on-screen order, giving text such as "[a,
	 * b]".
	 */
	private static String labels(ViewGroup grid) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
			labels.add(((Button) grid.getChildAt(i).findViewById(R.id.btn_gridview_item)).getText().toString());
		return labels.toString();
	}

	private static void touch(ViewGroup grid, int action, int cell) {
		View c = grid.getChildAt(cell);
		// Aims at the cell's centre in the grid's own coordinates, e.g. a cell at left 300 and
		// width 100 with scrollX 0 gives x = 350. Subtracting scrollX keeps the point on that cell
		// when the grid is scrolled sideways.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, c.getLeft() + c.getWidth() / 2f - grid.getScrollX(),
				c.getTop() + c.getHeight() / 2f, 0);
		grid.dispatchTouchEvent(e);
		// The event comes from the MotionEvent pool, so it is handed back once dispatched.
		e.recycle();
	}

	private static void tap(ViewGroup grid, int cell) {
		touch(grid, MotionEvent.ACTION_DOWN, cell);
		touch(grid, MotionEvent.ACTION_UP, cell);
	}

	private static void longPress(ViewGroup grid, int cell) {
		// A DOWN with no UP; moving the main looper clock on by a second lets the pending
		// long-press fire. The caller then sends MOVE and UP, or clicks the remove badge.
		touch(grid, MotionEvent.ACTION_DOWN, cell);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private static String started(Activity act) {
		// Takes the next started intent from the shadow's queue. If nothing was started, the
		// chained call fails with a NullPointerException instead of a clean assertion.
		return shadowOf(act).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void cellOpensItsScreen() throws Exception {
		MainActivity act = home().get();
		ViewGroup grid = grid(act, R.id.draggable_grid_view_pager);
		assertEquals(FIRST_RUN, labels(grid));
		// Tapping the first cell must start that entry's screen.
		tap(grid, 0);
		assertEquals("com.lormerel.zhongxin.ui.CarLocation", started(act));
	}

	@Test
	public void dragReordersAndTheOrderIsKept() throws Exception {
		MainActivity act = home().get();
		ViewGroup grid = grid(act, R.id.draggable_grid_view_pager);
		// Dragging cell 0 onto cell 2 puts the dragged entry at index 2 and shifts the two entries
		// before it left by one.
		longPress(grid, 0);
		touch(grid, MotionEvent.ACTION_MOVE, 2);
		touch(grid, MotionEvent.ACTION_UP, 2);
		String moved = "[设防控制, 历史轨迹, 车辆位置, 报警中心, 周边信息, 退出登录]";
		assertEquals(moved, labels(grid));
		// A second MainActivity loads the order from storage, which proves the drag was saved and
		// not just drawn.
		assertEquals(moved, labels(grid(home().get(), R.id.draggable_grid_view_pager)));
	}

	@Test
	public void removedCellShowsInMoreAndComesBack() throws Exception {
		ActivityController<MainActivity> controller = home();
		MainActivity act = controller.get();
		ViewGroup grid = grid(act, R.id.draggable_grid_view_pager);
		// The long-press makes the remove badge of cell 4 visible. Clicking it removes that entry,
		// and the grid gets a last cell that opens More.
		longPress(grid, 4);
		View badge = grid.getChildAt(4).findViewById(R.id.grid_item_remove);
		assertEquals(View.VISIBLE, badge.getVisibility());
		badge.performClick();
		assertEquals("[车辆位置, 设防控制, 历史轨迹, 报警中心, 退出登录, 更多]", labels(grid));
		// Index 5 is now that appended last cell.
		tap(grid, 5);
		assertEquals("com.lormerel.zhongxin.ui.MoreActivity", started(act));

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Idling the main looper lets MoreActivity finish filling its grid before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup moreGrid = grid(more, R.id.gv_more);
		assertEquals("[周边信息]", labels(moreGrid));
		tap(moreGrid, 0);
		assertEquals("com.lormerel.zhongxin.ui.NearbyMsgAct", started(more));
		longPress(moreGrid, 0);
		moreGrid.getChildAt(0).findViewById(R.id.grid_item_remove).performClick();
		// Removing the only entry from More is expected to end that screen.
		assertTrue(more.isFinishing());

		// Pausing and resuming makes home read the menu again, so the returned entry shows at its
		// first-run place.
		controller.pause().resume();
		assertEquals(FIRST_RUN, labels(grid));
	}

	/** A reorder made in More is kept (MainMenuDao sorts the More entries by position). */
	@Test
	public void moreOrderIsKept() throws Exception {
		// These two DAO updates leave two entries in More, as the assertion below confirms.
		MainMenuDao.getMainMenuDao(RuntimeEnvironment.getApplication()).update(11, 1);
		MainMenuDao.getMainMenuDao(RuntimeEnvironment.getApplication()).update(13, 1);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup grid = grid(more, R.id.gv_more);
		assertEquals("[周边信息, 退出登录]", labels(grid));
		// Dragging the first More cell onto the second and reopening More shows that the swapped
		// order was stored.
		longPress(grid, 0);
		touch(grid, MotionEvent.ACTION_MOVE, 1);
		touch(grid, MotionEvent.ACTION_UP, 1);
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[退出登录, 周边信息]", labels(grid(more, R.id.gv_more)));
	}

	/** With entries in More, a cell dropped on the last (More) cell lands just before it. */
	@Test
	public void dropOnTheMoreCellKeepsMoreLast() throws Exception {
		// With one entry in More, the home grid ends in the More cell at index 5.
		MainMenuDao.getMainMenuDao(RuntimeEnvironment.getApplication()).update(11, 1);
		MainActivity act = home().get();
		ViewGroup grid = grid(act, R.id.draggable_grid_view_pager);
		// Drops cell 1 on the More cell. The entry must land at index 4, so More stays last.
		longPress(grid, 1);
		touch(grid, MotionEvent.ACTION_MOVE, 5);
		touch(grid, MotionEvent.ACTION_UP, 5);
		assertEquals("[车辆位置, 历史轨迹, 报警中心, 退出登录, 设防控制, 更多]", labels(grid));
	}
}
