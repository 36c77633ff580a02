/*
 * Exercises the defence screen: the arm toggle, the invisible switch, the alarm sensitivity dialog
 * and the cut fuel and power command. Tests seed a device's JSON through device before opening the
 * screen and read it back afterwards to check what the platform stored. select switches the
 * current car the same way the picker does. open waits for the screen's first load, so tests call
 * it before touching any control.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.showcar.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.ConfigData;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Defence control against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class SetDefenceActTest {
	/**
	 * Two cars of the demo account: the OFFLINE car is reported offline and refuses commands,
	 * while the tests on ONLINE expect commands to be applied.
	 */
	private static final String ONLINE = "358899051000001", OFFLINE = "358899051000002";

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
		// what MainActivity sets on the home screen (the device-state poll reads outTime)
		XNGlobal.getXNGlobal().configData = new ConfigData("success", "10", "", "25", "5");
	}

	/**
	 * Returns the platform's JSON for that device, so properties set here are what the screen
	 * reads on its next request.
	 */
	private static JsonObject device(String macid) {
		return AppRun.platform.getData().device(macid);
	}

	/** Opens the screen and waits for the defence state (its loading dialog closes). */
	private static SetDefenceAct open() throws Exception {
		SetDefenceAct act = Robolectric.buildActivity(SetDefenceAct.class).setup().get();
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return act;
	}

	/** Chooses the car as SelectCarActivity does. */
	private static void select(String macid) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Fetches the device list with the current session; if no car has that macid, nothing is
		// changed.
		for (Car car : WebUtils.getCarList(XNGlobal.getWebData(Constanst.URL
				+ "GetDateServices.asmx/GetDate?method=getDeviceList&mds=" + XNGlobal.getMDS(app))))
			if (car.getMacid().equals(macid)) {
				XNGlobal.setMacId(app, macid);
				XNGlobal.getXNGlobal().setCar(car);
			}
	}

	/**
	 * Compares drawables by the resource id they were inflated from rather than by their pixels.
	 */
	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static int src(View v) {
		return res(((ImageView) v).getDrawable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void openingShowsTheStoredState() throws Exception {
		// With defence and GPS stored as 1, the toggle, the defence icon and the visibility icon
		// all open in their on state, and the sensitivity button is hidden.
		device(ONLINE).addProperty("defenceStatus", 1);
		device(ONLINE).addProperty("gpsOnOff", 1);
		SetDefenceAct act = open();
		assertEquals(R.drawable.on, res(act.findViewById(R.id.btn_set_defence).getBackground()));
		assertEquals(R.drawable.set_defend_on, src(act.findViewById(R.id.iv_set_defence)));
		assertEquals(R.drawable.car_visible, src(act.findViewById(R.id.img_car_is_visible)));
		assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_alerm_class).getVisibility());
		AppRun.screenshot(act, "SetDefenceAct");
	}

	@Test
	public void armingAsksThenChangesPlatformAndToggle() throws Exception {
		SetDefenceAct act = open();
		View toggle = act.findViewById(R.id.btn_set_defence);
		// The ONLINE car starts disarmed, so a click asks first; only the positive button sends
		// the arm command.
		toggle.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.set_defend_tip), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> res(toggle.getBackground()) == R.drawable.on);
		assertEquals(1, device(ONLINE).get("defenceStatus").getAsInt());
		assertEquals(R.drawable.set_defend_on, src(act.findViewById(R.id.iv_set_defence)));
		assertEquals("设防成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineCarRefusesWithTheOfflineNotice() throws Exception {
		select(OFFLINE);
		SetDefenceAct act = open();
		TextView notify = act.findViewById(R.id.tv_set_up_defence_notify);
		String outLine = act.getString(R.string.device_outLine);
		// The offline notice comes from the state poll, so it is waited for before the toggle is
		// clicked.
		AppRun.waitFor(() -> outLine.equals(notify.getText().toString()));
		act.findViewById(R.id.btn_set_defence).performClick();
		assertEquals(outLine, ShadowToast.getTextOfLatestToast());
		// The refusal comes without a confirmation dialog and leaves the stored state as it was.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, device(OFFLINE).get("defenceStatus").getAsInt());
	}

	/** Another car chosen while away: back on the screen, its state shows and the poll runs again. */
	@Test
	public void resumeShowsTheNewCarsState() throws Exception {
		ActivityController<SetDefenceAct> controller = Robolectric.buildActivity(SetDefenceAct.class).setup();
		View toggle = controller.get().findViewById(R.id.btn_set_defence);
		AppRun.waitFor(() -> res(toggle.getBackground()) == R.drawable.off);
		// The car is changed only while the screen is stopped, so the restart and resume alone
		// must bring in OFFLINE's stored armed state and its offline notice.
		controller.pause().stop();
		select(OFFLINE);
		controller.restart().resume();
		AppRun.waitFor(() -> res(toggle.getBackground()) == R.drawable.on);
		TextView notify = controller.get().findViewById(R.id.tv_set_up_defence_notify);
		String outLine = controller.get().getString(R.string.device_outLine);
		AppRun.waitFor(() -> outLine.equals(notify.getText().toString()));
	}

	@Test
	public void invisibleSwitchStoresGpsOnOff() throws Exception {
		SetDefenceAct act = open();
		// The invisible tab reveals the visibility toggle; turning that toggle on asks first.
		act.findViewById(R.id.rb_car_invisible).performClick();
		View toggle = act.findViewById(R.id.btn_car_isvisible);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		toggle.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> res(toggle.getBackground()) == R.drawable.on);
		assertEquals(1, device(ONLINE).get("gpsOnOff").getAsInt());
		assertEquals(act.getString(R.string.set_sucess), ShadowToast.getTextOfLatestToast());
		// With the car invisible, the alarm center button is expected to be hidden.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_aler_center).getVisibility());
		// switching back is sent at once, without asking
		toggle.performClick();
		AppRun.waitFor(() -> res(toggle.getBackground()) == R.drawable.off);
		// The same dialog object as before shows that switching off built no new confirmation.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, device(ONLINE).get("gpsOnOff").getAsInt());
	}

	private static Dialog alarmClassDialog(SetDefenceAct act) {
		act.findViewById(R.id.btn_alerm_class).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void sensitivityIsSentShownAndKeptForThatCar() throws Exception {
		SetDefenceAct act = open();
		Dialog dialog = alarmClassDialog(act);
		// img_default checked marks the default level before anything is sent.
		assertEquals(R.drawable.alarm_cb_p, src(dialog.findViewById(R.id.img_default)));
		dialog.findViewById(R.id.view_highest).performClick();
		String sent = act.getString(R.string.str_send_ok);
		AppRun.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, device(ONLINE).get("alarmLevel").getAsInt());
		// A fresh screen for the same car shows highest checked, so the choice is kept; for
		// OFFLINE below it is still default, so the choice is kept per car.
		assertEquals(R.drawable.alarm_cb_p, src(alarmClassDialog(open()).findViewById(R.id.img_highest)));
		select(OFFLINE);
		assertEquals(R.drawable.alarm_cb_p, src(alarmClassDialog(open()).findViewById(R.id.img_default)));
	}

	@Test
	public void refusedSensitivityIsNotKept() throws Exception {
		// Removing SETALARM from the device's command list makes the platform refuse the
		// sensitivity command.
		device(ONLINE).getAsJsonArray("commands").remove(new JsonPrimitive("SETALARM"));
		SetDefenceAct act = open();
		alarmClassDialog(act).findViewById(R.id.view_lowest).performClick();
		String refused = act.getString(R.string.str_nonsupport);
		AppRun.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the dialog reopened on the same screen still has default checked.
		assertEquals(R.drawable.alarm_cb_p, src(alarmClassDialog(act).findViewById(R.id.img_default)));
	}

	@Test
	public void cutFuelAndPowerNeedsTheDevicePassword() throws Exception {
		SetDefenceAct act = open();
		act.findViewById(R.id.btn_duan_oil_duan_dian).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with an empty password shows the prompt toast and leaves the dialog open;
		// with a password the dialog closes and the command is sent.
		dialog.findViewById(R.id.btn_Positive).performClick();
		assertEquals(act.getString(R.string.cont_shurushebeimima), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_psw_duan_oil)).setText("123456");
		dialog.findViewById(R.id.btn_Positive).performClick();
		assertFalse(dialog.isShowing());
		AppRun.waitFor(() -> "断油断电指令已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The relay property set to closed shows that the platform received the command.
		assertEquals("closed", device(ONLINE).get("relay").getAsString());
	}
}
