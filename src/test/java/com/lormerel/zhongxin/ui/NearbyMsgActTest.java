/*
 * Logs in, opens NearbyMsgAct, and checks the last URL its WebView was asked to load. That URL
 * carries the session's MDS value and the logged-in car's macid, so the page depends on both.
 * JavaScript must also be enabled in the WebView's settings.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nearby info page: the web host's page for the current car and session. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMsgActTest {
	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Test
	public void loadsTheProvidersNearTheCar() throws Exception {
		// login returns the current car, whose macid the URL must carry.
		Car car = AppRun.login("demo", "123456");
		NearbyMsgAct act = Robolectric.buildActivity(NearbyMsgAct.class).setup().get();
		WebView web = act.findViewById(R.id.webView_act_nearby_msg);
		// The shadow records the load call without fetching anything, so the URL can be compared
		// directly.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://gps.example/utils/nearby.htm?mds=" + XNGlobal.getMDS(RuntimeEnvironment.getApplication())
				+ "&macid=" + car.getMacid(), url);
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}
}
