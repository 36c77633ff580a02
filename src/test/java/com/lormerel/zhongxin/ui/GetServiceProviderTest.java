/*
 * Tests GetServiceProvider, the list of beauty shops near the demo car. Each test first moves the
 * car in the platform data, then opens the screen and waits for either the list adapter or the
 * empty view. Near the first shop the list holds three entries with names, phone numbers and
 * distances, and tapping the second opens a dialog whose positive button starts a call intent. Far
 * from every shop the list gets no adapter and the empty view shows.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Beauty shops near the car, nearest first with distances; a tapped one's address and call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetServiceProviderTest {
	/**
	 * The macid of the demo car whose position each test sets before the screen opens.
	 */
	private static final String CAR = "358899051000001";

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsProvidersNearTheCar() throws Exception {
		// the car parks right at the first shop's door
		AppRun.platform.getData().setPosition(CAR, 22.5440, 114.0600, 0);
		final GetServiceProvider act = Robolectric.buildActivity(GetServiceProvider.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.listView_act_get_service_provider);
		AppRun.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("福田车之美汽车美容", text(first, R.id.tv_servece_provider_item_lv_act_ser_provider));
		assertEquals("0755-83001111", text(first, R.id.tv_servece_provider_tel_item_lv_act_ser_provider));
		// With the car at the shop's door the distance is shown in metres, one to three digits.
		assertTrue(text(first, R.id.tv_distance_item_lv_act_ser_provider).matches("\\d{1,3}米"));
		// 华强 is ~3.1 km east (shown rounded up)
		assertEquals("4公里", text(list.getAdapter().getView(1, null, list), R.id.tv_distance_item_lv_act_ser_provider));
		// The empty view stays hidden when the list has rows.
		assertEquals(View.GONE, act.findViewById(R.id.emptyView).getVisibility());
		AppRun.screenshot(act, "service_providers");

		// The click passes the rendered second row with position and id 1, which selects the 华强
		// shop.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("华强汽车美容中心", ((TextView) dialog.findViewById(R.id.tv_service_provider_dialog)).getText().toString());
		// The address text must not be empty; its exact content is not pinned.
		assertFalse(((TextView) dialog.findViewById(R.id.tv_service_provider_address_dialog)).getText().toString().isEmpty());
		assertEquals(act.getString(R.string.list_boda), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(50);
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://0755-83002222", call.getDataString());
	}

	@Test
	public void nothingNearShowsTheEmptyView() throws Exception {
		// This position is far from all three shops, so the search finds nothing.
		AppRun.platform.getData().setPosition(CAR, 39.9087, 116.3975, 0);
		final GetServiceProvider act = Robolectric.buildActivity(GetServiceProvider.class).setup().get();
		AppRun.waitFor(() -> act.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		// With nothing found the list has no adapter at all, rather than an empty one.
		assertEquals(null, ((ListView) act.findViewById(R.id.listView_act_get_service_provider)).getAdapter());
	}
}
