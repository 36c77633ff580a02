/*
 * Checks the settings list. Six of its seven rows start their own screens. Switch user and log out
 * both send the app back to login, clear the current car and finish the settings screen. Log out
 * asks first, and cancelling starts nothing.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings list opens its screens; switch user and log out go back to login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemSettingActTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	/**
	 * Clicks a row using a freshly built row view and returns the activity it started, or null
	 * when none was started.
	 */
	private static Intent tap(SystemSettingAct act, int position) {
		ListView list = (ListView) act.findViewById(R.id.listView_setting);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(act).getNextStartedActivity();
	}

	private static void assertBackToLogin(SystemSettingAct act, Intent intent) {
		assertEquals(LoginActivity1.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isChanged", false));
		// CLEAR_TOP is set, so screens above an existing login screen are closed.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(XNGlobal.getXNGlobal().getCar());
		assertTrue(act.isFinishing());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		SystemSettingAct act = Robolectric.buildActivity(SystemSettingAct.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listView_setting);
		// Seven rows in all: the six covered below plus log out.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("小白", ((TextView) act.findViewById(R.id.tv_car_num)).getText().toString());
		// Row 2 is switch user and row 6 is log out; both are tested on their own, so only rows 0,
		// 1, 3, 4 and 5 are tapped here.
		Class<?>[] screens = { ShowInforAct.class, ModifyPswAct.class, null, FunctionShowActivity.class,
				AlermTipVoiceSetAct.class, About.class };
		for (int i = 0; i < screens.length; i++)
			if (screens[i] != null)
				assertEquals(screens[i].getName(), tap(act, i).getComponent().getClassName());
		AppRun.screenshot(act, "settings");
	}

	@Test
	public void switchUserReturnsToLogin() throws Exception {
		SystemSettingAct act = Robolectric.buildActivity(SystemSettingAct.class).setup().get();
		assertBackToLogin(act, tap(act, 2));
	}

	@Test
	public void logoutAsksThenReturnsToLogin() throws Exception {
		SystemSettingAct act = Robolectric.buildActivity(SystemSettingAct.class).setup().get();
		// Log out only opens a dialog, so nothing is started yet.
		assertNull(tap(act, 6));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
		tap(act, 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(50);
		assertBackToLogin(act, shadowOf(act).getNextStartedActivity());
	}
}
