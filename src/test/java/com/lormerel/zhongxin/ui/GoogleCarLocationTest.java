/*
 * Tests GoogleCarLocation, which shows the car on a WebView page and drives it with javascript:
 * URLs. The last helper reads only the shadow's most recent URL, so each assertion is made right
 * after the action that issues the call. The first test checks the page load on create, initSearch
 * with the car's position and name after resume, the address label filled in by returnCenter, and
 * locationDrawlines with two points four seconds later. The others cover the satellite switch,
 * clear-route, the compass route to a simulated phone position, the route following the phone as
 * it moves, and the compass route with every provider disabled.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.utils.JsObj;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The car on the web map page mapv3.html: the page and the calls the screen makes into it. */
@RunWith(RobolectricTestRunner.class)
public class GoogleCarLocationTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	/**
	 * Robolectric's WebView shadow keeps only the latest URL, so a call issued earlier in the same
	 * step cannot be seen here.
	 */
	private static String last(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page is loaded, the fix goes to initSearch, the next one to locationDrawlines, the page's address to the label. */
	@Test
	public void loadsThePageAndDrawsTheFixes() throws Exception {
		// create() alone loads the bare page, so its URL can be checked before resume sends the
		// first JavaScript call.
		ActivityController<GoogleCarLocation> controller = Robolectric.buildActivity(GoogleCarLocation.class).create();
		GoogleCarLocation act = controller.get();
		WebView web = (WebView) act.findViewById(R.id.gmapView);
		assertEquals("file:///android_asset/mapv3.html", last(web));
		controller.start().resume().visible();
		AppRun.waitFor(() -> last(web).startsWith("javascript:initSearch(\"22.5"));
		// initSearch takes quoted latitude, longitude and a label that contains the car name 小白.
		assertTrue(last(web), last(web).matches("javascript:initSearch\\(\"22\\.54\\d*\",\"114\\.0\\d*\",\".*小白.*\"\\)"));

		((JsObj) shadowOf(web).getJavascriptInterface("android")).returnCenter("广东省深圳市福田区");
		AppRun.waitFor(() -> ((TextView) act.findViewById(R.id.tv_location_map)).getText().toString().equals("位置：广东省深圳市福田区"));

		// Advancing 4 s brings the next update. The track then holds two points at 22.54..., so
		// splitting on that text gives three pieces, and minus 1 gives two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		AppRun.waitFor(() -> last(web).startsWith("javascript:locationDrawlines("));
		assertEquals(2, last(web).split("'lat':22\\.54").length - 1);
	}

	/** Satellite switch, clear-route and the route to the phone's position call the page's functions. */
	@Test
	public void buttonsCallThePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The phone position comes from the network provider here; the compass route ends at it.
		Location phone = new Location(LocationManager.NETWORK_PROVIDER);
		phone.setLatitude(22.5300);
		phone.setLongitude(114.0400);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		GoogleCarLocation act = Robolectric.buildActivity(GoogleCarLocation.class).setup().get();
		WebView web = (WebView) act.findViewById(R.id.gmapView);
		AppRun.waitFor(() -> last(web).startsWith("javascript:initSearch(\"22.5"));

		act.findViewById(R.id.cb_satellite).performClick();
		// The first click sends satellite("0") and the second sends satellite() with no argument.
		assertEquals("javascript:satellite(\"0\")", last(web));
		act.findViewById(R.id.cb_satellite).performClick();
		assertEquals("javascript:satellite()", last(web));
		act.findViewById(R.id.btn_zhi_nan_zhen).performClick();
		// initSearch2 takes the car's position and label followed by the phone's; 22.5300 and
		// 114.0400 print as "22.53" and "114.04".
		assertTrue(last(web), last(web).matches("javascript:initSearch2\\(\"22\\.54\\d*\",\"114\\.0\\d*\",\".+\",\"22\\.53\",\"114\\.04\"\\)"));
		act.findViewById(R.id.btn_clean_route).performClick();
		// Clear-route goes back to initSearch with the car alone.
		assertTrue(last(web).startsWith("javascript:initSearch(\"22.54"));
	}

	/** After the compass tap the route follows the phone as it moves. */
	@Test
	public void compassRouteFollowsThePhone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		GoogleCarLocation act = Robolectric.buildActivity(GoogleCarLocation.class).setup().get();
		WebView web = (WebView) act.findViewById(R.id.gmapView);
		AppRun.waitFor(() -> last(web).startsWith("javascript:initSearch(\"22.5"));
		act.findViewById(R.id.btn_zhi_nan_zhen).performClick();
		// The move is simulated on both GPS and network providers, so it arrives whichever
		// provider the screen listens to.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location moved = new Location(provider);
			moved.setLatitude(22.5310);
			moved.setLongitude(114.0410);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// 22.5310 and 114.0410 print as "22.531" and "114.041", the doubles' shortest form.
		assertTrue(last(web), last(web).matches("javascript:initSearch2\\(.*,\"22\\.531\",\"114\\.041\"\\)"));
	}

	/** With location switched off the compass tap still draws the route from the last known position. */
	@Test
	public void compassWithLocationOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Every provider is disabled before the screen opens, so it gets no live location updates.
		for (String provider : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(provider, false);
		GoogleCarLocation act = Robolectric.buildActivity(GoogleCarLocation.class).setup().get();
		WebView web = (WebView) act.findViewById(R.id.gmapView);
		AppRun.waitFor(() -> last(web).startsWith("javascript:initSearch(\"22.5"));
		act.findViewById(R.id.btn_zhi_nan_zhen).performClick();
		// Only the call name is checked, as the phone position here comes from no simulated
		// update.
		assertTrue(last(web), last(web).startsWith("javascript:initSearch2("));
	}
}
