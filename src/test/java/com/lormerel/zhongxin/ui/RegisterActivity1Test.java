/*
 * Exercises RegisterActivity1: choosing a server from a dialog list the platform supplies, form
 * checks answered by toasts, and a registration that ends the screen with RESULT_OK. fill() writes
 * a fixed phone and plate, so tests differ only in device and passwords. The first test wires
 * LoginActivity1 to the register screen by hand. It builds the register screen from the intent
 * login started for a result, then hands the result back through receiveResult.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.entity.Service;
import com.lormerel.zhongxin.utils.Constanst;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivity1Test {

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Also works on the screen's input fields, since EditText extends TextView.
	 */
	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Fills the form for phone 13800000009 and plate 粤B99999 with the given device and passwords. */
	private static void fill(Activity reg, String deviceId, String password, String confirm) {
		type(reg, R.id.et_phoe, "13800000009");
		type(reg, R.id.et_device_id, deviceId);
		type(reg, R.id.et_car_num, "粤B99999");
		type(reg, R.id.et_psw, password);
		type(reg, R.id.et_que_ren_psw, confirm);
	}

	/** Pick the platform, register phone and device, and the login screen comes back filled in. */
	@Test
	public void registrationComesBackFilledIn() throws Exception {
		// Constanst.URL is a static shared by the app. Setting it to another address first shows
		// that picking a server later replaces it.
		Constanst.URL = "http://vipapi.gpsvendor.example/";
		LoginActivity1 login = Robolectric.buildActivity(LoginActivity1.class).setup().get();
		login.findViewById(R.id.tv_user_register).performClick();
		// The intent login started for a result is reused, so the register screen is built just as
		// login opened it.
		Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity1 reg = Robolectric.buildActivity(RegisterActivity1.class, open).setup().get();

		reg.findViewById(R.id.tv_select_service_register).performClick();
		// The dialog must be showing and hold the server list. A loading dialog can be the latest
		// one before the list's dialog appears.
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listView_select_service_register) != null);
		Dialog servers = ShadowDialog.getLatestDialog();
		ListView list = (ListView) servers.findViewById(R.id.listView_select_service_register);
		// Two entries mean the platform's server list has arrived.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// A null view with position 0 and id 0 selects the first server, whose address must become
		// Constanst.URL.
		list.performItemClick(null, 0, 0);
		assertEquals(AppRun.platform.getUrl(), Constanst.URL);

		fill(reg, "358899051000009", "666666", "666666");
		reg.findViewById(R.id.btn_register).performClick();
		// A finishing screen shows registration succeeded, and the platform must then accept the
		// new phone and password.
		AppRun.waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertTrue(AppRun.platform.getData().login("13800000009", "666666"));

		// Delivers the register screen's result to login the way the framework would.
		shadowOf(login).receiveResult(open, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("Local", text(login, R.id.et_service_lists));
		assertEquals("13800000009", text(login, R.id.et_user_name));
		assertEquals("666666", text(login, R.id.et_psw));
	}

	/** A server address with a hyphen: the list kept from the last visit is offered at the next. */
	@Test
	public void keptServerListWithHyphenIsOfferedAgain() throws Exception {
		// Starts the platform with two host names, so the server list it serves includes one with
		// a hyphen.
		AppRun.startPlatform("vipapi.gpsvendor.example", "vipapi.gps-service.example");
		// The first visit fetches the list, and the screen is expected to keep it for the next
		// visit.
		Robolectric.buildActivity(RegisterActivity1.class).setup().get().findViewById(R.id.tv_select_service_register).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listView_select_service_register) != null);
		ListView fetched = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_select_service_register);
		AppRun.waitFor(() -> fetched.getAdapter() != null && fetched.getAdapter().getCount() == 2);
		// The second visit is expected to show the kept list in a dialog straight away, while its
		// own fetch is still running.
		Robolectric.buildActivity(RegisterActivity1.class).setup().get().findViewById(R.id.tv_select_service_register).performClick();
		ListView kept = null; // the last server dialog shown (the loading dialog comes after it)
		// Walks every dialog shown so far and keeps the last one that holds the server list.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.listView_select_service_register) != null)
				kept = (ListView) d.findViewById(R.id.listView_select_service_register);
		assertEquals(2, kept.getAdapter().getCount());
		// Both server URLs are joined so a failure message shows what was offered.
		String urls = ((Service) kept.getAdapter().getItem(0)).getServerURL() + " " + ((Service) kept.getAdapter().getItem(1)).getServerURL();
		assertTrue(urls, urls.contains("http://vipapi.gps-service.example/"));
		// the second visit's own fetch ends before the platform stops, so its answer reaches no later test
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The screen's checks, then the platform's refusal of a device that has an owner. */
	@Test
	public void checksAndRefusalToast() throws Exception {
		RegisterActivity1 reg = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
		// An empty form first gets the phone prompt; a five-digit phone then gets the format
		// error.
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(reg.getString(R.string.reg_tel), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_phoe, "12345");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(reg.getString(R.string.format_err), ShadowToast.getTextOfLatestToast());
		fill(reg, "358899051000001", "666666", "666667");
		reg.findViewById(R.id.btn_register).performClick();
		// Mismatched passwords are caught locally, before any request.
		assertEquals(reg.getString(R.string.reg_pwdisno1), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_que_ren_psw, "666666");
		reg.findViewById(R.id.btn_register).performClick();
		// With the form valid, the device that already has an owner is refused by the platform,
		// and that answer arrives later as a toast.
		String refused = reg.getString(R.string.registeredMacid);
		AppRun.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordWithUrlReservedCharactersIsRegisteredAsTyped() throws Exception {
		RegisterActivity1 reg = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
		// Both & and + must reach the platform unchanged, as the login check against the
		// platform's data shows.
		fill(reg, "358899051000009", "66&6+6", "66&6+6");
		reg.findViewById(R.id.btn_register).performClick();
		AppRun.waitFor(reg::isFinishing);
		assertTrue(AppRun.platform.getData().login("13800000009", "66&6+6"));
	}
}
