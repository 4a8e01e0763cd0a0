// Stand-in for the ActiveAndroid ORM (see ActiveAndroid.java): holds the one open database.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;

public final class Cache {
	static final String DB_NAME = "Application.db";
	private static SQLiteDatabase db_;

	static void initialize(Configuration configuration) {
		File file = configuration.context_.getDatabasePath(DB_NAME);
		file.getParentFile().mkdirs();
		db_ = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Tables are made only for the configured model classes; ActiveAndroid can also find
		// models by scanning the app when none are listed.
		for (Class<?> model : configuration.models_) {
			// Id と @Column ごとに1列、型はフィールドの型から
			StringBuilder sql = new StringBuilder("create table if not exists ")
					.append(Model.table(model)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : Model.columns(model)) {
				sql.append(", ").append(Model.column(f)).append(f.getType() == String.class ? " TEXT"
						: f.getType() == float.class ? " REAL" : " INTEGER");
			}
			db_.execSQL(sql.append(")").toString());
		}
	}

	public static SQLiteDatabase openDatabase() {
		return db_;
	}

	static void dispose() {
		if (db_ != null) {
			db_.close();
			db_ = null;
		}
	}
}
