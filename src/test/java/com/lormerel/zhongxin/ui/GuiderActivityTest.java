/*
 * Drives the first-run guide under Robolectric. On the first launch, one button steps a four-page
 * pager and its last click starts the login screen and finishes the guide. A second launch in the
 * same method relies on what the first run left behind and must go straight to login, so the two
 * halves must stay in this order.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.example.showcar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuiderActivityTest {

	/**
	 * Pops the next started intent from the activity's shadow and returns its class name; it
	 * throws a NullPointerException if nothing was started, so it also proves that a start
	 * happened.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The guide's four pages on the first launch, then login; later launches go straight to login. */
	@Test
	public void guideOnFirstLaunchThenStraightToLogin() {
		GuiderActivity guide = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guider_pager);
		Button next = (Button) guide.findViewById(R.id.btn_guider);
		assertEquals(4, pager.getAdapter().getCount());
		// Three clicks move the pager from page 0 through 1 and 2 to 3, the last page, where the
		// button shows the R.string.in label.
		for (int i = 0; i < 3; i++)
			next.performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(guide.getString(R.string.in), next.getText().toString());
		next.performClick();
		assertEquals(LoginActivity1.class.getName(), started(guide));
		assertTrue(guide.isFinishing());

		GuiderActivity later = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		assertEquals(LoginActivity1.class.getName(), started(later));
		assertTrue(later.isFinishing());
	}
}
