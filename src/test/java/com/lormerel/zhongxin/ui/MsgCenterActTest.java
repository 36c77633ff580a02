/*
 * Opens MsgCenterAct, waits until the platform's answer has filled the expandable list, and reads
 * the child rows as text. The screen is expected to hold two groups of two children, which lines()
 * flattens into four strings in order. Car choice goes through XNGlobal: selectSecondCar makes
 * another car current. The screen is then checked on a fresh build and again after pause and
 * resume.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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
import org.robolectric.android.controller.ActivityController;

/** The info centre: maintenance, hotline, insurance and annual inspection of the car. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterActTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	/** Opens the screen and returns its four lines once the platform has answered. */
	private static String[] lines() throws Exception {
		MsgCenterAct act = Robolectric.buildActivity(MsgCenterAct.class).setup().get();
		ExpandableListView list = act.findViewById(R.id.explistView_msg_center_act);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A second group with two children means the answer has been applied, and only then are
		// the rows read.
		AppRun.waitFor(() -> adapter.getChildrenCount(1) == 2);
		String[] lines = new String[4];
		for (int i = 0; i < 4; i++)
			lines[i] = ((TextView) adapter.getChildView(i / 2, i % 2, false, null, list)
					.findViewById(R.id.tv_child_msg_center_act)).getText().toString();
		return lines;
	}

	@Test
	public void showsMaintenanceHotlineInsuranceAndInspection() throws Exception {
		String[] lines = lines();
		assertEquals("距下次保养(公里)：1550", lines[0]);
		assertEquals("维权电话：400-800-1234", lines[1]);
		assertEquals("保险到期还有120天", lines[2]);
		assertEquals("年审到期还有45天", lines[3]);
	}

	private static void selectSecondCar() throws Exception {
		// Fetches the device list with the session's MDS and makes the car with the matching macid
		// current. If no car matches, the current car stays as it was.
		String mds = XNGlobal.getMDS(RuntimeEnvironment.getApplication());
		for (Car car : WebUtils.getCarList(XNGlobal.getWebData(Constanst.URL
				+ "GetDateServices.asmx/GetDate?method=getDeviceList&mds=" + mds)))
			if (car.getMacid().equals("358899051000002"))
				XNGlobal.getXNGlobal().setCar(car);
	}

	@Test
	public void overdueMaintenanceShowsTheKilometresPast() throws Exception {
		selectSecondCar();
		// The second car is past its service mileage, so the first line shows the distance overrun
		// instead of the distance left.
		assertEquals("距下次保养(公里)：已超过120公里", lines()[0]);
	}

	/** Another car chosen through the car button: back on the screen, its messages show. */
	@Test
	public void anotherCarChosenShowsItsMessages() throws Exception {
		ActivityController<MsgCenterAct> controller = Robolectric.buildActivity(MsgCenterAct.class).setup();
		ExpandableListView list = controller.get().findViewById(R.id.explistView_msg_center_act);
		// The first car's data must be in place before the pause, so that the resume is what
		// brings in the other car's messages.
		AppRun.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
		// Pausing and resuming around the car change is the same order of events as leaving the
		// screen to pick a car and coming back.
		controller.pause();
		selectSecondCar();
		controller.resume();
		AppRun.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
		assertEquals("距下次保养(公里)：已超过120公里", ((TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
				.findViewById(R.id.tv_child_msg_center_act)).getText().toString());
	}
}
