/*
 * Logs in, fetches the device list with the session's MDS, and opens RouteManagerAct with the
 * list's second car as curCar, which is not the current car. It waits until the platform has
 * received a trip request for that car's macid with a page count of 10, using
 * HistoryTraceActTest.lastRequest. It then checks that the empty view shows and the list stays
 * hidden.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older trip screen opens for the car of its curCar extra. */
@RunWith(RobolectricTestRunner.class)
public class RouteManagerActTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	@Test
	public void opensForTheExtrasCarAndAsksForItsLastTenTrips() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Car other = WebUtils.getCarList(XNGlobal.getWebData(Constanst.URL
				+ "GetDateServices.asmx/GetDate?method=getDeviceList&mds=" + XNGlobal.getMDS(app))).get(1);
		Intent intent = new Intent(app, RouteManagerAct.class).putExtra("curCar", other); // not the current car
		RouteManagerAct act = Robolectric.buildActivity(RouteManagerAct.class, intent).setup().get();
		assertEquals("行程管理", ((TextView) act.findViewById(R.id.tv_title_function)).getText().toString());
		// The request's query must contain exactly this text, which ties the request to the
		// extra's car and not the current one.
		AppRun.waitFor(() -> HistoryTraceActTest.lastRequest("getStroke&macid=358899051000002&pageCount=10") != null);
		// With the answer handled, the empty view shows and the trip list is gone.
		assertEquals(View.VISIBLE, act.findViewById(R.id.emptyView).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.expandLv_act_routeManager).getVisibility());
	}
}
