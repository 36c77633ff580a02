/*
 * Drives the log-out cell of MainActivity's grid through MainMenuEnum.gotoUi. It logs in first and
 * waits for the main screen to show the car. The log-out cell then raises a confirm dialog.
 * Cancelling the dialog starts nothing and keeps the session. Confirming starts LoginActivity1
 * with CLEAR_TOP and the isChanged extra, clears the login state and the current car, and finishes
 * MainActivity.
 */
package com.lormerel.zhongxin.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.adapter.MainGridViewAdapter;
import com.lormerel.zhongxin.entity.MainMenu;
import com.lormerel.zhongxin.ui.LoginActivity1;
import com.lormerel.zhongxin.ui.MainActivity;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.DraggableGridViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home grid's log-out cell asks first, then returns to the login screen with the session cleared. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuEnumTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		// Each test logs in the demo account before any screen is built.
		AppRun.login("demo", "123456");
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The car number text reads the car's name only once the main screen has loaded the
		// logged-in car, so the grid is read after that point.
		AppRun.waitFor(() -> "小白".equals(((TextView) act.findViewById(R.id.tv_car_num)).getText().toString()));
		DraggableGridViewPager grid = (DraggableGridViewPager) act.findViewById(R.id.draggable_grid_view_pager);
		// Index 5 is the sixth visible cell; in the seeded order [1,4,2,5,11,13] that is dec 13,
		// as the next assert confirms.
		MainMenu logout = ((MainGridViewAdapter) grid.getAdapter()).getItem(5);
		assertEquals(13, logout.dec);

		MainMenuEnum.gotoUi(act, logout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("退出登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the tasks posted to the main looper, so that any work queued by the click has
		// happened before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling starts no screen and keeps the session.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(XNGlobal.getXNGlobal().isLogined());

		MainMenuEnum.gotoUi(act, logout);
		// The second call raises a new dialog, and the test reads that latest one again before
		// confirming.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity1.class.getName(), login.getComponent().getClassName());
		// CLEAR_TOP must be set so that the login screen replaces the screens stacked above it.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(login.getBooleanExtra("isChanged", false));
		assertFalse(XNGlobal.getXNGlobal().isLogined());
		assertNull(XNGlobal.getXNGlobal().getCar());
		assertTrue(act.isFinishing());
	}
}
