/*
 * Tests the rescue screens against the platform run by AppRun's rule. Each test logs in first,
 * builds HelpAct (or HelpAct1 with the car in the curCar extra), and polls its text views because
 * they fill asynchronously. The main test checks the police dial intent, advances the countdown
 * overlay with the main looper, submits a rescue and reads the dispatched state back through a
 * fresh HelpAct1. The other tests cover removal of the countdown window on destroy and an
 * immediate failure when there is no current car.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Rescue: HelpAct (the menu's) and HelpAct1 (extra curCar) with car 358899051000001. */
@RunWith(RobolectricTestRunner.class)
public class HelpActTest {
	private Car car;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		// login returns the account's car, which is kept so it can be passed to HelpAct1 later.
		car = AppRun.login("demo", "123456");
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown yet; the message is turned into a
		// String so it can be compared with a resource string.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for the chain's last step (the address), then checks what both screens show. */
	private static void assertLoaded(Activity act, String dispatch) throws Exception {
		// The address and the dispatch label must match together, so the wait ends only after the
		// last asynchronous step has written its text.
		AppRun.waitFor(() -> text(act, R.id.tv_my_location).equals("位置：北纬22.5466 东经114.0652")
				&& text(act, R.id.tv_is_need_car).equals(dispatch));
		assertEquals("0755-83004444|122|95518", text(act, R.id.tv_service_provider_tel) + "|" + text(act, R.id.tv_police_tel)
				+ "|" + text(act, R.id.safetyPhone));
		// 19 is the length of a "yyyy-MM-dd HH:mm:ss" text; only the length is asserted, so any
		// time of that shape passes.
		assertEquals(19, text(act, R.id.tv_last_help_time).length());
		// The first map overlay is taken as the car marker, and its longitude must equal the one
		// printed in the address text.
		Marker marker = (Marker) ((MapView) act.findViewById(R.id.mapView_help)).getMap().getOverlays().get(0);
		assertEquals(114.0652, marker.getPosition().longitude, 1e-6);
	}

	@Test
	public void showsCarPhonesDispatchAndSubmitsARescue() throws Exception {
		HelpAct act = Robolectric.buildActivity(HelpAct.class).setup().get();
		assertLoaded(act, "未派车");
		act.findViewById(R.id.view_police_tel).performClick();
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:122", dial.getAction() + " " + dial.getData());

		// the overlay counts down from 10, first tick after 5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// tvTime is a private field read by reflection; a value of 9 means exactly one countdown
		// step has run.
		assertEquals("9", ((TextView) ReflectionHelpers.getField(act, "tvTime")).getText().toString());

		act.findViewById(R.id.btn_commit).performClick();
		// The success dialog appears only after the submit request returns, so the test polls for
		// it instead of idling once.
		AppRun.waitFor(() -> act.getString(R.string.help_tijiaochenggong).equals(message()));

		// the rescue is dispatched: HelpAct1 with the car shows it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpAct1.class).putExtra("curCar", car);
		assertLoaded(Robolectric.buildActivity(HelpAct1.class, intent).setup().get(), "已派车");
	}

	/** Leaving the screen takes its countdown window away. */
	@Test
	public void leavingRemovesTheCountdownWindow() {
		ActivityController<HelpAct> controller = Robolectric.buildActivity(HelpAct.class).setup();
		// The countdown TextView's parent is the root added to the WindowManager, and the shadow
		// records it among its views.
		View window = (View) ((TextView) ReflectionHelpers.getField(controller.get(), "tvTime")).getParent();
		WindowManager wm = (WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE);
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(window));
		// The whole lifecycle is walked down to destroy; the test does not pin which callback
		// removes the view.
		controller.pause().stop().destroy();
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(window));
	}

	@Test
	public void submitWithoutCarFailsAtOnce() {
		// Clearing the global car before the build sends submit down its no-car path, and the
		// failure dialog is checked without any wait.
		XNGlobal.getXNGlobal().setCar(null);
		HelpAct act = Robolectric.buildActivity(HelpAct.class).setup().get();
		act.findViewById(R.id.btn_commit).performClick();
		assertEquals(act.getString(R.string.help_tijiaoshibai), message());
	}
}
