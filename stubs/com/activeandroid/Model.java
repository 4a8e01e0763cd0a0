// Stand-in for the ActiveAndroid ORM (see ActiveAndroid.java): a row of a @Table class.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
	/** The row this model was loaded from or saved to; null until then. */
	private Long id_;

	/** Inserts a new row, or updates its own row once it has one. */
	public final void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				Object value = f.get(this);
				if (value == null) {
					values.putNull(column(f));
				} else if (value instanceof String) {
					values.put(column(f), (String) value);
				} else if (value instanceof Float) {
					values.put(column(f), (Float) value);
				} else {
					values.put(column(f), (Integer) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// This save returns nothing; ActiveAndroid's save returns the row id.
		if (id_ == null) {
			id_ = Cache.openDatabase().insertOrThrow(table(getClass()), null, values);
		} else {
			Cache.openDatabase().update(table(getClass()), values, "Id = ?", new String[]{String.valueOf(id_)});
		}
	}

	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			T model = type.getDeclaredConstructor().newInstance();
			((Model) model).id_ = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field f : columns(type)) {
				int i = cursor.getColumnIndexOrThrow(column(f));
				if (f.getType() == String.class) {
					f.set(model, cursor.getString(i));
				} else if (f.getType() == float.class) {
					f.setFloat(model, cursor.getFloat(i));
				} else {
					f.setInt(model, cursor.getInt(i));
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String table(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	static String column(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	static List<Field> columns(Class<?> type) {
		List<Field> rtn = new ArrayList<Field>();
		for (Field f : type.getFields()) {
			if (f.isAnnotationPresent(Column.class)) {
				rtn.add(f);
			}
		}
		return rtn;
	}
}
