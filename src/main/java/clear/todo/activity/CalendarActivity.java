/*
 * Shows one month as a grid: a row of seven weekday names, then blank cells up to the first day's
 * weekday, then one cell per day with its item count from ItemService. month_ is the state the
 * methods share. onCreate pins it to day 1 of the current month, and the prev and next buttons
 * move it by one month and call show() to rebuild the adapter. A tapped day cell sends its Date to
 * LoadByDayActivity as the "date" extra. Header and blank cells hold null, so tapping them does
 * nothing.
 */
package clear.todo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import clear.todo.R;
import clear.todo.model.ItemService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One month of days, each with its item count. A tapped day opens its items.
 */
public class CalendarActivity extends MyActivity {
	/**
	 * Always on day 1 of the shown month, so adding or subtracting a month never spills into
	 * another month; its time of day stays the time the screen opened.
	 */
	private Calendar month_;
	/**
	 * Calendar.SUNDAY or Calendar.MONDAY; show() uses it both for the blank count and for the
	 * header names.
	 */
	private int first_day_;
	private TextView title_;
	private GridView days_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// list_cal: 0 日曜始まり、1 月曜始まり
		first_day_ = PreferenceManager.getDefaultSharedPreferences(this).getInt("list_cal", 0) == 1 ? Calendar.MONDAY : Calendar.SUNDAY;
		month_ = Calendar.getInstance();
		month_.set(Calendar.DAY_OF_MONTH, 1);

		title_ = (TextView) findViewById(R.id.month);
		days_ = (GridView) findViewById(R.id.days);
		days_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 6 and the leading blanks hold null in the list, so only real days
				// pass this check.
				Date day = (Date) parent.getItemAtPosition(position);
				if (day != null) {
					Intent intent = new Intent(CalendarActivity.this, LoadByDayActivity.class);
					// Date is Serializable, so it goes in as a serializable extra and carries the
					// time of day from month_.
					intent.putExtra("date", day);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month_.add(Calendar.MONTH, -1);
				show();
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month_.add(Calendar.MONTH, 1);
				show();
			}
		});
		show();
	}

	// 1行目は曜日、続いて月初の曜日までの空きと各日
	private void show() {
		title_.setText(DateFormat.format("yyyy-MM", month_));
		List<Date> days = new ArrayList<Date>();
		Calendar day = (Calendar) month_.clone();
		// The 7 counts the header row, and the inner +7 keeps the remainder non-negative. For
		// example, with a Monday start (2) and a month starting on Sunday (1): (1 - 2 + 7) % 7 =
		// 6, so blank = 13.
		int blank = 7 + (day.get(Calendar.DAY_OF_WEEK) - first_day_ + 7) % 7;
		for (int i = 0; i < blank; i++) {
			days.add(null);
		}
		// getActualMaximum gives the real length of this month, 28 to 31; day is a clone, so
		// month_ stays on day 1.
		for (int i = 0; i < month_.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			days.add(day.getTime());
			day.add(Calendar.DATE, 1);
		}
		// Resource id 0 is never inflated, because getView builds its own TextView.
		days_.setAdapter(new ArrayAdapter<Date>(this, 0, days) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = convertView == null ? new TextView(CalendarActivity.this) : (TextView) convertView;
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 16, 0, 16);
				// GridView の行の高さは行末のセルで決まる: 日の行はどれも件数の 2 行分
				cell.setLines(position < 7 ? 1 : 2);
				Date date = getItem(position);
				if (position < 7) {
					Calendar week = Calendar.getInstance();
					// Wraps past Saturday (7). With a Monday start (2), position 6 gives 8, which
					// becomes 1 (Sunday); only the weekday name of this calendar is used.
					week.set(Calendar.DAY_OF_WEEK, first_day_ + position > 7 ? first_day_ + position - 7 : first_day_ + position);
					cell.setText(DateFormat.format("EEE", week));
				} else if (date == null) {
					cell.setText("");
				} else {
					long count = ItemService.count(date);
					// The count is appended on a second line only when above zero, for example
					// "15\n(2)"; otherwise just "15".
					cell.setText(DateFormat.format("d", date) + (count > 0 ? "\n(" + count + ")" : ""));
				}
				return cell;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes this screen, and the item still passes to super.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
