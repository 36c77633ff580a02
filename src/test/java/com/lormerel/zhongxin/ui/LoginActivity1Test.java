/*
 * Covers the login screen: choosing a server from a list fetched from the platform, keeping that
 * list across starts, input checks and login, saved accounts stored through xUtils DbUtils, and
 * the find-password link. Popup lists are found through the application shadow's latest popup
 * window, and started screens are read from the activity shadow's next started intent.
 * Constanst.URL is static and outlives a single screen, so tests that need the default server set
 * it first.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lidroid.xutils.DbUtils;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Service;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.utils.Constanst;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivity1Test {
	private static final String DEFAULT_URL = "http://vipapi.gpsvendor.example/";
	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	private static LoginActivity1 open() {
		return Robolectric.buildActivity(LoginActivity1.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/**
	 * Only the most recent popup of the whole application is searched, so it must have been opened
	 * just before.
	 */
	private ListView popupList(int id) {
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The list comes from getAppUrl; choosing a row names it and makes it the platform. */
	@Test
	public void serverListFillsAndChoosingSetsPlatform() throws Exception {
		Constanst.URL = DEFAULT_URL;
		LoginActivity1 login = open();
		login.findViewById(R.id.et_service_lists).performClick();
		ListView list = popupList(R.id.listView_select_service);
		// The adapter is set when the fetch replies, so both its presence and its count of 2 are
		// polled.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		assertEquals("Local", text(login, R.id.et_service_lists));
		// Choosing row 0, named Local, points Constanst.URL at the platform's own address.
		assertEquals(AppRun.platform.getUrl(), Constanst.URL);
		AppRun.screenshot(login, "login");
	}

	/** A server address with a hyphen: the list kept from the last start is offered at the next. */
	@Test
	public void keptServerListWithHyphenIsOfferedAgain() throws Exception {
		// The platform offers two host names, one with a hyphen, which must survive being stored
		// and read back.
		AppRun.startPlatform("vipapi.gpsvendor.example", "vipapi.gps-service.example");
		open().findViewById(R.id.et_service_lists).performClick();
		ListView fetched = popupList(R.id.listView_select_service);
		AppRun.waitFor(() -> fetched.getAdapter() != null && fetched.getAdapter().getCount() == 2);
		// A second screen shows the stored list straight away; its row count is asserted without
		// any wait.
		open().findViewById(R.id.et_service_lists).performClick();
		ListView kept = popupList(R.id.listView_select_service);
		assertEquals(2, kept.getAdapter().getCount());
		// The row order is not asserted, so both URLs are joined and searched.
		String urls = ((Service) kept.getAdapter().getItem(0)).getServerURL() + " " + ((Service) kept.getAdapter().getItem(1)).getServerURL();
		assertTrue(urls, urls.contains("http://vipapi.gps-service.example/"));
		// the second start's own fetch ends before the platform stops, so its answer reaches no later test
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The input checks and the platform's refusal as toasts, then home; next time by itself. */
	@Test
	public void loginChecksThenOpensHomeAndLogsInByItselfNextTime() throws Exception {
		LoginActivity1 login = open();
		// With both fields empty, the user-name check fires first; the password check comes only
		// once a name is typed.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.log_usernil), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_user_name, "demo");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.log_pwd), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_psw, "654321");
		login.findViewById(R.id.btn_login).performClick();
		String refused = login.getString(R.string.userName_psw_erro);
		// The refusal comes from the platform's reply, so it is awaited rather than read at once.
		AppRun.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_psw, "123456");
		login.findViewById(R.id.btn_login).performClick();
		AppRun.waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), started(login));

		Constanst.URL = DEFAULT_URL; // as after a restart
		LoginActivity1 again = open();
		// The reopened screen restores the saved server address during creation, before any reply,
		// and then logs in without a click.
		assertEquals(AppRun.platform.getUrl(), Constanst.URL);
		AppRun.waitFor(again::isFinishing);
		assertEquals(MainActivity.class.getName(), started(again));
	}

	/** The saved accounts are listed; picking one fills the fields; deleting one removes it. */
	@Test
	public void savedAccountsFillAndDelete() throws Exception {
		// Two users are saved straight into the database the screen reads, both built with the
		// platform's URL.
		DbUtils db = DbUtils.create(app);
		db.save(new User("1001", "demo", "123456", "18gps", AppRun.platform.getUrl()));
		db.save(new User("1002", "13800000002", "888888", "18gps", AppRun.platform.getUrl()));
		LoginActivity1 login = open();
		login.findViewById(R.id.img_user_list).performClick();
		ListView list = popupList(R.id.listView_pop);
		assertEquals(2, list.getAdapter().getCount());
		// The item is read before the click so the fields can be compared with the object the
		// adapter holds.
		User picked = (User) list.getAdapter().getItem(1);
		list.performItemClick(null, 1, 1);
		assertEquals(picked.getUserName(), text(login, R.id.et_user_name));
		assertEquals(picked.getPsw(), text(login, R.id.et_psw));

		login.findViewById(R.id.img_user_list).performClick();
		list = popupList(R.id.listView_pop);
		// getView builds row 1 so its delete button can be clicked; the account must then leave
		// both the adapter and the database, and the name field is cleared.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_delete_pop_manager_user).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, db.findAll(User.class).size());
		assertEquals("", text(login, R.id.et_user_name));
	}

	/** The "find password" link opens FindPwsAct, which shows its title. */
	@Test
	public void findPasswordOpens() {
		LoginActivity1 login = open();
		login.findViewById(R.id.tv_find_psw).performClick();
		// The intent LoginActivity1 started is passed to buildActivity, so FindPwsAct is built
		// from exactly what the link sent.
		FindPwsAct find = Robolectric.buildActivity(FindPwsAct.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		assertEquals("找回密码", text(find, R.id.tv_title_function));
	}
}
