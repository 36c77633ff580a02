/*
 * Runs XNService against a local push server that accepts every login and records each
 * user-and-password pair. The first test logs in through the service's bound Messenger and expects
 * the pushed alarm to reach the static IXNService receiver wrapped with infoType 1. After the
 * server drops all connections, it expects a start command to log in again. The second test shows
 * an empty password passed through as is. idleUntil runs the main looper between short sleeps
 * until a condition holds.
 */
package com.zg118.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.JsonObject;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.utils.LoginUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.PushServer;

/** XNService's push connection against the stand-in push server, joined as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class XNServiceTest {
	/**
	 * Written by the server's login callback and read by the test, so it is synchronized.
	 */
	private final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> received = new ArrayList<String>();
	private final List<Integer> relayed = new ArrayList<Integer>();
	private PushServer server;

	@After
	public void tearDown() {
		// The receiver is static, so it is cleared to keep one test's service from writing into
		// the next test's lists. Stopping the server frees the port.
		XNService.getRecvData(null);
		if (server != null)
			server.stop();
	}

	@Test
	public void loginGetsThePushedAlarmAndAStartRequestReconnects() throws Exception {
		JsonObject alarm = new JsonObject();
		alarm.addProperty("classify", "9");
		startPushServer(Collections.singletonList(alarm));
		Context context = RuntimeEnvironment.getApplication();
		// The push host is the host of the saved platform address.
		LoginUtils.saveLogin(context, new User("1", "user", "pass", "svc", "http://127.0.0.1:8080/"));
		Intent intent = new Intent(context, XNService.class);
		ServiceController<XNService> controller = Robolectric.buildService(XNService.class, intent).create();
		XNService.getRecvData(new IXNService() {
			@Override
			public void getRecvData(String text) {
				received.add(text);
			}
		});
		Message login = Message.obtain(null, XNService.CONST_APP_REGUSER, "user,pass");
		// Collects the what codes the service sends back to the login's replyTo.
		login.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				relayed.add(msg.what);
			}
		});
		// The service is only created, not bound, so onBind is called directly and its binder
		// wrapped in a Messenger to send the login.
		new Messenger(controller.get().onBind(intent)).send(login);

		idleUntil(() -> received.size() == 1);
		assertEquals("[user,pass]", logins.toString());
		assertEquals("{\"infoType\":\"1\",\"datas\":[{\"classify\":\"9\"}]}", received.get(0));
		assertTrue(relayed.contains(3004));

		server.closeAll();
		// Closing every connection must make the service report 3005 before the start command
		// below leads to a second login.
		idleUntil(() -> relayed.contains(3005));
		controller.startCommand(0, 2);
		idleUntil(() -> received.size() == 2);
		assertEquals("[user,pass, user,pass]", logins.toString());
	}

	@Test
	public void loginDataWithAnEmptyPasswordStillLogsIn() throws Exception {
		startPushServer(Collections.<JsonObject>emptyList());
		Context context = RuntimeEnvironment.getApplication();
		LoginUtils.saveLogin(context, new User("1", "user", "", "svc", "http://127.0.0.1:8080/"));
		Intent intent = new Intent(context, XNService.class);
		XNService service = Robolectric.buildService(XNService.class, intent).create().get();
		new Messenger(service.onBind(intent)).send(Message.obtain(null, XNService.CONST_APP_REGUSER, "user,"));
		idleUntil(() -> logins.size() == 1);
		assertEquals("[user,]", logins.toString());
	}

	/** Starts the push server; it takes every login, noting it in logins, and hands each the given alarms. */
	private void startPushServer(final List<JsonObject> alarms) throws Exception {
		server = new PushServer(XNTCPClient.PORT, new PushServer.Accounts() {
			public boolean login(String userName, String psw) {
				logins.add(userName + "," + psw);
				return true;
			}

			public List<JsonObject> pendingAlarms(String userName) {
				return alarms;
			}
		});
		server.start();
	}

	/**
	 * Makes up to 500 rounds of running the main looper's pending work, checking the condition,
	 * then sleeping 20 ms. That is about 10 seconds of sleep before it fails with "timed out".
	 */
	private static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
