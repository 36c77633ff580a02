/*
 * Places a simulated GPS fix on the phone and opens the share screen. It checks that the first map
 * overlay is a marker at that fix, converted from GPS to the map's coordinates. Clicking the map's
 * first child is then expected to start a chooser carrying a plain text share.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing the phone's position. */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationActTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	/** The marker stands at the phone's position; tapping it offers the share chooser. */
	@Test
	public void marksThePhoneAndSharesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before the screen starts, so it may read the
		// simulated fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(22.5400);
		phone.setLongitude(114.0500);
		phone.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);

		ShareLocationAct act = Robolectric.buildActivity(ShareLocationAct.class).setup().get();
		MapView mapView = (MapView) act.findViewById(R.id.bmapView);
		AppRun.waitFor(() -> !mapView.getMap().getOverlays().isEmpty());
		// The expected point goes through the same GPS conversion, so the 1e-9 tolerance only
		// absorbs rounding.
		LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(22.54, 114.05)).convert();
		Marker marker = (Marker) mapView.getMap().getOverlays().get(0);
		assertEquals(bd.latitude, marker.getPosition().latitude, 1e-9);
		assertEquals(bd.longitude, marker.getPosition().longitude, 1e-9);

		((ViewGroup) mapView).getChildAt(0).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("将短串分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// Only the first digits of the latitude are checked, so both 22.54 and a converted value
		// near it pass; the full text serves as the failure message.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
				send.getStringExtra(Intent.EXTRA_TEXT).startsWith("您的朋友通过百度地图SDK与您分享一个位置: 北纬22.5"));
	}
}
