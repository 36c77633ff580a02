package com.lormerel.zhongxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.ConfigData;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.LoginUtils;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.zg118.service.XNService;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformData;
import standin.PlatformServer;

/**
 * Test helper: the host's part of running the app here. Starts the stand-in platform with fresh
 * data, points the app's fixed hosts at it (JVM proxy setting) and its chosen platform
 * (Constanst.URL, as picking the stand-in's row on the login screen does), binds XNService as the
 * system would, and waits on the paused main looper.
 */
public final class AppRun {
	public static PlatformServer platform;

	private AppRun() {
	}

	/** Starts the stand-in platform (HTTP on a free port, push on XNTCPClient.PORT). */
	public static PlatformServer startPlatform() throws Exception {
		return startPlatform(new PlatformData());
	}

	/** Starts it anew, on the data file's text with `from` replaced by `to`. */
	public static PlatformServer startPlatform(String from, String to) throws Exception {
		stopPlatform();
		String json = new String(Files.readAllBytes(Paths.get(PlatformData.DEFAULT_FILE)), StandardCharsets.UTF_8);
		return startPlatform(new PlatformData(new ByteArrayInputStream(json.replace(from, to).getBytes(StandardCharsets.UTF_8))));
	}

	private static PlatformServer startPlatform(PlatformData data) throws Exception {
		platform = PlatformServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(platform.getPort()));
		Constanst.URL = platform.getUrl();
		return platform;
	}

	public static void stopPlatform() {
		if (platform != null)
			platform.stop();
		platform = null;
	}

	/** A test class's rule: each test runs against its own stand-in platform, started before it and stopped after. */
	public static class PlatformRule extends ExternalResource {
		@Override
		protected void before() throws Exception {
			startPlatform();
		}

		@Override
		protected void after() {
			stopPlatform();
		}
	}

	/** Creates XNService and hands it to every bindService, as the system does. */
	public static XNService bindXNService() {
		Application app = RuntimeEnvironment.getApplication();
		XNService service = Robolectric.setupService(XNService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XNService.class),
				service.onBind(null));
		return service;
	}

	/**
	 * Leaves the app as LoginActivity1's successful login does (saved login, mds, user name), with
	 * the account's first car current, MainActivity's default configuration and the screen size
	 * that the login screen reads. Returns that car.
	 */
	public static Car login(String userName, String psw) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JSONObject reply = new JSONObject(XNGlobal.getWebData(Constanst.URL
				+ "GetDateServices.asmx/loginSystem?LoginName=" + userName + "&LoginPassword=" + psw
				+ "&LoginType=ENTERPRISE&language=cn&ISMD5=0&timeZone=8&apply=APP"));
		String mds = reply.getString("mds");
		User user = new User(reply.getString("id"), userName, psw, "18gps", Constanst.URL);
		XNGlobal xnGlobal = XNGlobal.getXNGlobal(app);
		xnGlobal.setUser(user);
		LoginUtils.saveLogin(app, user);
		xnGlobal.setMds(mds);
		XNGlobal.setMDS(app, mds);
		XNGlobal.setUserName(app, userName);
		xnGlobal.setisLogined(true);
		xnGlobal.configData = new ConfigData("success", "2", "", "25", "5");
		Constanst.screenWidth = app.getResources().getDisplayMetrics().widthPixels;
		Constanst.screenHeight = app.getResources().getDisplayMetrics().heightPixels;
		List<Car> cars = WebUtils.getCarList(XNGlobal.getWebData(Constanst.URL
				+ "GetDateServices.asmx/GetDate?method=getDeviceList&mds=" + mds));
		GlobalData.cars = cars;
		Car car = cars.get(0);
		xnGlobal.setCar(car);
		XNGlobal.setMacId(app, car.getMacid());
		return car;
	}

	/** Runs the main looper until the condition holds (background replies are posted to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Runs the main looper for a while (for replies the test does not wait on by a condition). */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** Saves the activity's window as target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
