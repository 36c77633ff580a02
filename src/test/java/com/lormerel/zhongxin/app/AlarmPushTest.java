package com.lormerel.zhongxin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.ui.AlarmCenterAct;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.zg118.service.AlarmReceiver;
import com.zg118.service.MyService;
import com.zg118.service.XNService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alarms pushed by the platform reach the user as notifications; the push link heals. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {
	private Application app;
	private XNService service;
	private Car car;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		// the push port is fixed: wait while another run still holds it
		for (int i = 0; AppRun.startPlatform().getPushServer() == null && i < 300; i++) {
			AppRun.stopPlatform();
			Thread.sleep(200);
		}
		service = AppRun.bindXNService();
		// The car returned is the account's first, and all alarms below are pushed for its macid.
		car = AppRun.login("demo", "123456");
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// as LoginActivity1 does: bind the push service, then register the account with it
		app.bindService(new Intent(app, XNService.class), XNGlobal.getXNGlobal().getConnection(),
				Context.BIND_AUTO_CREATE);
		// Runs the main looper so the binding's connection callback is delivered before UserLogin.
		AppRun.settle(50);
		XNGlobal.getXNGlobal().UserLogin(app);
		// the account's pending vibration alarm comes with the push login
		AppRun.waitFor(() -> shadowOf(nm).getNotification(1) != null);
	}

	@After
	public void tearDown() {
		AppRun.stopPlatform();
	}

	private Notification notification() {
		// Every alarm here is posted under id 1, so each test cancels all notifications and waits
		// for id 1 again.
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void pushedAlarmPostsItsNotificationAndOpensTheAlarmCentre() throws Exception {
		Notification n = notification();
		assertEquals("震动报警", n.tickerText.toString());
		assertEquals("车辆发生震动，请及时查看！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The pattern of the vibration alarm that came with the push login in setUp.
		assertArrayEquals(new long[] { 500, 1000, 500, 2000, 500, 3000 },
				shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertTrue(XNGlobal.getIsExistedAlerm(app));

		// Clears notification 1, so the wait below sees only the new one.
		nm.cancelAll();
		AppRun.platform.pushAlarm(car.getMacid(), "6");
		AppRun.waitFor(() -> notification() != null);
		n = notification();
		assertEquals("车管家", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("超速报警", n.tickerText.toString());
		assertEquals("车辆超速行驶，请注意行车安全！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Masked, so other default bits do not matter.
		assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);

		n.contentIntent.send();
		AppRun.settle(50);
		Intent opened = shadowOf(app).getNextStartedActivity();
		// Sending the content intent only records the start; the test builds the activity itself,
		// which clears the alarm flag.
		assertEquals(AlarmCenterAct.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(AlarmCenterAct.class, opened).setup();
		assertFalse(XNGlobal.getIsExistedAlerm(app));
	}

	@Test
	public void switchedOffOrSilentTypePostsNothing() throws Exception {
		nm.cancelAll();
		XNGlobal.setIsExistedAlerm(app, false);
		CurLocDao dao = CurLocDao.getCurLocDao(app);
		dao.update("6", 0);
		// Type 6 is switched off and type 10 is set to 1, which the test's name and checks treat
		// as silent.
		dao.setVoice("10", "1");
		AppRun.platform.pushAlarm(car.getMacid(), "6");
		AppRun.platform.pushAlarm(car.getMacid(), "10");
		// the new-alarm badge comes from the silent "10", which the push link hands over after the "6"
		AppRun.waitFor(() -> XNGlobal.getIsExistedAlerm(app));
		// Once the flag from the later 10 is seen, the earlier 6 has been handled too, so a
		// missing notification covers both.
		assertNull(notification());
	}

	@Test
	public void switchedOnTypeWithoutItsOwnTextIsNotifiedUnderItsLabel() throws Exception {
		nm.cancelAll();
		// Type 1 is switched on; lacking its own text, its ticker is its label.
		CurLocDao.getCurLocDao(app).update("1", 1);
		AppRun.platform.pushAlarm(car.getMacid(), "1");
		AppRun.waitFor(() -> notification() != null);
		assertEquals("SOS", notification().tickerText.toString());
	}

	@Test
	public void pushLinkComesBackOnTheKeepAliveStartRequest() throws Exception {
		nm.cancelAll();
		// Drops the app's push connection on the server side.
		AppRun.platform.getPushServer().closeAll();
		// raised while the app is not connected: the server keeps it for the next push login
		AppRun.platform.pushAlarm(car.getMacid(), "5");
		MyService keepAlive = Robolectric.setupService(MyService.class);
		keepAlive.onStartCommand(new Intent(app, MyService.class), 0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The test reads the broadcast intent of the alarm MyService scheduled instead of waiting
		// for it to fire.
		Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		final int[] tick = { 0 };
		AppRun.waitFor(() -> {
			// Fires on the first poll and then every 20th, leaving time between attempts for a
			// connection to be made.
			if (tick[0]++ % 20 == 0) {
				// the repeating alarm goes off; AlarmReceiver asks XNService to start again
				new AlarmReceiver().onReceive(app, fired);
				Intent start = shadowOf(app).getNextStartedService();
				// The started service is only recorded, so the test hands that intent to the bound
				// service itself.
				service.onStartCommand(start, 0, tick[0]);
			}
			return notification() != null;
		});
		// The alarm raised while disconnected arrives after the new push login.
		assertEquals("断电报警", notification().tickerText.toString());
	}
}
