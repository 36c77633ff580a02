/*
 * Checks the alarm-type table through CurLocDao, backed by each test's own database. It checks two
 * things: the seeded rows, and how isNotify answers enabled, disabled and unknown codes. It also
 * checks that isNotify sets XNGlobal's existing-alarm flag.
 */
package com.lormerel.zhongxin.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm-type table that the app seeds at its first start and the push path consults. */
@RunWith(RobolectricTestRunner.class)
public class CurLocDaoTest {
	/**
	 * TestDemoApplication clears the DAO singletons before the app starts, so this context comes
	 * with a newly seeded database for every test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final CurLocDao dao = CurLocDao.getCurLocDao(context);

	@Test
	public void firstStartSeedsTheAlarmTypesOnce() {
		// The app's start has already run this seeding, so calling it again and still counting six
		// rows shows a second call adds no duplicates.
		dao.initAlarmType();
		assertEquals(6, dao.alarmTypes().size());
		assertEquals(3, VoiceTypeDao.getVoiceTypeDao(context).voiceTypes().size());
		AlarmType gaosu = dao.getAlarmType("6");
		assertEquals("1", gaosu.isEnable);
		assertEquals("0", gaosu.voicetype);
		assertEquals("高速", gaosu.remarts);
	}

	@Test
	public void isNotifyAnswersForEnabledDisabledAndUnknownCodes() {
		// Code 26 is not among the seeded types, so the answer is null. An unknown code also
		// yields null.
		assertNull(dao.isNotify("26"));
		assertNull(dao.isNotify("99"));
		// For an unknown code, getAlarmType gives a disabled row ("0") rather than null.
		assertEquals("0", dao.getAlarmType("99").isEnable);
		// Two null answers leave the flag unset; only the enabled hit below turns it true.
		assertFalse(XNGlobal.getIsExistedAlerm(context));

		AlarmType enabled = dao.isNotify("6");
		assertNotNull(enabled);
		assertEquals("6", enabled.dec);
		assertTrue(XNGlobal.getIsExistedAlerm(context));

		// Passing 0 disables type 6, after which it no longer notifies.
		dao.update("6", 0);
		assertNull(dao.isNotify("6"));
	}
}
