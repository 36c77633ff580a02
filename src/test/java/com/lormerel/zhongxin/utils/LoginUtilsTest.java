/*
 * Saves a login and reads it back field by field, so saveLogin and getLastLogin agree on where
 * each value goes.
 */
package com.lormerel.zhongxin.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lormerel.zhongxin.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved login that auto-login, re-login and the push service read back. */
@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

	@Test
	public void savedLoginRoundTrips() {
		Context context = RuntimeEnvironment.getApplication();
		// The User arguments run id, user name, password, service name and service URL, matching
		// the getters below.
		LoginUtils.saveLogin(context, new User("8", "13800000000", "pw", "18gps", "http://127.0.0.1:8080/"));
		User user = LoginUtils.getLastLogin(context);
		assertEquals("8", user.getId());
		assertEquals("13800000000", user.getUserName());
		assertEquals("pw", user.getPsw());
		assertEquals("18gps", user.getServiceName());
		assertEquals("http://127.0.0.1:8080/", user.getServiceUrl());
	}
}
