package com.lormerel.zhongxin.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J13: the update check home runs on start, against the platform's version service and version file. */
@RunWith(RobolectricTestRunner.class)
public class XNUpdateManagerTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startPlatform();
		AppRun.login("demo", "123456");
	}

	@After
	public void tearDown() {
		AppRun.stopPlatform();
	}

	private static AlertDialog offer() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void currentVersionIsNotOffered() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("isLastAppVersion", 0).contains("isLastAppVersion"));
		AppRun.settle(1000);
		assertTrue(VersionUtils.getIsLastAppVersion(RuntimeEnvironment.getApplication()).getIsLastest() == 0);
		assertTrue(offer() == null);
	}

	@Test
	public void higherVersionIsOffered() throws Exception {
		AppRun.platform.getData().setLatestVersion(String.valueOf(XNGlobal.getVer() + 1));
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.waitFor(() -> offer() != null);
		AlertDialog dialog = offer();
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("立即更新"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
