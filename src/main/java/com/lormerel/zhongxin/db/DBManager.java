package com.lormerel.zhongxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 数据库管理。The DAOs create their own tables, so the helper creates none. Conditions are built
 * as "name = ?" joined with AND (find, udpate) or OR (findOr, udpateOr), and the values are bound
 * as parameters.
 */
public class DBManager {

	private static final String DB_NAME = "zhongxin.db";
	private static final int DB_VERSION = 1;
	private static DBManager dbManager;
	private DBHelper helper;
	private SQLiteDatabase db;

	private DBManager(Context context) {
		helper = new DBHelper(context.getApplicationContext());
	}

	public static synchronized DBManager getInstance(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	/**
	 * 打开数据库。Every DAO calls it, so an open database is kept.
	 */
	public synchronized void open() {
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	public void executeSql(String sql) {
		db.execSQL(sql);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	/**
	 * 条件查询：names[i] = values[i]，用 AND 连接
	 */
	public Cursor find(String table, String[] names, String[] values, String groupBy,
			String having, String orderBy) {
		return db.query(table, null, where(Arrays.asList(names), " AND "), values, groupBy,
				having, orderBy);
	}

	/**
	 * 条件查询：names[i] = values[i]，用 OR 连接
	 */
	public Cursor findOr(String table, List<String> names, String[] values, String groupBy,
			String having, String orderBy) {
		return db.query(table, null, where(names, " OR "), values, groupBy, having, orderBy);
	}

	/**
	 * 更新：names[i] = values[i]，用 AND 连接
	 */
	public int udpate(String table, String[] names, String[] values, ContentValues contentValues) {
		return db.update(table, contentValues, where(Arrays.asList(names), " AND "), values);
	}

	/**
	 * 更新：names[i] = values[i]，用 OR 连接
	 */
	public int udpateOr(String table, List<String> names, String[] values,
			ContentValues contentValues) {
		return db.update(table, contentValues, where(names, " OR "), values);
	}

	public Cursor findSql(String sql) {
		return db.rawQuery(sql, null);
	}

	/**
	 * 查询全部行；columns 为 null 时取所有列
	 */
	public Cursor findAll(String table, String[] columns) {
		return db.query(table, columns, null, null, null, null, null);
	}

	private String where(List<String> names, String operator) {
		StringBuilder selection = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				selection.append(operator);
			}
			selection.append(names.get(i)).append(" = ?");
		}
		return selection.toString();
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
