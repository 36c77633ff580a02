/*
 * Tests the history trace screen. Each test logs in, builds HistoryTraceAct and keeps its BaiduMap
 * so overlays can be inspected. A range is chosen by a row of the time-range dialog (row 3 for the
 * last hour, row 4 for the custom start/end dialog). The track is checked as a Polyline, and
 * playback is driven by advancing the main looper in 200 ms steps while pausing, seeking and
 * changing speed. Requests logged by AppRun.platform are read back to check the times sent for a
 * range.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The history trace on the Baidu map, against the stand-in platform (car 小白's track of the last 22 minutes). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTraceActTest {
	private HistoryTraceAct act;
	private BaiduMap map;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
		act = Robolectric.buildActivity(HistoryTraceAct.class).setup().get();
		map = ((MapView) act.findViewById(R.id.bmapView_history_act)).getMap();
	}

	@Test
	public void lastHourIsDrawnAndPlayedWithPauseSeekAndSpeed() throws Exception {
		SeekBar play = act.findViewById(R.id.seekBar_play);
		SeekBar speed = act.findViewById(R.id.seekBar_control);
		TextView address = act.findViewById(R.id.tv_loaction_history);
		pickRange(3);
		// 12 fixes give 11 segments, and 11 × 10 = 110; waiting for this max shows the track has
		// arrived and been expanded.
		AppRun.waitFor(() -> play.getMax() == 110); // 12 fixes, 10 points a segment
		Polyline line = find(Polyline.class);
		assertEquals(12, line.getPoints().size());
		assertEquals(0xAAFF0000, line.getColor());
		ticks(10);
		// The address text fills asynchronously once playback moves, so it is polled rather than
		// read right after the ticks.
		AppRun.waitFor(() -> address.getText().toString().startsWith("位置：广东省深圳市"));
		AppRun.screenshot(act, "history_trace_playing");

		act.findViewById(R.id.btn_play).performClick();
		// Progress is recorded right after the pause click, so five more ticks must leave it
		// unchanged.
		int paused = play.getProgress();
		ticks(5);
		assertEquals(paused, play.getProgress());

		play.setProgress(50); // point 50 is the sixth fix; dragging while paused plays again
		shadowOf(Looper.getMainLooper()).idle();
		// With 10 points per segment, point 50 is 50 / 10 = 5 with remainder 0, that is fix index
		// 5, so the marker sits exactly on that fix with no interpolation.
		assertEquals(22.5402, find(Marker.class).getPosition().latitude, 1e-9);
		assertEquals(114.0130, find(Marker.class).getPosition().longitude, 1e-9);
		ticks(1);
		// One 200 ms tick after the seek is enough to show that playback resumed.
		assertTrue(play.getProgress() > 50);

		// Twelve clicks on add stop at 10 and twelve on sub stop at 0, so the speed bar is clamped
		// at both ends.
		click(R.id.tv_add, 12);
		assertEquals(10, speed.getProgress());
		click(R.id.tv_sub, 12);
		assertEquals(0, speed.getProgress());
		// Ten clicks restore speed 10; two ticks then finish the remaining points, which the end
		// toast and a full bar confirm.
		click(R.id.tv_add, 10);
		ticks(2);
		assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
		assertEquals(play.getMax(), play.getProgress());
		// the last played point: nine tenths along the last segment
		assertEquals(22.5452 + 0.9 * (22.5466 - 22.5452), find(Marker.class).getPosition().latitude, 1e-9);
		// Worked: 0.9 × (114.0652 − 114.0610) = 0.00378 gives longitude 114.06478, and the
		// latitude is 22.5452 + 0.9 × 0.0014 = 22.54646.
		assertEquals(114.0610 + 0.9 * (114.0652 - 114.0610), find(Marker.class).getPosition().longitude, 1e-9);
	}

	@Test
	public void customRangeNeedsStartAndEndAndFetchesThePickedRange() throws Exception {
		pickRange(4);
		// The custom range opens its own dialog, so the latest dialog is that one and not the
		// range list.
		Dialog custom = ShadowDialog.getLatestDialog();
		ListView rows = custom.findViewById(R.id.listView_select_time_histoty);
		// Confirming with nothing picked shows the start-time toast, and with only a start picked
		// the end-time toast, so start is checked before end.
		custom.findViewById(R.id.tv_pos_dialog).performClick();
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, -15);
		// Row 0 of the custom dialog holds the start time and row 1 the end time.
		pickOnWheels(rows, 0, start);
		custom.findViewById(R.id.tv_pos_dialog).performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MINUTE, -5);
		pickOnWheels(rows, 1, end);
		custom.findViewById(R.id.tv_pos_dialog).performClick();

		AppRun.waitFor(() -> find(Polyline.class) != null);
		assertEquals(5, find(Polyline.class).getPoints().size()); // fixes 14..6 minutes ago
		// The last history request must carry from and to in milliseconds, 600000 apart (15 minus
		// 5 minutes), within 1000 ms.
		Matcher m = Pattern.compile("from=(\\d+)&to=(\\d+)").matcher(lastRequest("getHistoryMByMUtcNew"));
		assertTrue(m.find());
		assertEquals(10 * 60000, Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)), 1000);
	}

	@Test
	public void aPeriodWithoutPointsShowsTheNoTrackToast() throws Exception {
		pickRange(0); // the day before yesterday: the car's track is all from the last half hour
		AppRun.waitFor(() -> "该时间段没有轨迹".equals(ShadowToast.getTextOfLatestToast()));
		// An empty period draws nothing, so the map's overlay list stays empty.
		assertTrue(map.getOverlays().isEmpty());
	}

	/** Opened for 老黑, switched to 小白 whose track is loaded, then back: 小白's track goes. */
	@Test
	public void switchingBackToTheFirstCarClearsTheOtherTrack() throws Exception {
		// cars.get(1) is the car the screen opens with, and cars.get(0) is the one whose track
		// gets loaded; "first" refers only to the list position.
		Car first = GlobalData.cars.get(0);
		XNGlobal.getXNGlobal().setCar(GlobalData.cars.get(1));
		ActivityController<HistoryTraceAct> controller = Robolectric.buildActivity(HistoryTraceAct.class).setup();
		act = controller.get();
		map = ((MapView) act.findViewById(R.id.bmapView_history_act)).getMap();
		pickCar(controller, first);
		pickRange(3);
		AppRun.waitFor(() -> find(Polyline.class) != null);
		pickCar(controller, GlobalData.cars.get(1));
		assertTrue(map.getOverlays().isEmpty());
	}

	/**
	 * Taps the car name, then wraps the global car change in pause and resume, so the activity
	 * sees the new car when it resumes.
	 */
	private void pickCar(ActivityController<HistoryTraceAct> controller, Car car) {
		act.findViewById(R.id.tv_car_num).performClick();
		controller.pause();
		XNGlobal.getXNGlobal().setCar(car);
		controller.resume();
	}

	/**
	 * Opens the range dialog and clicks the given row, passing the row as both position and id and
	 * no view.
	 */
	private void pickRange(int row) {
		act.findViewById(R.id.btn_seclect_time_history_act).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView_select_time_histoty);
		list.performItemClick(null, row, row);
	}

	/** Taps a row of the custom dialog and sets the picker's wheels (the year wheel starts at 1900). */
	private void pickOnWheels(ListView rows, int row, Calendar c) {
		rows.performItemClick(null, row, row);
		// Calendar months start at 0, as the month wheel does, so only the day needs the −1 shift.
		// Idling afterwards lets the positive button's handling write the time into the row.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(c.get(Calendar.YEAR) - 1900);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(c.get(Calendar.MINUTE));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++)
			act.findViewById(id).performClick();
	}

	/** Lets playback run for n ticks at the slowest speed (200 ms each). */
	private void ticks(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200L * n));
	}

	/**
	 * Returns the first overlay of the type in map order, or null if there is none, which the
	 * waits treat as not drawn yet.
	 */
	private <T extends Overlay> T find(Class<T> type) {
		for (Overlay o : map.getOverlays())
			if (type.isInstance(o))
				return type.cast(o);
		return null;
	}

	/**
	 * Scans every logged request and keeps the last one that names the method, or returns null if
	 * none does; the scan holds the list's own monitor so it does not race with additions made
	 * under that lock.
	 */
	static String lastRequest(String method) {
		String last = null;
		synchronized (AppRun.platform.requests) {
			for (String r : AppRun.platform.requests)
				if (r.contains("method=" + method))
					last = r;
		}
		return last;
	}
}
