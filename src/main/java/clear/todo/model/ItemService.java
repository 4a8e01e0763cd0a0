/*
 * Runs read-only SQL queries against the items table of the database opened through
 * ActiveAndroid's Cache, and holds no state between calls. The list methods return distinct column
 * values, folder names, year-month keys or tag names. The find methods page through full item rows
 * with limit and offset, ordering by a clause from getSort and breaking ties by guid descending.
 * Each query opens the database, copies the cursor rows into a new list and closes the cursor
 * before returning. Rows are mapped by column position, so the select list and the index reads
 * must stay in step.
 */
package clear.todo.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import clear.todo.util.D;

import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemService {

	/**
	 * Returns the distinct non-null, non-empty values of one column. field is concatenated into
	 * the SQL text as a column name, so it must name a column of items.
	 */
	public static List<String> getPast( String field ) {
		SQLiteDatabase db = Cache.openDatabase();
		Cursor cursor = db.rawQuery("select distinct(" + field + ") as col from items where " + field + " is not null and " + field + " <> '' order by guid desc", new String[]{});
		List<String> rtn = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String col = cursor.getString(0);
			rtn.add(col);
		}
		cursor.close();
		return rtn;
	}
	
	public static List<String> getTitleList() {
		SQLiteDatabase db = Cache.openDatabase();
		// Groups by folder and orders by each folder's latest time ascending, so the folder
		// touched most recently comes last; items with a NULL folder form one group returned as
		// null.
		Cursor cursor = db.rawQuery("select folder as folder from items group by folder order by max(time) asc", new String[]{});
		List<String> rtn = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String title = cursor.getString(0);
			rtn.add(title);
		}
		cursor.close();
		return rtn;
	}
	
	/**
	 * Maps a sort code to an ORDER BY fragment that callers splice into SQL text: 0 gives newest
	 * time first, 1 gives highest review1 first, and any other code falls back to time desc. The
	 * padding spaces let callers concatenate without adding their own.
	 */
	public static String getSort( int sort) {
		switch (sort) {
		case 0: return " time desc ";
		case 1: return " review1 desc ";
		}
		return " time desc ";
	}

	/**
	 * Filters on the folder column, not title, matching the argument exactly. Limit and offset are
	 * bound as text; with limit 20 and offset 40 the call returns rows 41 to 60 of the ordered
	 * set, and the guid tiebreak keeps pages from overlapping when sort keys tie.
	 */
	public static List<Item> findByTitle(String title, int limit, int offset, int sort) {
		SQLiteDatabase db = Cache.openDatabase();
		String orderby = getSort(sort);
		Cursor cursor = db.rawQuery("select guid, time, body, tag, path, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, review1, review2, review3, review4, review5, review6, review7, review8, review9, review10, title , folder, status from items where folder = ? order by " + orderby + ",  guid desc limit ? offset ?", new String[]{title, String.valueOf(limit), String.valueOf(offset)});
		List<Item> rtn = new ArrayList<Item>();
		while (cursor.moveToNext()) {
			// Indexes 0 to 27 follow the select list; review columns are read as float and status
			// as int, so reordering the select breaks every field below.
			Item i = new Item();
			i.guid = cursor.getString(0);
			i.time = cursor.getString(1);
			i.body = cursor.getString(2);
			i.tag = cursor.getString(3);
			i.path = cursor.getString(4);
			i.data1 = cursor.getString(5);
			i.data2 = cursor.getString(6);
			i.data3 = cursor.getString(7);
			i.data4 = cursor.getString(8);
			i.data5 = cursor.getString(9);
			i.data6 = cursor.getString(10);
			i.data7 = cursor.getString(11);
			i.data8 = cursor.getString(12);
			i.data9 = cursor.getString(13);
			i.data10 = cursor.getString(14);
			i.review1 = cursor.getFloat(15);
			i.review2 = cursor.getFloat(16);
			i.review3 = cursor.getFloat(17);
			i.review4 = cursor.getFloat(18);
			i.review5 = cursor.getFloat(19);
			i.review6 = cursor.getFloat(20);
			i.review7 = cursor.getFloat(21);
			i.review8 = cursor.getFloat(22);
			i.review9 = cursor.getFloat(23);
			i.review10 = cursor.getFloat(24);
			i.title = cursor.getString(25);
			i.folder = cursor.getString(26);
			i.status = cursor.getInt(27);
			
			rtn.add(i);
		}
		cursor.close();
		return rtn;
	}

	public static List<String> getYmList() {
		SQLiteDatabase db = Cache.openDatabase();
		// strftime('%Y-%m', time) reduces each time to a year-month key, one entry per month that
		// has items, oldest first. A time SQLite cannot parse yields NULL, which forms its own
		// group and sorts first.
		Cursor cursor = db.rawQuery("select strftime('%Y-%m',time) as date from items group by strftime('%Y-%m',time) order by strftime('%Y-%m',time) asc", new String[]{});
		List<String> rtn = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String date = cursor.getString(0);
			rtn.add(date);
		}
		cursor.close();
		return rtn;
	}

	/**
	 * ym must be in the same year-month text form that getYmList returns, since it is compared as
	 * text to strftime('%Y-%m', time).
	 */
	public static List<Item> findByYm(String ym, int limit, int offset, int sort) {
		SQLiteDatabase db = Cache.openDatabase();
		String orderby = getSort(sort);
		Cursor cursor = db.rawQuery("select guid, time, body, tag, path, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, review1, review2, review3, review4, review5, review6, review7, review8, review9, review10, title , folder, status from items where strftime('%Y-%m',time) = ? order by " + orderby + " , guid desc limit ? offset ?", new String[]{ym, String.valueOf(limit), String.valueOf(offset)});
		List<Item> rtn = new ArrayList<Item>();
		while (cursor.moveToNext()) {
			Item i = new Item();
			i.guid = cursor.getString(0);
			i.time = cursor.getString(1);
			i.body = cursor.getString(2);
			i.tag = cursor.getString(3);
			i.path = cursor.getString(4);
			i.data1 = cursor.getString(5);
			i.data2 = cursor.getString(6);
			i.data3 = cursor.getString(7);
			i.data4 = cursor.getString(8);
			i.data5 = cursor.getString(9);
			i.data6 = cursor.getString(10);
			i.data7 = cursor.getString(11);
			i.data8 = cursor.getString(12);
			i.data9 = cursor.getString(13);
			i.data10 = cursor.getString(14);
			i.review1 = cursor.getFloat(15);
			i.review2 = cursor.getFloat(16);
			i.review3 = cursor.getFloat(17);
			i.review4 = cursor.getFloat(18);
			i.review5 = cursor.getFloat(19);
			i.review6 = cursor.getFloat(20);
			i.review7 = cursor.getFloat(21);
			i.review8 = cursor.getFloat(22);
			i.review9 = cursor.getFloat(23);
			i.review10 = cursor.getFloat(24);
			i.title = cursor.getString(25);
			i.folder = cursor.getString(26);
			i.status = cursor.getInt(27);
			
			rtn.add(i);
		}
		cursor.close();
		return rtn;
	}

	public static List<Item> findByStatus(String status, int limit, int offset, int sort) {
		SQLiteDatabase db = Cache.openDatabase();
		String orderby = getSort(sort);
		// status is bound as a string even though the column is read back as an int.
		Cursor cursor = db.rawQuery("select guid, time, body, tag, path, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, review1, review2, review3, review4, review5, review6, review7, review8, review9, review10, title , folder, status from items where status = ? order by " + orderby + " , guid desc limit ? offset ?", new String[]{status, String.valueOf(limit), String.valueOf(offset)});
		List<Item> rtn = new ArrayList<Item>();
		while (cursor.moveToNext()) {
			Item i = new Item();
			i.guid = cursor.getString(0);
			i.time = cursor.getString(1);
			i.body = cursor.getString(2);
			i.tag = cursor.getString(3);
			i.path = cursor.getString(4);
			i.data1 = cursor.getString(5);
			i.data2 = cursor.getString(6);
			i.data3 = cursor.getString(7);
			i.data4 = cursor.getString(8);
			i.data5 = cursor.getString(9);
			i.data6 = cursor.getString(10);
			i.data7 = cursor.getString(11);
			i.data8 = cursor.getString(12);
			i.data9 = cursor.getString(13);
			i.data10 = cursor.getString(14);
			i.review1 = cursor.getFloat(15);
			i.review2 = cursor.getFloat(16);
			i.review3 = cursor.getFloat(17);
			i.review4 = cursor.getFloat(18);
			i.review5 = cursor.getFloat(19);
			i.review6 = cursor.getFloat(20);
			i.review7 = cursor.getFloat(21);
			i.review8 = cursor.getFloat(22);
			i.review9 = cursor.getFloat(23);
			i.review10 = cursor.getFloat(24);
			i.title = cursor.getString(25);
			i.folder = cursor.getString(26);
			i.status = cursor.getInt(27);
			
			rtn.add(i);
		}
		cursor.close();
		return rtn;
	}

	/**
	 * Matches date(time) against the given year-month-day text. There is no sort parameter:
	 * results are always newest time first.
	 */
	public static List<Item> findByYmd(String ymd, int limit, int offset) {
		SQLiteDatabase db = Cache.openDatabase();
		Cursor cursor = db.rawQuery("select guid, time, body, tag, path, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, review1, review2, review3, review4, review5, review6, review7, review8, review9, review10, title , folder, status from items where date(time) = ? order by time desc, guid desc limit ? offset ?", new String[]{ymd, String.valueOf(limit), String.valueOf(offset)});
		List<Item> rtn = new ArrayList<Item>();
		while (cursor.moveToNext()) {
			Item i = new Item();
			i.guid = cursor.getString(0);
			i.time = cursor.getString(1);
			i.body = cursor.getString(2);
			i.tag = cursor.getString(3);
			i.path = cursor.getString(4);
			i.data1 = cursor.getString(5);
			i.data2 = cursor.getString(6);
			i.data3 = cursor.getString(7);
			i.data4 = cursor.getString(8);
			i.data5 = cursor.getString(9);
			i.data6 = cursor.getString(10);
			i.data7 = cursor.getString(11);
			i.data8 = cursor.getString(12);
			i.data9 = cursor.getString(13);
			i.data10 = cursor.getString(14);
			i.review1 = cursor.getFloat(15);
			i.review2 = cursor.getFloat(16);
			i.review3 = cursor.getFloat(17);
			i.review4 = cursor.getFloat(18);
			i.review5 = cursor.getFloat(19);
			i.review6 = cursor.getFloat(20);
			i.review7 = cursor.getFloat(21);
			i.review8 = cursor.getFloat(22);
			i.review9 = cursor.getFloat(23);
			i.review10 = cursor.getFloat(24);
			i.title = cursor.getString(25);
			i.folder = cursor.getString(26);
			i.status = cursor.getInt(27);
			
			rtn.add(i);
		}
		cursor.close();
		return rtn;
	}
	
	/**
	 * Builds one AND-joined condition per non-empty word, so an item must match every word. The 1
	 * = 1 lets each condition start with and; if every word is empty, all items match, paged as
	 * usual.
	 */
	public static List<Item> findByWord(String[] words, int limit, int offset, int sort) {
		SQLiteDatabase db = Cache.openDatabase();
		StringBuilder stb = new StringBuilder();
		stb.append("select guid, time, body, tag, path, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, review1, review2, review3, review4, review5, review6, review7, review8, review9, review10, title , folder, status from items where 1 = 1 ");
		List<String> params = new ArrayList<String>();
		for (String word : words) {
			if ( ! "".equals(word) ) {
				stb.append(" and ");
				// A word starting with an ASCII or full-width hash is a tag search. Every hash of
				// either kind is removed from the word, and the pattern ends with a comma, so tags
				// are matched as comma-terminated names inside the tag column.
				if ( word.startsWith("#") || word.startsWith("＃") ) {
					stb.append("tag like ? ");
					params.add( "%" + word.replace("#", "").replace("＃", "") + ",%" );
				} else {
					// Other words are matched as substrings in body, title and data1 to data10.
					// The twelve placeholders need exactly twelve parameters, added below in the
					// same order. SQLite LIKE ignores case for ASCII letters.
					stb.append("(body like ? or title like ? or data1 like ? or data2 like ? or data3 like ? or data4 like ? or data5 like ? or data6 like ? or data7 like ? or data8 like ? or data9 like ? or data10 like ?)");
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
					params.add( "%" + word + "%" );
				}
			}
		}
		// For the words milk and #shop, params holds 12 + 1 entries here, and limit and offset
		// make 15. They are added last because they bind to the final two placeholders.
		String orderby = getSort(sort);
		
		params.add(String.valueOf(limit));
		params.add(String.valueOf(offset));
		
		Cursor cursor = db.rawQuery( stb.toString() + " order by " + orderby  + ", guid desc limit ? offset ?", params.toArray( new String[]{} ) );
		List<Item> rtn = new ArrayList<Item>();
		while (cursor.moveToNext()) {
			Item i = new Item();
			i.guid = cursor.getString(0);
			i.time = cursor.getString(1);
			i.body = cursor.getString(2);
			i.tag = cursor.getString(3);
			i.path = cursor.getString(4);
			i.data1 = cursor.getString(5);
			i.data2 = cursor.getString(6);
			i.data3 = cursor.getString(7);
			i.data4 = cursor.getString(8);
			i.data5 = cursor.getString(9);
			i.data6 = cursor.getString(10);
			i.data7 = cursor.getString(11);
			i.data8 = cursor.getString(12);
			i.data9 = cursor.getString(13);
			i.data10 = cursor.getString(14);
			i.review1 = cursor.getFloat(15);
			i.review2 = cursor.getFloat(16);
			i.review3 = cursor.getFloat(17);
			i.review4 = cursor.getFloat(18);
			i.review5 = cursor.getFloat(19);
			i.review6 = cursor.getFloat(20);
			i.review7 = cursor.getFloat(21);
			i.review8 = cursor.getFloat(22);
			i.review9 = cursor.getFloat(23);
			i.review10 = cursor.getFloat(24);
			i.title = cursor.getString(25);
			i.folder = cursor.getString(26);
			i.status = cursor.getInt(27);
			
			rtn.add(i);
		}
		cursor.close();
		return rtn;
	}

	public static List<String> findTags() {
		SQLiteDatabase db = Cache.openDatabase();
		// Each tag value is a comma-joined list. Rows come in order of their highest guid, so
		// names are collected in first-seen order from the most recent tag strings.
		Cursor cursor = db.rawQuery("select distinct(tag) from items where tag is not null and tag <> '' group by tag order by max(guid) desc", new String[]{});
		List<String> rtn = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String tags = cursor.getString(0);
			// split drops trailing empty pieces, so a,b, gives a and b. An empty piece between two
			// commas is kept and added as an empty name.
			String[] ary = tags.split(",");
			for (String t : ary) {
				// Skips names already collected, so a name shared by several tag strings appears
				// only once, at its first position.
				if ( ! rtn.contains(t) ) {
					rtn.add( t );
				}
			}
		}
		cursor.close();
		return rtn;
	}

	public static long count(Date date) {
		SQLiteDatabase db = Cache.openDatabase();
		Cursor cursor = null; 
		try {
			// The formatted date must have the same form as date(time) for any row to be counted.
			cursor = db.rawQuery("select count(*) as count from items where date(time) = ?", new String[]{ D.to_s_ymd(date) } );
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			// An aggregate without group by returns one row, so this return is only reached if the
			// cursor yields no row.
			return 0;
		} finally {
			// The finally block closes the cursor after the early return as well as after an
			// exception.
			if ( cursor != null ) {
				cursor.close();
			}
		}
	}

}
