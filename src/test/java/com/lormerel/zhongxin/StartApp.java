package com.lormerel.zhongxin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: mvn -B -q test -Dtest=StartApp -Dstart=true (does nothing without
 * -Dstart). The host's part of starting the app: the stand-in platform with the proxy set,
 * XNService bound as the system would, then the manifest's launcher inside the application;
 * the first screen is saved as a PNG and its path printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Assume.assumeTrue(Boolean.getBoolean("start"));
		AppRun.startPlatform();
		try {
			AppRun.bindXNService();
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
			AppRun.settle(500);
			System.out.println("First screen (" + launcher.getSimpleName() + "): "
					+ AppRun.screenshot(first, "start").getAbsolutePath());
		} finally {
			AppRun.stopPlatform();
		}
	}
}
