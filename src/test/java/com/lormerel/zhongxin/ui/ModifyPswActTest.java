/*
 * Fills ModifyPswAct's old, new and repeat fields, clicks the submit button, and reads the latest
 * toast. Local checks answer at once through submit(). The platform's answer comes later and is
 * waited for through platformReply(). A successful change is proved by logging in, or asking the
 * platform, with the new password.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password: the input checks, the platform's refusal of a wrong old password, a change (also with & and +). */
@RunWith(RobolectricTestRunner.class)
public class ModifyPswActTest {
	/**
	 * Built fresh for each test after setUp's login, so every field starts empty.
	 */
	private ModifyPswAct act;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
		act = Robolectric.buildActivity(ModifyPswAct.class).setup().get();
	}

	private String submit(String old, String psw, String again) {
		// Clearing the toasts first means a null result proves the click showed no toast of its
		// own.
		ShadowToast.reset();
		((EditText) act.findViewById(R.id.et_old_psw)).setText(old);
		((EditText) act.findViewById(R.id.et_new_psw)).setText(psw);
		((EditText) act.findViewById(R.id.et_re_psw)).setText(again);
		act.findViewById(R.id.btn_modify_psw).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private String platformReply() throws Exception {
		// Waits for any toast, so it is only meaningful after submit() has cleared earlier ones.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void inputIsChecked() {
		assertEquals("修改密码", ((android.widget.TextView) act.findViewById(R.id.tv_title_function)).getText().toString());
		// A lone space counts as an empty old password. The checks then run in order: new
		// password, repeat, match, and finally new equal to old.
		assertEquals(act.getString(R.string.up_old), submit(" ", "654321", "654321"));
		assertEquals(act.getString(R.string.up_new), submit("123456", "", "654321"));
		assertEquals(act.getString(R.string.up_agin), submit("123456", "654321", ""));
		assertEquals(act.getString(R.string.reg_pwdisno1), submit("123456", "654321", "654320"));
		assertEquals(act.getString(R.string.reg_tow_psw_same), submit("123456", "123456", "123456"));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		// No local toast means the input passed the local checks and was sent to the platform.
		assertEquals(null, submit("111111", "654321", "654321"));
		assertEquals("原密码错误", platformReply());
		// After a refusal the new password field keeps its text.
		assertEquals("654321", ((EditText) act.findViewById(R.id.et_new_psw)).getText().toString());
	}

	@Test
	public void changeTakesEffectAtNextLogin() throws Exception {
		submit("123456", "654321", "654321");
		assertEquals("密码修改成功", platformReply());
		// After success the old password field is cleared, and the next login with the new
		// password must succeed.
		assertEquals("", ((EditText) act.findViewById(R.id.et_old_psw)).getText().toString());
		AppRun.login("demo", "654321");
	}

	@Test
	public void passwordWithAmpersandAndPlusIsKeptAsTyped() throws Exception {
		submit("123456", "a&b+1", "a&b+1");
		assertEquals("密码修改成功", platformReply());
		// Asks the platform directly, proving the & and + reached it unchanged through the
		// request.
		assertTrue(AppRun.platform.getData().login("demo", "a&b+1"));
	}
}
