/*
 * Robolectric tests for searching, paging and the calendar and day screens, using rows saved by
 * Items. setUp makes AsyncTasks run at once on the calling thread, but their results still post to
 * the main looper, so the helpers idle it before reading views. search() types words and presses
 * Enter. title() scrolls a position into view before reading the card's title.
 */
package clear.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import clear.todo.activity.CalendarActivity;
import clear.todo.activity.FindActivity;
import clear.todo.activity.LoadByDayActivity;
import clear.todo.model.Item;
import clear.todo.util.D;

import com.activeandroid.query.Select;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FindTest {

	@Before
	public void setUp() {
		// Runnable::run runs each task's background part immediately instead of on a worker.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static RecyclerView search(FindActivity find, String words) {
		EditText ward = find.findViewById(R.id.ward);
		ward.setText(words);
		ward.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Lets the posted result reach the adapter before the caller counts rows.
		shadowOf(Looper.getMainLooper()).idle();
		return find.findViewById(R.id.recyclerView);
	}

	private static String title(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition returns null for a position that is not laid out, so
		// the list scrolls there first.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void wordsAndTagsFindTheirItems() {
		// Items 1 and 2 contain "milk"; items 1 and 3 carry the food tag, written with the ASCII
		// and the full-width sign.
		Items.save("1", "2020-01-01 10:00:00", 0, "f", "shop", "buy milk #food");
		Item tea = Items.save("2", "2020-01-02 10:00:00", 1, "f", "tea", "milk tea");
		tea.data1 = "cheap";
		tea.review1 = 5;
		tea.save();
		Items.save("3", "2020-01-03 10:00:00", 0, "f", "bread", "＃food bread");
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		assertEquals(2, search(find, "milk").getAdapter().getItemCount());
		// Outer and full-width spaces are ignored, and both words must match: only tea has
		// "cheap", in data1.
		RecyclerView list = search(find, " milk　cheap ");
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("tea", title(list, 0));
		list = search(find, "#food");
		assertEquals(2, list.getAdapter().getItemCount());
		// Newest first: bread (Jan 3) comes before shop (Jan 1).
		assertEquals("bread", title(list, 0));
		assertEquals(2, search(find, "＃food").getAdapter().getItemCount());
		assertEquals(0, search(find, "none").getAdapter().getItemCount());
		list = search(find, "");
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("bread", title(list, 0));

		// Order 1 puts tea first; it is the only item rated, with review1 5.
		find.onNavigationItemSelected(1, 1);
		assertEquals("tea", title(search(find, ""), 0));

		EditText ward = find.findViewById(R.id.ward);
		shadowOf(find).clickMenuItem(R.id.tag);
		// The tag dialog lists tags, and picking entry 0 writes "#food" into the field, appended
		// after existing words.
		Items.inDialog(ListView.class).performItemClick(null, 0, 0);
		assertEquals("#food", ward.getText().toString());
		ward.setText("milk ");
		shadowOf(find).clickMenuItem(R.id.tag);
		Items.inDialog(ListView.class).performItemClick(null, 0, 0);
		assertEquals("milk #food", ward.getText().toString());
		shadowOf(find).clickMenuItem(R.id.find);
		shadowOf(Looper.getMainLooper()).idle();
		// list is the same view as before; "milk #food" matches only item 1.
		assertEquals(1, list.getAdapter().getItemCount());
	}

	@Test
	public void resultsPageByTenAndEditInPlace() {
		// Twelve rows, g10 to g21, with seconds 10 to 21, so g21 is the newest.
		for (int i = 10; i < 22; i++) {
			Items.save("g" + i, "2020-01-01 10:00:" + i, 0, "f", "t" + i, "word");
		}
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		RecyclerView list = search(find, "word");
		// The first page holds 10 rows; showing position 9 loads the remaining 2.
		assertEquals(10, list.getAdapter().getItemCount());
		title(list, 9);
		assertEquals(12, list.getAdapter().getItemCount());

		editFirstInPlace(find, list);
		Items.heldLoads(search(find, "word"), 12, () -> search(find, "word"));
	}

	@Test
	public void calendarCountsDaysFromTheChosenWeekStartAndOpensADay() {
		Calendar today = Calendar.getInstance();
		Items.save("1", D.to_s_d(today.getTime()), 0, "f", "a", "x");
		Items.save("2", D.to_s_d(today.getTime()), 0, "f", "b", "x");
		Calendar next = (Calendar) today.clone();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		Items.save("3", D.to_s_d(next.getTime()), 0, "f", "c", "x");
		// list_cal 1 makes the grid start on Monday.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("list_cal", 1).commit();

		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		GridView days = cal.findViewById(R.id.days);
		ListAdapter cells = days.getAdapter();
		assertEquals("Mon", cell(days, 0));
		assertEquals("Sun", cell(days, 6));
		// With a Monday start, (dow + 5) % 7 equals (dow - 2 + 7) % 7. Example: a month starting
		// on Wednesday (4) gives 2, so its 1st is at 9.
		int first = 7 + (firstOfMonth(today).get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// The cell just before the 1st is a blank, holding null.
		assertEquals(null, cells.getItem(first - 1));
		int at = first + today.get(Calendar.DAY_OF_MONTH) - 1;
		// Two items fall on today, so the cell reads the day and "(2)".
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "\n(2)", cell(days, at));
		assertEquals(D.this_month(), ((TextView) cal.findViewById(R.id.month)).getText().toString());

		days.performItemClick(null, at, at);
		Intent day = shadowOf(cal).getNextStartedActivity();
		assertEquals(LoadByDayActivity.class.getName(), day.getComponent().getClassName());
		// Only the day is compared, because the cell's Date keeps the time the screen opened.
		assertEquals(D.to_s_ymd(today.getTime()), D.to_s_ymd((Date) day.getSerializableExtra("date")));
		LoadByDayActivity byDay = Robolectric.buildActivity(LoadByDayActivity.class, day).setup().get();
		RecyclerView list = byDay.findViewById(R.id.recyclerView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getItemCount());
		// a and b share a time, and b is listed first.
		assertEquals("b", title(list, 0));

		cal.findViewById(R.id.next).performClick();
		days = cal.findViewById(R.id.days);
		first = 7 + (next.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Item 3 sits on the first of next month.
		assertEquals("1\n(1)", cell(days, first));
		shadowOf(Looper.getMainLooper()).idle();
		// In every pair of day rows, the upper cell ends at or above the top of the cell below it,
		// so rows do not overlap.
		for (int i = 7; i + 7 < days.getChildCount(); i++) {
			assertTrue("week " + i / 7, days.getChildAt(i).getBottom() <= days.getChildAt(i + 7).getTop());
		}
		// Two steps back from next month land on the month before today's.
		cal.findViewById(R.id.prev).performClick();
		cal.findViewById(R.id.prev).performClick();
		days = cal.findViewById(R.id.days);
		Calendar before = firstOfMonth(today);
		before.add(Calendar.MONTH, -1);
		first = 7 + (before.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// A day without items shows only its number and opens an empty list.
		assertEquals("1", cell(days, first));

		days.performItemClick(null, first, first);
		byDay = Robolectric.buildActivity(LoadByDayActivity.class, shadowOf(cal).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((RecyclerView) byDay.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	@Test
	public void dayListPagesByTenAndEditsInPlace() {
		// Twelve items on Jan 5 and one on Jan 6 that the Jan 5 list must leave out.
		for (int i = 10; i < 22; i++) {
			Items.save("g" + i, "2020-01-05 10:00:" + i, 0, "f", "t" + i, "x");
		}
		Items.save("other", "2020-01-06 10:00:00", 0, "f", "other", "x");
		Intent intent = new Intent().putExtra("date", D.from_s("2020-01-05 00:00:00"));
		LoadByDayActivity byDay = Robolectric.buildActivity(LoadByDayActivity.class, intent).setup().get();
		RecyclerView list = byDay.findViewById(R.id.recyclerView);
		// Newest first, so g21 (t21) heads the list.
		assertEquals("t21", title(list, 0));
		assertEquals(10, list.getAdapter().getItemCount());
		title(list, 9);
		assertEquals(12, list.getAdapter().getItemCount());

		editFirstInPlace(byDay, list);
		// A fresh screen, whose held loads are reloaded by a pull.
		RecyclerView held = Robolectric.buildActivity(LoadByDayActivity.class, intent).setup().get()
				.findViewById(R.id.recyclerView);
		Items.heldLoads(held, 12, () -> Items.pull((View) held.getParent()));
	}

	/** Edits the first card (g21) from its menu; the card shows the stored change. */
	private static void editFirstInPlace(Activity screen, RecyclerView list) {
		title(list, 0);
		Items.menu(list.findViewHolderForAdapterPosition(0).itemView, 0);
		// The row is changed and saved here before RESULT_OK, so the card can only show "edited"
		// by reading it again.
		Item first = new Select().from(Item.class).where("guid = ?", "g21").executeSingle();
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		first.title = "edited";
		first.save();
		shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("edited", title(list, 0));
	}

	private static String cell(GridView days, int position) {
		// A null convertView makes the adapter build a fresh cell, whatever the grid has laid out.
		View v = days.getAdapter().getView(position, null, days);
		return ((TextView) v).getText().toString();
	}

	private static Calendar firstOfMonth(Calendar day) {
		// The clone leaves the caller's calendar unchanged.
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}
}
