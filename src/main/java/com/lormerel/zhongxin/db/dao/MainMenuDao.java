/*
 * Keeps main-menu entries in the SQLite table "mainMenu" through the shared DBManager, using one
 * instance built on the first getMainMenuDao call. initMainMenu seeds one row per MainMenuEnum
 * constant. The isMome flag splits visible rows (isHidden "0") into two lists: getMainMenusUi
 * returns isMome "0" and getMainMenusMore returns isMome "1", each sorted in memory by position.
 * update moves an entry between the two lists by rewriting isMome, and updatePosition stores a
 * list's order back as positions.
 */
package com.lormerel.zhongxin.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormerel.zhongxin.db.DBManager;
import com.lormerel.zhongxin.entity.MainMenu;
import com.lormerel.zhongxin.enums.MainMenuEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainMenuDao {

	public static final String TABLE = "CREATE table IF NOT EXISTS '%s' (_id INTEGER PRIMARY KEY AUTOINCREMENT, dec text,position text,isMome text,isHidden text,remarks text);";
	/**
	 * Once this is set, later getMainMenuDao calls return it and ignore their Context argument.
	 */
	private static MainMenuDao mainMenuDao;
	private DBManager dbManager;
	private Context context;
	public static final String tableName = "mainMenu";
	private MainMenuDao(Context context) {
		// The manager is opened and the table created before any query can use it.
		dbManager = DBManager.getInstance(context);
		dbManager.open();
		dbManager.executeSql(String.format(TABLE, tableName));
		this.context = context;
	}

	public static MainMenuDao getMainMenuDao(Context context) {
		if (mainMenuDao == null) {
			mainMenuDao = new MainMenuDao(context);
		}
		return mainMenuDao;
	}

	/**
	 * 
	 * @功能描述：初始化主菜单
	 */
	public void initMainMenu() {
		// Each call inserts a new row for every enum constant without checking for existing rows.
		// CurLocDao.initAlarmType runs it only during first-time setup.
		List<MainMenu> mainMenus = getMainMenus();
		for (MainMenu mainMenu : mainMenus) {
			saveMainMenu(mainMenu);
		}
	}

	/**
	 * 
	 * @功能描述：插入主菜单
	 */
	public void saveMainMenu(MainMenu mainMenu) {
		// The MainMenu field remarts is written to the column remarks. An insert failure is
		// printed and swallowed.
		ContentValues contentValues = new ContentValues();
		contentValues.put("dec", mainMenu.dec);
		contentValues.put("position", mainMenu.position);
		contentValues.put("isMome", mainMenu.isMome);
		contentValues.put("isHidden", mainMenu.isHidden);
		contentValues.put("remarks", mainMenu.remarts);
		try {
			dbManager.insert(tableName, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text columns are read with getInt, so SQLite converts the stored digits back to ints. If
	 * no row has this dec, the MainMenu comes back with no fields set here.
	 */
	public MainMenu getMainMenu(String dec) {
		String[] names = { "dec" };
		String[] values = { dec };
		MainMenu mainMenu = new MainMenu();
		try {
			Cursor c = dbManager.find(tableName, names, values, null, null,
					null);
			if (c.moveToNext()) {
				mainMenu.dec = c.getInt(c.getColumnIndex("dec"));
				mainMenu.position = c.getInt(c.getColumnIndex("position"));
				mainMenu.isMome = c.getInt(c.getColumnIndex("isMome"));
				mainMenu.isHidden = c.getInt(c.getColumnIndex("isHidden"));
				mainMenu.remarts = c.getString(c.getColumnIndex("remarks"));

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mainMenu;
	}

	public void update(int dec, int isMome) {

		String[] names = { "dec" };
		// The int dec is turned into a string because the where-values are strings.
		String[] values = { dec + "" };
		ContentValues contentValues = new ContentValues();
		contentValues.put("isMome", isMome);
		try {
			dbManager.udpate(tableName, names, values, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry's position becomes its index in the list. indexOf returns the first equal
	 * element, so a list [A, B, C] of distinct entries is stored as positions 0, 1 and 2.
	 */
	public void updatePosition(List<MainMenu> mainMenus) {

		for (MainMenu mainMenu : mainMenus) {
			String[] names = { "dec" };
			String[] values = { mainMenu.dec + "" };
			ContentValues contentValues = new ContentValues();
			contentValues.put("position", mainMenus.indexOf(mainMenu));
			try {
				dbManager.udpate(tableName, names, values, contentValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<MainMenu> getMainMenusUi() {
		List<MainMenu> mainMenus = new ArrayList<MainMenu>();
		// 操作符

		String[] names = { "isMome", "isHidden" };
		// Both flags must be "0": entries not in the "more" list and not hidden.
		String[] values = { "0", "0" };
		try {
			Cursor c = dbManager.find(tableName, names, values, null, null,
					null);
			while (c.moveToNext()) {
				MainMenu mainMenu = new MainMenu();
				mainMenu.dec = c.getInt(c.getColumnIndex("dec"));
				mainMenu.position = c.getInt(c.getColumnIndex("position"));
				mainMenu.isMome = c.getInt(c.getColumnIndex("isMome"));
				mainMenu.isHidden = c.getInt(c.getColumnIndex("isHidden"));
				mainMenu.remarts = c.getString(c.getColumnIndex("remarks"));
				mainMenus.add(mainMenu);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The sort runs outside the try, so even rows read before an exception come back ordered
		// by position.
		sortList(mainMenus);
		return mainMenus;
	}

	/**
	 * Visible "more" items, ordered by ascending position.
	 */
	public List<MainMenu> getMainMenusMore() {
		List<MainMenu> mainMenus = new ArrayList<MainMenu>();
		// 操作符

		String[] names = { "isMome", "isHidden" };
		// isMome "1" selects the "more" entries. isHidden "0" still excludes hidden ones.
		String[] values = { "1", "0" };
		try {
			Cursor c = dbManager.find(tableName, names, values, null, null,
					null);
			while (c.moveToNext()) {
				MainMenu mainMenu = new MainMenu();
				mainMenu.dec = c.getInt(c.getColumnIndex("dec"));
				mainMenu.position = c.getInt(c.getColumnIndex("position"));
				mainMenu.isMome = c.getInt(c.getColumnIndex("isMome"));
				mainMenu.isHidden = c.getInt(c.getColumnIndex("isHidden"));
				mainMenu.remarts = c.getString(c.getColumnIndex("remarks"));
				mainMenus.add(mainMenu);
			}
			c.close();
			// Here the sort runs only on success. On an exception the partly read list is returned
			// unsorted.
			sortList(mainMenus);
			return mainMenus;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mainMenus;
	}

	/**
	 * 获取主菜单
	 */
	private List<MainMenu> getMainMenus() {
		// Builds one MainMenu per enum constant in declaration order, copying each constant's
		// position and flags as the starting layout.
		List<MainMenu> mainMenus = new ArrayList<MainMenu>();
		MainMenuEnum[] e = MainMenuEnum.values();
		for (int i = 0; i < e.length; i++) {
			MainMenu mainMenu = new MainMenu();
			mainMenu.dec = e[i].getDec();
			mainMenu.position = e[i].getPosition();
			mainMenu.isMome = e[i].getIsMome();
			mainMenu.isHidden = e[i].getIsHidden();
			mainMenu.remarts = e[i].getRemarts();
			mainMenus.add(mainMenu);
		}
		return mainMenus;
	}

	/**
	 * 按位置对菜单列表进行重新排序
	 * 
	 * @param list
	 *            菜单列表
	 */
	private void sortList(List list) {
		// Ascending by position: for positions 2 and 0 the result is 2, so the entry with position
		// 0 comes first. Collections.sort is stable, so equal positions keep their cursor order.
		Collections.sort(list, new Comparator<MainMenu>() {
			public int compare(MainMenu arg0, MainMenu arg1) {
				return arg0.position - arg1.position;
			}
		});
	}
}
