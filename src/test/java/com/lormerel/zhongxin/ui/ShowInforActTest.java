/*
 * Checks the basic info screen against the platform's getInfo answer, and the edit screen it
 * opens. Editing changes the plate and the insurance date, saves, and hands the edit result back
 * to the info screen by hand. A fresh screen then proves that the platform stored both. The last
 * test checks that an ampersand in the name reaches the platform unchanged.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.adapter.BaiscInforAdapter;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.WheelView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The basic info list and editing it (plate, a date) through setInfo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowInforActTest {
	private static final String CAR = "358899051000001";

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	/**
	 * Builds a new row view for the position instead of reading laid-out children, so it works
	 * without a layout pass.
	 */
	private static String value(ShowInforAct act, int row) {
		ListView list = (ListView) act.findViewById(R.id.listView_basic_infor);
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.tv_infor)).getText().toString();
	}

	private static ShowInforAct open() throws Exception {
		final ShowInforAct act = Robolectric.buildActivity(ShowInforAct.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.listView_basic_infor);
		// Waits until the adapter has its data, since the load runs after setup returns.
		AppRun.waitFor(() -> ((BaiscInforAdapter) list.getAdapter()).getBasicData() != null);
		return act;
	}

	@Test
	public void showsTheSixFields() throws Exception {
		ShowInforAct act = open();
		JSONObject info = new JSONObject(XNGlobal.getWebData(Constanst.URL + "GetDateServices.asmx/GetDate?method=getInfo&macid="
				+ CAR + "&mds=" + XNGlobal.getMDS(act)));
		// Row order follows this key order; row 1 is the plate and row 4 the insurance date used
		// below.
		String[] keys = { "fullName", "platenumber", "frameno", "engineNumber", "insuranceDate", "annualAuditDate" };
		assertEquals(6, ((ListView) act.findViewById(R.id.listView_basic_infor)).getAdapter().getCount());
		for (int i = 0; i < keys.length; i++)
			assertEquals(info.getString(keys[i]), value(act, i));
		AppRun.screenshot(act, "basic_info");
	}

	@Test
	public void editSavesPlateAndDate() throws Exception {
		ShowInforAct show = open();
		show.findViewById(R.id.btn_edit).performClick();
		Intent edit = shadowOf(show).getNextStartedActivity();
		EditBasicDataAct act = Robolectric.buildActivity(EditBasicDataAct.class, edit).setup().get();
		assertEquals("粤B12345", ((EditText) act.findViewById(R.id.et_car_num_data)).getText().toString());
		((EditText) act.findViewById(R.id.et_car_num_data)).setText("粤B88888");

		// insurance date: the wheel picker, one year on
		act.findViewById(R.id.view_bao_yang).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The date picker is shown with its time wheel hidden, so only the date is chosen.
		assertEquals(View.GONE, dialog.findViewById(R.id.time).getVisibility());
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(50);
		Calendar c = Calendar.getInstance();
		// Month and day are not zero padded, and Calendar.MONTH counts from 0: month index 2 and
		// day 5 of year Y give Y+1 followed by -3-5.
		String date = (c.get(Calendar.YEAR) + 1) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		assertEquals(date, ((TextView) act.findViewById(R.id.tv_bao_yang_data)).getText().toString());

		act.findViewById(R.id.btn_save).performClick();
		AppRun.waitFor(act::isFinishing);
		assertEquals("粤B88888", XNGlobal.getXNGlobal().getCar().getFullName());
		// Robolectric does not return results by itself, so the edit screen's result is delivered
		// to the info screen here.
		shadowOf(show).receiveResult(edit, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		assertEquals("粤B88888", value(show, 1));
		assertEquals(date, value(show, 4));

		// the platform kept it: a fresh screen shows it
		ShowInforAct again = open();
		assertEquals("粤B88888", value(again, 1));
		assertEquals(date, value(again, 4));
		// The name row is untouched by the edit.
		assertEquals("小白", value(again, 0));
	}

	@Test
	public void nameWithAmpersandIsKeptAsTyped() throws Exception {
		ShowInforAct show = open();
		show.findViewById(R.id.btn_edit).performClick();
		EditBasicDataAct act = Robolectric.buildActivity(EditBasicDataAct.class, shadowOf(show).getNextStartedActivity()).setup().get();
		((EditText) act.findViewById(R.id.et_name_data)).setText("小白&小黑");
		act.findViewById(R.id.btn_save).performClick();
		AppRun.waitFor(act::isFinishing);
		// The stored name must equal what was typed, so the ampersand was not taken as a field
		// separator when sent.
		assertEquals("小白&小黑", AppRun.platform.getData().device(CAR).get("fullName").getAsString());
	}
}
