// Stand-in for the xUtils 2 DbUtils used by this app: keeps entity objects in the SQLite database
// "xUtils.db", one table per entity class (its full name with dots replaced by '_'), one column per
// non-static, non-transient field of type String, number or boolean; the field "id" is the primary key
// (generated when numeric).
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";

	private final Context context;

	private DbUtils(Context context) {
		this.context = context;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.getApplicationContext());
	}

	/** 表不存在时返回 null */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		SQLiteDatabase db = open();
		try {
			if (!tableExists(db, entityType))
				return null;
			List<T> list = new ArrayList<T>();
			Cursor cursor = db.query(table(entityType), null, null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					Constructor<T> constructor = entityType.getDeclaredConstructor();
					constructor.setAccessible(true);
					T entity = constructor.newInstance();
					for (Field field : columns(entityType)) {
						int index = cursor.getColumnIndex(field.getName());
						if (index >= 0 && !cursor.isNull(index))
							field.set(entity, read(cursor, index, field.getType()));
					}
					list.add(entity);
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (ReflectiveOperationException e) {
			throw new DbException("cannot build " + entityType.getName(), e);
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			db.close();
		}
	}

	public void save(Object entity) throws DbException {
		insert(entity);
	}

	/** 保存；数字主键由数据库生成并写回对象 */
	public boolean saveBindingId(Object entity) throws DbException {
		long rowId = insert(entity);
		Field id = idField(entity.getClass());
		try {
			if (id != null && isNumericId(id) && isUnset(id.get(entity)))
				id.set(entity, read(rowId, id.getType()));
		} catch (IllegalAccessException e) {
			throw new DbException("cannot set id", e);
		}
		return true;
	}

	/** 按主键删除；表不存在时什么也不做 */
	public void delete(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		if (id == null)
			throw new DbException(entity.getClass().getName() + " has no id", null);
		SQLiteDatabase db = open();
		try {
			if (tableExists(db, entity.getClass()))
				db.delete(table(entity.getClass()), "\"" + id.getName() + "\"=?",
						new String[] { String.valueOf(id.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new DbException("cannot read id", e);
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			db.close();
		}
	}

	private long insert(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		SQLiteDatabase db = open();
		try {
			createTable(db, type);
			ContentValues values = new ContentValues();
			List<Field> columns = columns(type);
			for (Field field : columns) {
				Object value = field.get(entity);
				if (value == null || (field.getName().equals("id") && isNumericId(field) && isUnset(value)))
					continue;
				if (value instanceof Boolean)
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				else if (value instanceof Integer || value instanceof Long)
					values.put(field.getName(), ((Number) value).longValue());
				else if (value instanceof Number)
					values.put(field.getName(), ((Number) value).doubleValue());
				else
					values.put(field.getName(), (String) value);
			}
			// 所有值都为空时按第一列插入 NULL
			return db.insertOrThrow(table(type), columns.isEmpty() ? null : columns.get(0).getName(), values);
		} catch (IllegalAccessException e) {
			throw new DbException("cannot read " + type.getName(), e);
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			db.close();
		}
	}

	/**
	 * Each public call opens the database here and closes it in its own finally block, so no
	 * handle is held between calls; xUtils itself keeps one open database per DbUtils.
	 */
	private SQLiteDatabase open() {
		return context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	private static boolean tableExists(SQLiteDatabase db, Class<?> type) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { table(type) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static void createTable(SQLiteDatabase db, Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (");
		String sep = "";
		for (Field field : columns(type)) {
			sql.append(sep).append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
			if (field.getName().equals("id"))
				sql.append(isNumericId(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			sep = ", ";
		}
		db.execSQL(sql.append(')').toString());
	}

	/** 实体的列：非 static、非 transient，类型为字符串、数字或布尔的字段 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null)
					continue;
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		for (Field field : columns(type))
			if (field.getName().equals("id"))
				return field;
		return null;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class)
			return "INTEGER";
		return null;
	}

	private static boolean isNumericId(Field id) {
		Class<?> t = id.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static boolean isUnset(Object id) {
		return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == String.class)
			return cursor.getString(index);
		if (t == boolean.class || t == Boolean.class)
			return cursor.getLong(index) != 0;
		if (t == double.class || t == Double.class)
			return cursor.getDouble(index);
		if (t == float.class || t == Float.class)
			return cursor.getFloat(index);
		return read(cursor.getLong(index), t);
	}

	private static Object read(long n, Class<?> t) {
		return t == int.class || t == Integer.class ? (Object) (int) n : (Object) n;
	}
}
