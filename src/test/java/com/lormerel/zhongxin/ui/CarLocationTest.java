/*
 * Exercises CarLocation, the Baidu map screen, with Robolectric's native graphics so the first
 * test can take a screenshot. The helpers log in, build the activity and wait for a car Marker,
 * then read map overlays by type and popup text views from inside the MapView. nextRefresh steps
 * the main looper a second at a time to follow the on-screen countdown that triggers each new
 * fetch. The tests cover the marker and popup contents, the trail polyline growing after a
 * refresh, offline and stopped states, the traffic and satellite switches and clear-route, the
 * absence of fetches while the car picker is open, and route planning from a simulated phone
 * position into the guidance screen.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The car on the Baidu map and navigation to it, against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarLocationTest {
	/**
	 * The macid of the car the demo login opens on; it is used to move that car or mark it offline
	 * in the platform data.
	 */
	private static final String CAR1 = "358899051000001";

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	/**
	 * The login comes before the activity is built, and the method returns only once a Marker
	 * overlay exists, so callers can assert on the marker and popup right away.
	 */
	private static CarLocation open(String user, String psw) throws Exception {
		AppRun.login(user, psw);
		CarLocation act = Robolectric.buildActivity(CarLocation.class).setup().get();
		AppRun.waitFor(() -> !markers(act).isEmpty());
		return act;
	}

	private static BaiduMap map(CarLocation act) {
		return ((MapView) act.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Filters the map's overlays by runtime class and keeps their order, so the last Polyline
	 * found is the newest trail segment.
	 */
	private static <T> List<T> overlays(CarLocation act, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Overlay o : map(act).getOverlays())
			if (type.isInstance(o))
				found.add(type.cast(o));
		return found;
	}

	private static List<Marker> markers(CarLocation act) {
		return overlays(act, Marker.class);
	}

	/** The popup's text (in the map view while the info window is up). */
	private static String pop(CarLocation act, int id) {
		// The lookup is limited to the MapView, so once the info window is hidden it returns null,
		// which the tests use to assert that the popup closed.
		TextView tv = (TextView) act.findViewById(R.id.bmapView).findViewById(id);
		return tv == null ? null : tv.getText().toString();
	}

	private static String text(CarLocation act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Runs the countdown a second at a time until it fetches again (at 0); returns what it showed. */
	private static String nextRefresh(CarLocation act) {
		// Each pass advances one second and records the label. A 10-second countdown yields "10 9
		// 8 7 6 5 4 3 2 1 0", 22 characters after trimming.
		StringBuilder shown = new StringBuilder();
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			shown.append(text(act, R.id.tv_refresh_time)).append(' ');
		} while (!text(act, R.id.tv_refresh_time).equals("0") && shown.length() < 40);
		return shown.toString().trim();
	}

	/** Marker and popup (name, moving state), address; the second refresh extends the trail. */
	@Test
	public void showsTheCarAndExtendsTheTrail() throws Exception {
		CarLocation act = open("demo", "123456");
		// The first marker must sit at latitude 22.5466; the 1e-6 tolerance only absorbs
		// floating-point error.
		assertEquals(22.5466, markers(act).get(0).getPosition().latitude, 1e-6);
		assertEquals("小白", pop(act, R.id.tv_car_num_map));
		// The state text is the speed, then the moving state and a heading in brackets; the
		// heading is matched loosely.
		assertTrue(pop(act, R.id.tv_car_state_map), pop(act, R.id.tv_car_state_map).matches("速度：42\\.0km/h\\[行驶.+向.*\\]"));
		// Only the start of the year in the time is pinned, since the rest varies.
		assertTrue(pop(act, R.id.tv_location_time).startsWith("定位时间：20"));
		// The address is filled in after the marker appears, so the test waits for it instead of
		// asserting at once.
		AppRun.waitFor(() -> text(act, R.id.tv_location_map).matches("位置：广东省深圳市.*市民中心.*"));
		AppRun.screenshot(act, "car_location");

		// Moves the car so the next fetch returns a new point; afterwards the marker's longitude
		// must equal 114.07 exactly.
		AppRun.platform.getData().setPosition(CAR1, 22.5480, 114.0700, 30);
		assertEquals("10 9 8 7 6 5 4 3 2 1 0", nextRefresh(act));
		AppRun.waitFor(() -> markers(act).get(0).getPosition().longitude == 114.07);
		List<Polyline> lines = overlays(act, Polyline.class);
		// There is still one marker, so the refresh moves the existing marker instead of adding
		// another, and the newest polyline holds two points.
		assertEquals(1, markers(act).size());
		assertEquals(2, lines.get(lines.size() - 1).getPoints().size());
	}

	/** The popup's state: offline past 25 min without heartbeat, stopped when the fix is old. */
	@Test
	public void popupShowsOfflineAndStopped() throws Exception {
		// The car is marked offline before the screen is built. The second login switches to
		// another account, and each open builds a fresh activity.
		AppRun.platform.getData().setOnline(CAR1, false);
		assertEquals("离线", pop(open("demo", "123456"), R.id.tv_car_state_map));
		assertEquals("静止", pop(open("13800000002", "888888"), R.id.tv_car_state_map));
	}

	/** Traffic and satellite switches, popup and marker taps, clear-route. */
	@Test
	public void switchesAndClearRoute() throws Exception {
		CarLocation act = open("demo", "123456");
		act.findViewById(R.id.cb_road_condition).performClick();
		assertTrue(map(act).isTrafficEnabled());
		assertEquals("已开启实时路况", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.cb_satellite).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map(act).getMapType());
		assertEquals("已切换为卫星地图", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.cb_satellite).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map(act).getMapType());

		// The info window's root view sits two levels above the car-name view; tapping it hides
		// the popup.
		ViewGroup mapView = (ViewGroup) act.findViewById(R.id.bmapView);
		((View) mapView.findViewById(R.id.tv_car_num_map).getParent().getParent()).performClick();
		assertNull(pop(act, R.id.tv_car_num_map));
		// Every direct ImageView child of the MapView is clicked, and one of them has to bring the
		// popup back.
		for (int i = 0; i < mapView.getChildCount(); i++)
			if (mapView.getChildAt(i) instanceof ImageView)
				mapView.getChildAt(i).performClick();
		assertEquals("小白", pop(act, R.id.tv_car_num_map));

		// One refresh cycle gives the trail a polyline, so clear-route has something to remove.
		nextRefresh(act);
		AppRun.waitFor(() -> !overlays(act, Polyline.class).isEmpty());
		act.findViewById(R.id.btn_clean_route).performClick();
		// After clear-route the only overlay left is the marker, still at its first latitude, and
		// the popup is back.
		assertEquals(1, map(act).getOverlays().size());
		assertEquals(22.5466, markers(act).get(0).getPosition().latitude, 1e-6);
		assertEquals("小白", pop(act, R.id.tv_car_num_map));
	}

	/** While the car picker is open the screen fetches nothing, so the old car adds no point to the trail. */
	@Test
	public void noFetchWhileThePickerIsOpen() throws Exception {
		AppRun.login("demo", "123456");
		// The controller is kept so the screen can be paused and stopped, the way it is when the
		// picker comes to the front.
		ActivityController<CarLocation> controller = Robolectric.buildActivity(CarLocation.class).setup();
		CarLocation act = controller.get();
		AppRun.waitFor(() -> !markers(act).isEmpty());
		act.findViewById(R.id.tv_car_num).performClick();
		controller.pause().stop();
		// 12 s is longer than the 10 s countdown, so a fetch still running on its timer would
		// raise this count.
		long fetched = fetches();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		// The extra settle comes before the second count so that a late request would still be
		// counted.
		AppRun.settle(500);
		assertEquals(fetched, fetches());
	}

	private static long fetches() {
		// The request list is locked while it is streamed, so it cannot change mid-count; only
		// entries containing getUserAndGpsInfoByIDsUtcNew are counted.
		synchronized (AppRun.platform.requests) {
			return AppRun.platform.requests.stream().filter(r -> r.contains("getUserAndGpsInfoByIDsUtcNew")).count();
		}
	}

	/** Opens the screen with location allowed and the phone at a fixed position. */
	private static CarLocation openWithPhone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granting both permissions and simulating a GPS position at 22.5400, 114.0500 before the
		// screen opens gives the route button a start point.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(22.5400);
		phone.setLongitude(114.0500);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		CarLocation act = open("demo", "123456");
		return act;
	}

	/** Navigation not set up (no storage): the route button's loading dialog still closes. */
	@Test
	public void routeWithoutNavigationClosesTheLoadingDialog() throws Exception {
		// Clearing the navigation SDK's static naviInited flag makes the route button run with
		// navigation not initialised.
		ReflectionHelpers.setStaticField(BaiduNaviManager.class, "naviInited", false);
		CarLocation act = openWithPhone();

		act.findViewById(R.id.btn_location_car_people).performClick();
		// The loading dialog is up right after the tap, gone after one looper idle, and no
		// activity has been started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(act).peekNextStartedActivity());
	}

	/** The phone's position and the car's give the route; the guidance screen opens. */
	@Test
	public void navigateOpensGuidance() throws Exception {
		// Mounted external storage is the one difference from the previous test; here the tap has
		// to reach the guidance screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CarLocation act = openWithPhone();

		act.findViewById(R.id.btn_location_car_people).performClick();
		AppRun.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(BNDemoGuideActivity.class.getName(), intent.getComponent().getClassName());
		// The start node carries the simulated phone position, within 1e-4.
		BNRoutePlanNode start = (BNRoutePlanNode) intent.getSerializableExtra(CarLocation.ROUTE_PLAN_NODE);
		assertEquals(22.5400, start.getLatitude(), 1e-4);
		assertEquals(114.0500, start.getLongitude(), 1e-4);
		List<BNRoutePlanNode> route = BaiduNaviManager.getRoutePlanNodes();
		assertEquals(2, route.size());
		// The route's second node is the car in GPS coordinates; converting it to Baidu's
		// coordinates gives the marker's 22.5466, 114.0652 within 1e-4.
		LatLng car = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(route.get(1).getLatitude(), route.get(1).getLongitude())).convert();
		assertEquals(22.5466, car.latitude, 1e-4);
		assertEquals(114.0652, car.longitude, 1e-4);
		// Building the guidance activity from the same intent checks that it can start with what
		// CarLocation sends.
		Robolectric.buildActivity(BNDemoGuideActivity.class, intent).setup();
	}
}
