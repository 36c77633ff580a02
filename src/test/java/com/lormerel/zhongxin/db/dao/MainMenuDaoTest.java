/*
 * Checks the home grid's menu table as the first start seeds it. MainMenuDao orders the visible
 * rows by their stored position, not by dec, and updatePosition saves a new order that the next
 * read returns.
 */
package com.lormerel.zhongxin.db.dao;

import static org.junit.Assert.assertEquals;

import com.lormerel.zhongxin.entity.MainMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home grid's menu as the app's first start seeds it: visible rows by position, a saved order. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuDaoTest {
	private final MainMenuDao dao = MainMenuDao.getMainMenuDao(RuntimeEnvironment.getApplication());

	@Test
	public void visibleMenuIsSortedByPosition() {
		assertEquals("[1, 4, 2, 5, 11, 13]", decs(dao.getMainMenusUi()));
	}

	@Test
	public void savedOrderIsKept() {
		List<MainMenu> menus = dao.getMainMenusUi();
		// Moves the last cell (dec 13) to the front: [1,4,2,5,11,13] becomes [13,1,4,2,5,11].
		menus.add(0, menus.remove(menus.size() - 1));
		dao.updatePosition(menus);
		assertEquals("[13, 1, 4, 2, 5, 11]", decs(dao.getMainMenusUi()));
	}

	/**
	 * Reduces the rows to their dec values as one string, so the whole order is compared in a
	 * single assert.
	 */
	private static String decs(List<MainMenu> menus) {
		List<Integer> decs = new ArrayList<Integer>();
		for (MainMenu menu : menus) {
			decs.add(menu.dec);
		}
		return decs.toString();
	}
}
