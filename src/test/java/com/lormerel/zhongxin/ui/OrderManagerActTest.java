/*
 * Opens OrderManagerAct with a curCar extra, the same way OneKeyTest starts it, and waits for the
 * booking list. It checks the local time check, then books through the time dialog and the contact
 * fields and waits for the list to grow to two. group() joins a group row's time, title and state
 * with "|". The new booking's child rows hold its contact details.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Appointments: car 358899051000001 has one handled booking; book another and list both. */
@RunWith(RobolectricTestRunner.class)
public class OrderManagerActTest {
	private Car car;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		car = AppRun.login("demo", "123456");
	}

	/** One group row of OrderListAdapter: time, title and state. */
	private static String group(ExpandableListView list, int i) {
		// A null convertView gives a fresh row, so the text comes from the adapter's data and not
		// from a recycled view.
		View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
		return ((TextView) row.findViewById(R.id.tv_time)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_group)).getText()
				+ "|" + ((TextView) row.findViewById(R.id.tv_fraction)).getText();
	}

	@Test
	public void booksOneAndListsIt() throws Exception {
		// as OneKeyTest's "book repair" starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderManagerAct.class).putExtra("curCar", car);
		OrderManagerAct act = Robolectric.buildActivity(OrderManagerAct.class, intent).setup().get();
		ExpandableListView list = act.findViewById(R.id.expandLv_act_order_list);
		// The adapter is set only once the list answer has arrived.
		AppRun.waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Only the end of the row is compared, because the date part moves with the day the test
		// runs. The row itself is the failure message.
		assertTrue(group(list, 0), group(list, 0).endsWith(" 10:00|保养|已受理"));

		act.findViewById(R.id.btn_order).performClick();
		// Booking before a time is chosen gives a toast and sends nothing.
		assertEquals(act.getString(R.string.select_yu_yi_time_empty), ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.tv_order_time).performClick();
		// Accepts the dialog's preset time. Idling runs the posted work so the field shows it, and
		// that text is the expected time of the new booking.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String time = ((TextView) act.findViewById(R.id.tv_order_time)).getText().toString();
		((EditText) act.findViewById(R.id.et_order_people)).setText("李先生");
		((EditText) act.findViewById(R.id.et_tel)).setText("13900000000");
		act.findViewById(R.id.btn_order).performClick();
		// A second group shows that the list was reloaded after the booking was accepted.
		AppRun.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(act.getString(R.string.yy_yychenggong), ShadowToast.getTextOfLatestToast());

		// latest first: the new booking (now) after the one in two days
		assertEquals(time + "|常规保养|未受理", group(list, 1));
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Child 0 of the new booking joins a label view and a value view into one line; the
		// booking has three child rows in all.
		View contact = adapter.getChildView(1, 0, false, null, list);
		assertEquals("联系人：李先生", ((TextView) contact.findViewById(R.id.tv_name)).getText() + ""
				+ ((TextView) contact.findViewById(R.id.tv_data)).getText());
		assertEquals(3, adapter.getChildrenCount(1));
	}
}
