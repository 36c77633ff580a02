/*
 * Tests GGoogleHistoryTraceAct, which shows a car's history trace in a WebView page and drives it
 * with javascript: URLs. A custom WebView shadow records every loaded URL in a static list, and
 * js/first search that list by prefix. The tests check the page URL built from the last known
 * location, a 12-point track for the last-hour range, a playback step carrying the car name, and
 * the address sent back through the "android" interface. They also check that play after a failed
 * reload just ends, and that destroying the screen removes its location request.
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
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.utils.JsObj;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The history trace on the web map page (mapv3.html). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GGoogleHistoryTraceActTest.RecordingWebView.class)
public class GGoogleHistoryTraceActTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		// The recorded URL list is static, so it is cleared before each test or first() would find
		// the previous test's calls.
		RecordingWebView.urls.clear();
		AppRun.login("demo", "123456");
	}

	@Test
	public void loadsThePageAtTheFixAndPassesItTheTrack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.05);
		here.setTime(System.currentTimeMillis());
		// Only a last known location is set, with no permissions and no live updates, and the page
		// URL is built from it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		GGoogleHistoryTraceAct act = Robolectric.buildActivity(GGoogleHistoryTraceAct.class).setup().get();
		WebView web = act.findViewById(R.id.gmapView_history_act);
		ShadowWebView page = shadowOf(web);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the leading digits are pinned, as the converted coordinates differ slightly from
		// 22.54 and 114.05.
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches(
				"file:///android_asset/mapv3\\.html\\?la=22\\.5\\d*&ln=114\\.0\\d*")); // the fix, in BD-09
		// Robolectric's WebView loads nothing itself, so the page-finished callbacks are fired by
		// hand.
		page.performSuccessfulPageLoadClientCallbacks();

		act.findViewById(R.id.btn_seclect_time_history_act).performClick();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listView_select_time_histoty);
		rows.performItemClick(null, 3, 3); // the last hour
		// Splitting on "'lng'" gives one more piece than there are points, so subtracting 1 counts
		// the 12 points drawn.
		assertEquals(12, js("javascript:historydrawlines(\"[{'lat':").split("'lng'").length - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the next playback step
		// The playback call labels the moving point with the car name under car_num_map.
		assertTrue(js("javascript:movePointGoogleMap(").contains("'car_num_map':'小白'"));

		// the page answers returnCenter with the address through the "android" interface
		((JsObj) page.getJavascriptInterface("android")).returnCenter("深圳市福田区深南大道");
		// Idling runs posted work before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("位置：深圳市福田区深南大道", ((TextView) act.findViewById(R.id.tv_loaction_history)).getText().toString());
	}

	/** A reload that fails leaves no old points: play then just ends. */
	@Test
	public void playAfterAFailedReloadEnds() throws Exception {
		GGoogleHistoryTraceAct act = Robolectric.buildActivity(GGoogleHistoryTraceAct.class).setup().get();
		// A first successful pick draws a track, so there are old points that the failed reload
		// must drop.
		pickRange(act, 3);
		js("javascript:historydrawlines(");
		// With the platform stopped, the second pick fails and shows the loading-failed toast.
		AppRun.stopPlatform();
		pickRange(act, 3);
		AppRun.waitFor(() -> act.getString(R.string.loading_Data_shi_ban).equals(ShadowToast.getTextOfLatestToast()));
		// Play right after the failed reload has nothing to step through and shows the
		// playback-over toast.
		act.findViewById(R.id.btn_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(R.string.bofangover), ShadowToast.getTextOfLatestToast());
	}

	/** Leaving the screen ends its location updates. */
	@Test
	public void leavingStopsTheLocationUpdates() {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions are granted here, unlike in the first test, so the screen registers for GPS
		// updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActivityController<GGoogleHistoryTraceAct> controller = Robolectric.buildActivity(GGoogleHistoryTraceAct.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one GPS request exists while the screen is open, and none remain after destroy.
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	private static void pickRange(GGoogleHistoryTraceAct act, int row) {
		act.findViewById(R.id.btn_seclect_time_history_act).performClick();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listView_select_time_histoty);
		rows.performItemClick(null, row, row);
	}

	/** The first call given to the page that starts with prefix, waiting for it. */
	private static String js(String prefix) throws Exception {
		AppRun.waitFor(() -> first(prefix) != null);
		return first(prefix);
	}

	private static String first(String prefix) {
		// The scan runs over a copy, so an append from loadUrl during the wait cannot break the
		// iteration.
		for (String url : new ArrayList<String>(RecordingWebView.urls))
			if (url.startsWith(prefix))
				return url;
		return null;
	}

	/** ShadowWebView keeps only the last url; the screen gives the page several calls in one step. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Shared by every WebView in the test and read by the static helpers without a shadow
		 * instance.
		 */
		static final List<String> urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// The base shadow still records the URL, so getLastLoadedUrl keeps working.
			super.loadUrl(url);
		}
	}
}
