// Stand-in for the ActiveAndroid ORM, which no registry serves: a small ORM on Android's own
// SQLiteDatabase, written from this app's calls.
package com.activeandroid;

public final class ActiveAndroid {

	/** Opens (creates) the database and a table per model class. */
	public static void initialize(Configuration configuration) {
		Cache.initialize(configuration);
	}

	public static void dispose() {
		Cache.dispose();
	}
}
