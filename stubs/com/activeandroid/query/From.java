// Stand-in for the ActiveAndroid ORM (see ActiveAndroid.java): the rows of one table that a
// Select reads or a Delete removes.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class From {
	private final Class<? extends Model> type_;
	private String where_;
	private String[] args_;

	From(Class<? extends Model> type) {
		type_ = type;
	}

	public From where(String clause, Object... args) {
		where_ = clause;
		args_ = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			args_[i] = String.valueOf(args[i]);
		}
		return this;
	}

	/** The first matching row, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Model> T executeSingle() {
		Cursor cursor = Cache.openDatabase().query(Model.table(type_), null, where_, args_, null, null, "Id", "1");
		try {
			return cursor.moveToFirst() ? (T) Model.load(type_, cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public void execute() {
		Cache.openDatabase().delete(Model.table(type_), where_, args_);
	}
}
