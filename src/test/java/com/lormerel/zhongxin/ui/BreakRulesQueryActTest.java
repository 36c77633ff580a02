/*
 * Opens BreakRulesQueryAct for the logged-in session and reads the URL that its WebView loaded
 * last. That URL joins XNGlobal.getMDS with the current car's device id. A second test switches
 * XNGlobal's current car while the screen is in the background, and checks that returning to the
 * screen loads the page for that car.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Traffic-violation page: the web host's page for the current car and session. */
@RunWith(RobolectricTestRunner.class)
public class BreakRulesQueryActTest {
	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Test
	public void loadsTheCarsViolationPage() throws Exception {
		Car car = AppRun.login("demo", "123456");
		BreakRulesQueryAct act = Robolectric.buildActivity(BreakRulesQueryAct.class).setup().get();
		WebView web = act.findViewById(R.id.webView_break_rules_query_act);
		String url = shadowOf(web).getLastLoadedUrl();
		// The query string is built from the session value from getMDS and then the device id of
		// the current car.
		assertEquals("http://gps.example/utils/illegal.htm?mds=" + XNGlobal.getMDS(RuntimeEnvironment.getApplication())
				+ "&macid=" + car.getMacid(), url);
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void aCarPickedOnTheCarNumberScreenGetsItsOwnPage() throws Exception {
		AppRun.login("demo", "123456");
		ActivityController<BreakRulesQueryAct> controller = Robolectric.buildActivity(BreakRulesQueryAct.class).setup();
		// After login here, GlobalData.cars holds a second car besides the logged-in one.
		Car other = GlobalData.cars.get(1);
		XNGlobal.getXNGlobal().setCar(other); // as SelectCarActivity leaves it
		// Runs the lifecycle of leaving the screen and coming back; the reload for the new car has
		// to happen somewhere in this cycle.
		controller.pause().stop().restart().start().resume();
		WebView web = controller.get().findViewById(R.id.webView_break_rules_query_act);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&macid=" + other.getMacid()));
	}
}
