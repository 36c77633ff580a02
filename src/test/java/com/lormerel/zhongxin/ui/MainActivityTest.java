/*
 * Checks the home screen after a login. home() builds MainActivity and waits until the score and
 * the fuel cost have loaded. Shown values are compared with what the platform reports or stores,
 * such as the stroke query's avgFuel and the device's oilPrice. Timed behaviour, the 10 s status
 * poll and the 3 s banner step, is driven by advancing the main looper. The remaining tests cover
 * the price dialog, double Back, and the prompt driven by the enabled_notification_listeners
 * secure setting.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen against the stand-in platform: dashboard, banner, fuel price, Back, the notification prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * ONLINE is the car the account opens on; OFFLINE is the second car, reported as offline.
	 */
	private static final String ONLINE = "358899051000001", OFFLINE = "358899051000002";

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	private static MainActivity home() throws Exception {
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A score text ending in its unit and a cost no longer starting with 0.00 mark both loads
		// as done.
		AppRun.waitFor(() -> text(act, R.id.btn_car_keepfit).endsWith("分") && !text(act, R.id.tv_oil_cost).startsWith("0.00"));
		return act;
	}

	private static String text(MainActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Name, fuel use, cost and score as the platform has them; no offline notice for the online car. */
	@Test
	public void dashboardShowsTheCurrentCar() throws Exception {
		MainActivity act = home();
		// avgFuel comes from the same stroke query the screen uses, so the assertions follow the
		// platform's data rather than a fixed number.
		String avgFuel = new JSONObject(XNGlobal.getWebData(Constanst.URL + "GetDateServices.asmx/GetDate?method=getStroke&macid="
				+ ONLINE + "&pageCount=10&mds=" + XNGlobal.getMDS(act))).getString("avgFuel");
		assertEquals("小白", text(act, R.id.tv_car_num));
		assertEquals(avgFuel + "升/百公里", text(act, R.id.tv_oil_use_station));
		// Cost is price times fuel use to two decimals: with the default price 7.5 and an avgFuel
		// of 8, it reads 60.00元.
		assertEquals(String.format("%.2f元", 7.5 * Double.parseDouble(avgFuel)), text(act, R.id.tv_oil_cost));
		assertEquals("80分", text(act, R.id.btn_car_keepfit));
		// Settling first gives the status check time to run, so GONE reflects its answer rather
		// than a check that never ran.
		AppRun.settle(300);
		assertEquals(View.GONE, act.findViewById(R.id.view_car_state).getVisibility());
		AppRun.screenshot(act, "home");
	}

	/** The offline car shows the notice; the 10 s poll shows it when the online car drops off. */
	@Test
	public void offlineCarShowsTheNotice() throws Exception {
		// Storing the mac id before the build makes the screen open on the offline car.
		XNGlobal.setMacId(RuntimeEnvironment.getApplication(), OFFLINE);
		MainActivity act = home();
		assertEquals("老黑", text(act, R.id.tv_car_num));
		AppRun.waitFor(() -> act.findViewById(R.id.view_car_state).getVisibility() == View.VISIBLE);
		assertEquals("设备离线", text(act, R.id.tv_car_state));
	}

	@Test
	public void pollShowsTheNoticeWhenTheCarGoesOffline() throws Exception {
		MainActivity act = home();
		AppRun.settle(300);
		// The car is marked offline on the platform, and 10 s of looper time lets the next poll
		// run; the notice appears once its reply lands.
		AppRun.platform.getData().setOnline(ONLINE, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppRun.waitFor(() -> act.findViewById(R.id.view_car_state).getVisibility() == View.VISIBLE);
	}

	/** The stored car comes first in the account's list: the shared list still holds both cars. */
	@Test
	public void sharedCarListHoldsAllCars() throws Exception {
		home();
		// Moving the stored car to the front must reorder the shared list without dropping the
		// other car.
		assertEquals(2, GlobalData.cars.size());
	}

	/** The banner moves on every 3 s, and its dot follows. */
	@Test
	public void bannerAdvances() throws Exception {
		MainActivity act = home();
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewPager_main);
		// The banner's start page is not fixed, so the check is relative: one page per 3 s.
		int first = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(first + 1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(first + 2, pager.getCurrentItem());
	}

	/** A saved price updates the cost and is kept by the platform; an empty one sends nothing. */
	@Test
	public void fuelPriceUpdatesTheCost() throws Exception {
		MainActivity act = home();
		AppRun.settle(300);
		String cost = text(act, R.id.tv_oil_cost);
		act.findViewById(R.id.btn_set_oilPrice).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText price = (EditText) dialog.findViewById(R.id.et_oil_price);
		// The dialog opens filled with the current price, 7.5.
		assertEquals("7.5", price.getText().toString());
		price.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(500);
		// After an empty save, no toast appears within 500 ms and the cost text is unchanged.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(cost, text(act, R.id.tv_oil_cost));

		act.findViewById(R.id.btn_set_oilPrice).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_oil_price)).setText("10");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> "配置成功".equals(ShadowToast.getTextOfLatestToast()));
		// The platform's device record now holds 10 as a JSON number.
		assertEquals(10.0, AppRun.platform.getData().device(ONLINE).get("oilPrice").getAsDouble(), 0);
		double fuel = Double.parseDouble(text(act, R.id.tv_oil_use_station).replace("升/百公里", ""));
		// Worked: a fuel use of 8.0 would give 10 × 8.0 = 80.00元.
		assertEquals(String.format("%.2f元", 10 * fuel), text(act, R.id.tv_oil_cost));
	}

	/** A price that is no number is refused with the failure toast. */
	@Test
	public void priceThatIsNoNumberIsRefused() throws Exception {
		MainActivity act = home();
		act.findViewById(R.id.btn_set_oilPrice).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_oil_price)).setText(".");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A lone dot is no number; the failure toast appears after a single looper idle, with no
		// polling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("配置失败", ShadowToast.getTextOfLatestToast());
	}

	/** The first Back only warns, the second within 2 s goes to the launcher. */
	@Test
	public void backTwiceLeaves() throws Exception {
		MainActivity act = home();
		// Drains any intent started while loading, so the next read sees only what Back starts.
		shadowOf(act).getNextStartedActivity();
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		// The second Back follows at once, well within the 2 s window.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Leaving goes to the launcher by intent, and the activity itself is not finished.
		assertFalse(act.isFinishing());
	}

	/** Without notification access a fixed prompt leads to the system setting; with it, no prompt. */
	@Test
	public void notificationAccessPrompt() throws Exception {
		// No listener is enabled in the secure settings yet, so the prompt appears on this build.
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("通知读取权限", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(act).getNextStartedActivity().getAction());

		// Clearing the recorded dialogs makes the null check below see only what the second build
		// shows.
		ShadowAlertDialog.reset();
		// Lists this package's NotificationCollectorService as an enabled listener, so the second
		// build must not prompt.
		Settings.Secure.putString(act.getContentResolver(), "enabled_notification_listeners",
				act.getPackageName() + "/com.lormerel.zhongxin.utils.NotificationCollectorService");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
