/*
 * Keeps voice types in the SQLite table "voicestype" through the shared DBManager, using one
 * instance built on the first getVoiceTypeDao call. initVoiceTypeDao seeds one row per
 * VoiceTypeEnum constant, and voiceTypes reads every row back as VoiceType objects. CurLocDao
 * stores a voicetype string per alarm, and isNotify treats "1" specially.
 */
package com.lormerel.zhongxin.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormerel.zhongxin.db.DBManager;
import com.lormerel.zhongxin.entity.VoiceType;
import com.lormerel.zhongxin.enums.VoiceTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class VoiceTypeDao {

	public static final String TABLE = "CREATE table IF NOT EXISTS '%s' (_id INTEGER PRIMARY KEY AUTOINCREMENT,voicetype text,remarks text);";
	/**
	 * Once this is set, later getVoiceTypeDao calls return it and ignore their Context argument.
	 */
	private static VoiceTypeDao voiceTypeDao;
	private DBManager dbManager;
	private Context context;
	public static final String tableName = "voicestype";
	private VoiceTypeDao(Context context) {
		// The manager is opened and the table created before any insert or query.
		dbManager = DBManager.getInstance(context);
		dbManager.open();
		dbManager.executeSql(String.format(TABLE, tableName));
		this.context = context;
	}

	public static VoiceTypeDao getVoiceTypeDao(Context context) {
		if (voiceTypeDao == null) {
			voiceTypeDao = new VoiceTypeDao(context);
		}
		return voiceTypeDao;
	}

	/**
	 * 
	 * @功能描述：初始化语音类型
	 */
	public void initVoiceTypeDao() {
		// Each call inserts a new row for every enum constant without checking for existing rows.
		// CurLocDao.initAlarmType runs it only during first-time setup.
		List<VoiceType> voiceTypes = getVoiceTypes();
		for (VoiceType voiceType : voiceTypes) {
			saveVoiceType(voiceType);
		}
	}

	/**
	 * 
	 * @功能描述：插入语音类型
	 */
	public void saveVoiceType(VoiceType voiceType) {
		// The field remarts goes to the column remarks. An insert failure is printed and
		// swallowed.
		ContentValues contentValues = new ContentValues();
		contentValues.put("voicetype", voiceType.voicetype);
		contentValues.put("remarks", voiceType.remarts);
		try {
			dbManager.insert("voicestype", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateOr(String[] dec) {
		List<String> names = new ArrayList<String>();
		String[] values = dec;
		// 更新操作符
		for (int i = 0; i < values.length; i++) {
			names.add("dec");
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("isEnable", 1);
		try {
			dbManager.udpateOr("voicestype", names, values, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
	 * Returns all rows in cursor order, with no filter. On an exception it returns whatever was
	 * read before the failure.
	 */
	public List<VoiceType> voiceTypes() {
		List<VoiceType> voiceTypes = new ArrayList<VoiceType>();
		try {
			Cursor c = dbManager.findAll("voicestype", null);
			while (c.moveToNext()) {
				VoiceType voiceType = new VoiceType();
				voiceType.voicetype = c.getString(c.getColumnIndex("voicetype"));
				voiceType.remarts = c.getString(c.getColumnIndex("remarks"));
				voiceTypes.add(voiceType);
			}
			c.close();
			return voiceTypes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return voiceTypes;
	}

	/**
	 * 获取语音类型
	 */
	private List<VoiceType> getVoiceTypes() {
		// One VoiceType per enum constant in declaration order, with voicetype converted to a
		// String by concatenation to match the text column.
		List<VoiceType> voiceTypes = new ArrayList<VoiceType>();
		VoiceTypeEnum[] e = VoiceTypeEnum.values();
		for (int i = 0; i < e.length; i++) {
			VoiceType voiceType = new VoiceType();
			voiceType.voicetype = e[i].getVoicetype() + "";
			voiceType.remarts = e[i].getRemarts();
			voiceTypes.add(voiceType);
		}
		return voiceTypes;
	}
}
