/*
 * Checks re-login with the saved account. After the platform expires sessions, a checkMds request
 * must still end in a success reply under a new session key. ReLogin must also succeed with a
 * saved password that holds URL reserved characters.
 */
package com.lormerel.zhongxin.utils;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReLoginTest {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	/** A request answered 403 logs in again with the saved account and is sent once more. */
	@Test
	public void expiredSessionLogsInAgainAndRepeats() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.login("demo", "123456");
		String oldMds = XNGlobal.getMDS(app);
		AppRun.platform.getData().expireSessions();
		// A one-element array lets the callback hand its result back to the test thread.
		String[] reply = new String[1];
		new CheckMds(app).checkMds(Constanst.URL + "GetDateServices.asmx/GetDate?method=getDeviceList", true,
				false, false, new ICheckMds.NullCheckMds() {
					@Override
					public void onSuccess(String result) {
						reply[0] = result;
					}

					@Override
					public void onFailure(NetworkReasonEnums reason, String result) {
						reply[0] = "failed: " + result;
					}
				});
		AppRun.waitFor(() -> reply[0] != null);
		// The reply itself serves as the failure message, and a changed MDS shows that a new login
		// took place.
		assertTrue(reply[0], new JSONObject(reply[0]).getBoolean("success"));
		assertNotEquals(oldMds, XNGlobal.getMDS(app));
	}

	@Test
	public void savedPasswordWithUrlReservedCharactersLogsInAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The account and the saved login share the same password, so the call can only succeed if
		// the & and + reach the platform intact.
		AppRun.platform.getData().account("demo").addProperty("password", "12&3+4");
		LoginUtils.saveLogin(app, new User("1", "demo", "12&3+4", "18gps", Constanst.URL));
		boolean[] done = new boolean[1];
		ReLogin.reLogin(app, () -> done[0] = true);
		AppRun.waitFor(() -> done[0]);
	}
}
