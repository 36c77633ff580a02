package com.lormerel.zhongxin.app;

import com.lormerel.zhongxin.db.DBManager;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.db.dao.MainMenuDao;
import com.lormerel.zhongxin.db.dao.VoiceTypeDao;

import java.lang.reflect.Field;

/**
 * Robolectric uses this class in place of DemoApplication (a Test-prefixed class in the same
 * package). Every test gets a new application and a new data directory, while DBManager and the
 * DAOs are process-wide singletons that would keep the previous test's database: they are cleared
 * before the app's own start creates them again.
 */
public class TestDemoApplication extends DemoApplication {

	@Override
	public void onCreate() {
		clear(DBManager.class, "dbManager");
		clear(CurLocDao.class, "curLocDao");
		clear(MainMenuDao.class, "mainMenuDao");
		clear(VoiceTypeDao.class, "voiceTypeDao");
		super.onCreate();
	}

	private static void clear(Class<?> c, String name) {
		try {
			Field field = c.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
