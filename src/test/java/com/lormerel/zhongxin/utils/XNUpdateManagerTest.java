/*
 * Logs in before each test and starts MainActivity, then watches its start-up update check. With
 * the platform's data left as is, the saved version flag reads 0 and no 发现新版本 dialog appears. With
 * the latest version set one above XNGlobal.getVer(), that dialog shows, its 立即更新 button downloads
 * xyXiaKe.apk, and the activity starts a VIEW intent for it as an Android package.
 */
package com.lormerel.zhongxin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update check home runs on start, against the platform's version service and version file, and its download. */
@RunWith(RobolectricTestRunner.class)
public class XNUpdateManagerTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
	}

	/**
	 * Returns the first still-showing AlertDialog titled 发现新版本 among those shown so far, or null.
	 */
	private static AlertDialog offer() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void currentVersionIsNotOffered() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The preference write marks the check as done. Settling for a further second gives a late
		// dialog time to appear before the test asserts there is none.
		AppRun.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("isLastAppVersion", Context.MODE_PRIVATE).contains("isLastAppVersion"));
		AppRun.settle(1000);
		assertTrue(VersionUtils.getIsLastAppVersion(RuntimeEnvironment.getApplication()).getIsLastest() == 0);
		assertTrue(offer() == null);
	}

	@Test
	public void higherVersionIsDownloadedAndHandedToInstaller() throws Exception {
		AppRun.platform.getData().setLatestVersion(String.valueOf(XNGlobal.getVer() + 1));
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.waitFor(() -> offer() != null);
		AlertDialog dialog = offer();
		assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda hand out the intent it found.
		Intent[] install = new Intent[1];
		AppRun.waitFor(() -> (install[0] = shadowOf(act).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The data URI's path names the downloaded file, whose bytes must match the content served
		// for the new version.
		File apk = new File(install[0].getData().getPath());
		assertEquals("xyXiaKe.apk", apk.getName());
		assertEquals("stand-in package: xyXiaKe version " + (XNGlobal.getVer() + 1) + "\n",
				new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}
}
