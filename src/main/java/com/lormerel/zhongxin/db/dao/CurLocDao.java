/*
 * Keeps alarm-type rows in the SQLite table "alarmstype" through the shared DBManager, using one
 * instance built on the first getCurLocDao call. initAlarmType must run before lookups have data:
 * on the first run it seeds one row per AlarmTypeEnum constant and also seeds the voice-type and
 * main-menu tables, and on later runs it hands off to updateOr. The read methods map cursor rows
 * into AlarmType objects, and isNotify filters one of them by its isEnable and voicetype strings.
 * Every column has text affinity, so SQLite stores the ints that update and updateOr put as text
 * such as "1".
 */
package com.lormerel.zhongxin.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormerel.zhongxin.db.DBManager;
import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.enums.AlarmTypeEnum;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurLocDao {

	public static final String TABLE = "CREATE table IF NOT EXISTS '%s' (_id INTEGER PRIMARY KEY AUTOINCREMENT,desn_hex text,dec text,isEnable text,voicetype text,remarks text);";
	/**
	 * Once this is set, later getCurLocDao calls return it and ignore their Context argument.
	 */
	private static CurLocDao curLocDao;
	private DBManager dbManager;
	private Context context;
	public static final String tableName = "alarmstype";
	private CurLocDao(Context context) {
		// The manager is opened and the table created here, before any insert or query can reach
		// it.
		dbManager = DBManager.getInstance(context);
		dbManager.open();
		dbManager.executeSql(String.format(TABLE, tableName));
		this.context = context;
	}

	public static CurLocDao getCurLocDao(Context context) {
		if (curLocDao == null) {
			curLocDao = new CurLocDao(context);
		}
		return curLocDao;
	}

	/**
	 * 
	 * @功能描述：初始化报警类型
	 */
	public void initAlarmType() {
		List<AlarmType> alarmTypes = getAlarmTypes();

		// First run: the flag is false, so the else branch seeds everything. On later runs
		// updateOr is called instead.
		if (XNGlobal.getIsInitDb(context)) {
			updateOr();
		} else {
			// The flag and the snapshot of the enabled list are stored before seeding. The next
			// call therefore goes to updateOr, which sees the same snapshot and changes nothing
			// until AlarmTypeEnum.getEnable returns a different list.
			XNGlobal.setInitDb(context, true);
			XNGlobal.setInitAlarm(context,
					Arrays.toString(AlarmTypeEnum.getEnable()));
			// The voice-type and main-menu tables are seeded only in this branch, together with
			// the alarm rows.
			VoiceTypeDao voiceTypeDao = VoiceTypeDao.getVoiceTypeDao(context);
			voiceTypeDao.initVoiceTypeDao();
			MainMenuDao mainMenuDao = MainMenuDao.getMainMenuDao(context);
			mainMenuDao.initMainMenu();
			for (AlarmType alarmType : alarmTypes) {
				saveCurLoc(alarmType);
			}
		}
	}

	/**
	 * 
	 * @功能描述：插入报警类型
	 */
	public void saveCurLoc(AlarmType alarmType) {
		// The AlarmType field remarts is written to the column remarks. An insert failure is
		// printed and swallowed, so the caller cannot detect it.
		ContentValues contentValues = new ContentValues();
		contentValues.put("desn_hex", alarmType.desn_hex);
		contentValues.put("dec", alarmType.dec);
		contentValues.put("isEnable", alarmType.isEnable);
		contentValues.put("voicetype", alarmType.voicetype);
		contentValues.put("remarks", alarmType.remarts);
		try {
			dbManager.insert(tableName, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the existed-alarm flag for any row whose isEnable is not "0", then returns the row only
	 * if it is enabled and its voicetype is not "1". For example, isEnable "1" with voicetype "1"
	 * sets the flag but returns null.
	 */
	public AlarmType isNotify(String dec) {
		AlarmType alarmType = getAlarmType(dec);
		if (!alarmType.isEnable.equals("0")) {
			XNGlobal.setIsExistedAlerm(context, true);
		}
		if (alarmType.isEnable.equals("0") || alarmType.voicetype.equals("1")) {
			alarmType = null;
		}
		return alarmType;
	}

	/**
	 * Only the first row whose dec matches is read. If none matches, or the query throws, the
	 * returned AlarmType has no fields set by this method.
	 */
	public AlarmType getAlarmType(String dec) {
		String[] names = { "dec" };
		String[] values = { dec };
		AlarmType alarmType = new AlarmType();
		try {
			Cursor c = dbManager.find(tableName, names, values, null, null,
					null);
			if (c.moveToNext()) {
				alarmType.desn_hex = c.getString(c.getColumnIndex("desn_hex"));
				alarmType.dec = c.getString(c.getColumnIndex("dec"));
				alarmType.isEnable = c.getString(c.getColumnIndex("isEnable"));
				alarmType.voicetype = c
						.getString(c.getColumnIndex("voicetype"));
				alarmType.remarts = c.getString(c.getColumnIndex("remarks"));

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmType;
	}

	public void updateOr() {
		String[] dec = AlarmTypeEnum.getEnable();
		// The stored snapshot is compared as text in the Arrays.toString form, such as "[x, y]".
		// Any change in the content or order of the list triggers the update.
		if (!XNGlobal.getInitAlarm(context).equals(Arrays.toString(dec))) {
			XNGlobal.setInitAlarm(context, Arrays.toString(dec));
			List<String> names = new ArrayList<String>();
			String[] values = dec;
			// 更新操作符
			for (int i = 0; i < values.length; i++) {
				// One "dec" name per value, so names and values pair up by index for udpateOr.
				names.add("dec");
			}
			ContentValues contentValues = new ContentValues();
			// Only isEnable=1 is written, so rows whose dec is not in the list keep their current
			// isEnable.
			contentValues.put("isEnable", 1);
			try {
				dbManager.udpateOr(tableName, names, values, contentValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sets isEnable on the rows whose dec matches. The int is stored as text, for example "0" or
	 * "1".
	 */
	public void update(String dec, int isEnable) {

		String[] names = { "dec" };
		String[] values = { dec };
		ContentValues contentValues = new ContentValues();
		contentValues.put("isEnable", isEnable);
		try {
			dbManager.udpate(tableName, names, values, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A voiceType of "1" makes isNotify return null for this dec.
	 */
	public void setVoice(String dec, String voiceType) {
		String[] names = { "dec" };
		String[] values = { dec };
		ContentValues contentValues = new ContentValues();
		contentValues.put("voicetype", voiceType);
		try {
			dbManager.udpate(tableName, names, values, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the rows whose dec is in AlarmTypeEnum.getEnable, whatever their isEnable. On an
	 * exception it returns whatever was read so far.
	 */
	public List<AlarmType> alarmTypes() {
		List<AlarmType> alarmTypes = new ArrayList<AlarmType>();
		List<String> names = new ArrayList<String>();
		String[] values = AlarmTypeEnum.getEnable();
		// 操作符
		for (int i = 0; i < values.length; i++) {
			names.add("dec");
		}
		try {
			Cursor c = dbManager.findOr(tableName, names, values, null, null,
					null);
			while (c.moveToNext()) {
				AlarmType alarmType = new AlarmType();
				alarmType.desn_hex = c.getString(c.getColumnIndex("desn_hex"));
				alarmType.dec = c.getString(c.getColumnIndex("dec"));
				alarmType.isEnable = c.getString(c.getColumnIndex("isEnable"));
				alarmType.voicetype = c
						.getString(c.getColumnIndex("voicetype"));
				alarmType.remarts = c.getString(c.getColumnIndex("remarks"));
				alarmTypes.add(alarmType);
			}
			c.close();
			return alarmTypes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmTypes;
	}

	public List<AlarmType> alarmTypesEnable() {
		List<AlarmType> alarmTypes = new ArrayList<AlarmType>();
		String[] values = AlarmTypeEnum.getEnable();
		// 操作符

		StringBuffer selection = new StringBuffer(
				"select * from alarmstype where (");
		// With values 3 and 7 the query becomes "select * from alarmstype where ( dec  = 3 or  dec
		// = 7) and isEnable=1".
		for (int i = 0; i < values.length; i++) {
			selection.append(" dec ");
			selection.append(" = " + values[i]);
			if (i != values.length - 1) {
				selection.append(" or ");
			}
		}
		selection.append(") and isEnable=1");

		try {
			Cursor c = dbManager.findSql(selection.toString());
			while (c.moveToNext()) {
				AlarmType alarmType = new AlarmType();
				alarmType.desn_hex = c.getString(c.getColumnIndex("desn_hex"));
				alarmType.dec = c.getString(c.getColumnIndex("dec"));
				alarmType.isEnable = c.getString(c.getColumnIndex("isEnable"));
				alarmType.voicetype = c
						.getString(c.getColumnIndex("voicetype"));
				alarmType.remarts = c.getString(c.getColumnIndex("remarks"));
				alarmTypes.add(alarmType);
			}
			c.close();
			return alarmTypes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmTypes;
	}

	/**
	 * 获取报警类型
	 */
	private List<AlarmType> getAlarmTypes() {
		// Builds one AlarmType per enum constant in declaration order. desn_hex is converted to a
		// String by concatenation, and voicetype starts at "0", which isNotify does not suppress.
		List<AlarmType> alarmTypes = new ArrayList<AlarmType>();
		AlarmTypeEnum[] e = AlarmTypeEnum.values();
		for (int i = 0; i < e.length; i++) {
			AlarmType alarmType = new AlarmType();
			alarmType.desn_hex = e[i].getDesn_hex() + "";
			alarmType.dec = e[i].getDec();
			alarmType.isEnable = e[i].getIsEnable();
			alarmType.voicetype = "0";
			alarmType.remarts = e[i].getRemarts();
			alarmTypes.add(alarmType);

		}
		return alarmTypes;
	}
}
