/*
 * Stands in for LitePal's DataSupport, but only non-static String fields become columns; LitePal
 * also stores numeric, boolean and date fields, which this stub skips on save and leaves unset on
 * find.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the LitePal replacement: a model extends it and saves itself; its String fields are the
 * table's columns. Queries are built with limit, offset and order, then find.
 */
public class DataSupport {

	public boolean save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				values.put(field.getName(), (String) field.get(this));
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		return table(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
	}

	public static ClusterQuery limit(int value) {
		return new ClusterQuery().limit(value);
	}

	static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : modelClass.getDeclaredFields()) {
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	static SQLiteDatabase table(Class<?> modelClass) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName()
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(modelClass)) {
			sql.append(", ").append(field.getName()).append(" TEXT");
		}
		SQLiteDatabase db = LitePal.getDatabase();
		db.execSQL(sql.append(")").toString());
		return db;
	}

	public static class ClusterQuery {
		int limit = -1;
		int offset = 0;
		String order;

		public ClusterQuery limit(int value) {
			limit = value;
			return this;
		}

		public ClusterQuery offset(int value) {
			offset = value;
			return this;
		}

		public ClusterQuery order(String column) {
			order = column;
			return this;
		}

		public <T> List<T> find(Class<T> modelClass) {
			List<T> list = new ArrayList<T>();
			Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), null, null, null, null, null,
					order, offset + "," + limit);
			try {
				while (cursor.moveToNext()) {
					T model = modelClass.newInstance();
					for (Field field : columns(modelClass)) {
						field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
					}
					list.add(model);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return list;
		}
	}
}
