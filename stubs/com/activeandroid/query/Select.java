// Stand-in for the ActiveAndroid ORM (see ActiveAndroid.java): reads rows as models.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public From from(Class<? extends Model> type) {
		return new From(type);
	}
}
