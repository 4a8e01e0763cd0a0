// Stand-in for the ActiveAndroid ORM (see ActiveAndroid.java): deletes rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> type) {
		return new From(type);
	}
}
