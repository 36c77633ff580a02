/*
 * Covers the About screen and the two screens it opens. About shows the version and checks for an
 * update, which answers with a toast. It also opens OperateGuiderActivity and ChangeUserAct. The
 * guide button steps through the pages and then closes the screen. ChangeUserAct refuses an empty
 * message, clears a sent one, and can switch user back to the login screen. The session comes from
 * logging in before each test.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

/** About (version, update check, guide, feedback) and the feedback screen ChangeUserAct. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	/**
	 * Reads the text of a TextView found by id on the given screen.
	 */
	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsVersionChecksUpdateAndOpensScreens() throws Exception {
		About act = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("V16073001", text(act, R.id.tv_vision));
		AppRun.screenshot(act, "about");

		act.findViewById(R.id.View_online_update).performClick();
		// The update check answers later, so the test polls until any toast appears before reading
		// its text.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.View_operate_guider).performClick();
		// getNextStartedActivity also takes the intent off Robolectric's queue, so the check after
		// the next click sees only that click's screen.
		assertEquals(OperateGuiderActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.View_msg).performClick();
		assertEquals(ChangeUserAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guidePagesThroughAndCloses() {
		OperateGuiderActivity act = Robolectric.buildActivity(OperateGuiderActivity.class).setup().get();
		Button next = (Button) act.findViewById(R.id.btn_guider);
		// Three clicks reach the last page, where the button turns into "return"; the fourth click
		// then finishes the screen.
		for (int i = 0; i < 3; i++)
			next.performClick();
		assertEquals(act.getString(R.string.home_fanhui), next.getText().toString());
		next.performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void feedbackRefusesEmptyMessage() throws Exception {
		ChangeUserAct act = Robolectric.buildActivity(ChangeUserAct.class).setup().get();
		// Shows the same version number as About, with a different prefix.
		assertEquals("版本号：16073001", text(act, R.id.tv_vision));
		act.findViewById(R.id.btn_msg).performClick();
		assertEquals(act.getString(R.string.msg_empty), ShadowToast.getTextOfLatestToast());
		// An empty message gives only a toast, with no send dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		EditText msg = (EditText) act.findViewById(R.id.et_msg);
		msg.setText("定位偶尔不准");
		act.findViewById(R.id.btn_msg).performClick();
		// A sent message empties the field and shows the send_msg dialog.
		assertEquals("", msg.getText().toString());
		assertEquals(act.getString(R.string.send_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void switchUserFromFeedbackReturnsToLogin() {
		ChangeUserAct act = Robolectric.buildActivity(ChangeUserAct.class).setup().get();
		act.findViewById(R.id.btn_change_user).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity1.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isChanged", false));
		// Switching user clears the current car before the login screen starts.
		assertNull(XNGlobal.getXNGlobal().getCar());
		assertTrue(act.isFinishing());
	}
}
