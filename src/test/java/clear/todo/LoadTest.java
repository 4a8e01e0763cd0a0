/*
 * Robolectric tests for the tabbed main list: order inside a status tab, paging by ten as the last
 * card shows, pull to refresh, card fields set by preferences, the card actions, and ItemService's
 * folder and month queries. AsyncTasks run inline, and the main looper is idled so posted results
 * reach the views. page() finds a tab's fragment by its "ym" argument, and card() scrolls a
 * position into view before returning it.
 */
package clear.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import clear.todo.activity.LoadActivity;
import clear.todo.activity.WriteActivity;
import clear.todo.model.Item;
import clear.todo.model.ItemService;

import com.activeandroid.query.Select;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the page for a status, as shown. */
	private static RecyclerView page(LoadActivity load, String status) {
		// The pager creates its fragments on the looper, so they exist only after idling.
		idle();
		for (Fragment f : load.getSupportFragmentManager().getFragments()) {
			// Status tabs carry their status number as text under the "ym" key.
			if (status.equals(f.getArguments().getString("ym"))) {
				return f.getView().findViewById(R.id.recyclerView);
			}
		}
		throw new AssertionError("no page " + status);
	}

	private static View card(RecyclerView list, int position) {
		// A holder exists only for a laid-out position, hence the scroll.
		list.scrollToPosition(position);
		idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsListEachStatusNewestFirstOrByRating() {
		Items.save("1", "2020-01-01 10:00:00", 0, "f", "old", "x").review1 = 0;
		Item best = Items.save("2", "2020-01-02 10:00:00", 0, "f", "best", "x");
		best.review1 = 5;
		best.save();
		Items.save("3", "2020-01-03 10:00:00", 0, "f", "new", "x");
		Items.save("4", "2020-01-04 10:00:00", 1, "f", "doing", "x");
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		ViewPager pager = load.findViewById(R.id.pager);
		// The pager opens on page 3, titled "To do"; page 0 is titled "Done".
		assertEquals(3, pager.getCurrentItem());
		assertEquals("To do", pager.getAdapter().getPageTitle(3));
		assertEquals("Done", pager.getAdapter().getPageTitle(0));
		RecyclerView list = page(load, "0");
		assertEquals(3, list.getAdapter().getItemCount());
		// Status 0 shows three rows, newest (Jan 3) first and oldest last.
		assertEquals("new", text(card(list, 0), R.id.title));
		assertEquals("old", text(card(list, 2), R.id.title));

		// Order 1 is stored as "each" = 1 and the screen restarts itself; in the restarted screen
		// best, rated 5, comes first.
		load.onNavigationItemSelected(1, 1);
		assertTrue(load.isFinishing());
		Intent again = shadowOf(load).getNextStartedActivity();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(load).getInt("each", 0));
		list = page(Robolectric.buildActivity(LoadActivity.class, again).setup().get(), "0");
		assertEquals("best", text(card(list, 0), R.id.title));
	}

	@Test
	public void moreRowsLoadAsTheLastCardIsShownAndPullReloads() {
		for (int i = 10; i < 22; i++) {
			Items.save("g" + i, "2020-01-01 10:00:" + i, 0, "f", "t" + i, "x");
		}
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		RecyclerView list = page(load, "0");
		// Twelve rows, shown 10 at first; showing card 9 loads the last 2.
		assertEquals(10, list.getAdapter().getItemCount());
		card(list, 9);
		assertEquals(12, list.getAdapter().getItemCount());
		card(list, 11);
		// Showing the last card again loads nothing more.
		assertEquals(12, list.getAdapter().getItemCount());

		// The new row appears only after the pull. The reload starts again at 10 rows, and showing
		// card 9 brings the total to 13.
		Items.save("g22", "2020-01-01 10:00:22", 0, "f", "t22", "x");
		Items.pull((View) list.getParent());
		assertEquals("t22", text(card(list, 0), R.id.title));
		card(list, 9);
		assertEquals(13, list.getAdapter().getItemCount());

		// A fresh screen for the held-load check, reloaded by pulling.
		RecyclerView held = page(Robolectric.buildActivity(LoadActivity.class).setup().get(), "0");
		Items.heldLoads(held, 13, () -> Items.pull((View) held.getParent()));
	}

	@Test
	public void cardShowsItsFieldsByTheSettings() {
		// data1 and review1 get labels, and data2 gets none; card_width 0 sets the card margin
		// checked below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("data1", "Price").putString("review1", "Taste").putInt("card_width", 0).commit();
		Item item = Items.save("1", "2020-01-02 10:00:00", 0, "f", "milk", "buy #milk #home");
		item.data1 = "3";
		item.data2 = "hidden";
		item.review1 = 4.5f;
		item.save();
		View card = card(page(Robolectric.buildActivity(LoadActivity.class).setup().get(), "0"), 0);
		assertEquals("milk", text(card, R.id.title));
		// The body is shown with its tags removed.
		assertEquals("buy", text(card, R.id.body));
		assertEquals("Price", text(card, R.id.data1_item));
		assertEquals("3", text(card, R.id.data1));
		// data2 has a value but no label, so its row is gone.
		assertEquals(View.GONE, card.findViewById(R.id.data2_item_base).getVisibility());
		assertEquals("4.5", text(card, R.id.review1));
		ViewGroup tags = card.findViewById(R.id.tag_bag);
		// The tag views read home and then milk, not the order the tags appear in the body.
		assertEquals("home", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("milk", ((TextView) tags.getChildAt(1)).getText().toString());
		assertTrue(text(card, R.id.time).contains("10:00"));
		// card_width 0 gives a left margin of 10.
		assertEquals(10, ((ViewGroup.MarginLayoutParams) card.findViewById(R.id.cardView).getLayoutParams()).leftMargin);
		assertEquals("font.otf", shadowOf(((TextView) card.findViewById(R.id.title)).getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void cardActionsChangeStatusEditShareAndDelete() {
		Items.save("1", "2020-01-01 10:00:00", 0, "home", "a", "x");
		Items.save("2", "2020-01-02 10:00:00", 0, "shop", "b", "y");
		Items.save("3", "2020-01-03 10:00:00", 0, "shop", "c", "z");
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		RecyclerView list = page(load, "0");

		// Picking entry 3 in the status dialog stores status 3 and shows the update toast.
		card(list, 0).findViewById(R.id.status).performClick();
		((ListView) Items.inDialog(ListView.class)).performItemClick(null, 3, 3);
		assertEquals(load.getString(R.string.update_status), ShadowToast.getTextOfLatestToast());
		assertEquals(3, new Select().from(Item.class).where("guid = ?", "3").<Item>executeSingle().status);

		// Menu entry 2 shares through a chooser whose text begins with the body and the status
		// name.
		Items.menu(card(list, 0), 2);
		Intent share = shadowOf(load).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Body:z\nStatus:Done\n"));

		// Menu entry 0 opens WriteActivity for a result, with the guid as item_id; the card shows
		// the saved title once the result comes back.
		Items.menu(card(list, 0), 0);
		Intent edit = shadowOf(load).getNextStartedActivityForResult().intent;
		assertEquals(WriteActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("3", edit.getStringExtra("item_id"));
		Item c = new Select().from(Item.class).where("guid = ?", "3").executeSingle();
		c.title = "c2";
		c.save();
		shadowOf(load).receiveResult(edit, Activity.RESULT_OK, null);
		idle();
		assertEquals("c2", text(card(list, 0), R.id.title));

		// Entry 1, confirmed, deletes the card's row: two rows remain and b moves to the top.
		Items.menu(card(list, 0), 1);
		Items.ok();
		assertEquals(2, Items.count());
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("b", text(card(list, 0), R.id.title));

		// Entry 3, confirmed, removes b; the row in folder home stays.
		Items.menu(card(list, 0), 3);
		Items.ok();
		assertEquals(1, Items.count());
		assertNotNull(new Select().from(Item.class).where("folder = ?", "home").executeSingle());
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("a", text(card(list, 0), R.id.title));
	}

	@Test
	public void foldersAndMonthsListTheirItemsInPages() {
		Items.save("1", "2020-01-05 10:00:00", 0, "home", "a", "x");
		Items.save("2", "2020-02-01 10:00:00", 0, "shop", "b", "x");
		Items.save("3", "2020-01-20 10:00:00", 2, "shop", "c", "x");
		Items.save("4", "2020-03-01 10:00:00", 0, "home", "d", "x");
		// Folder names come back as shop, then home.
		assertEquals(Arrays.asList("shop", "home"), ItemService.getTitleList());
		List<Item> shop = ItemService.findByTitle("shop", 1, 0, 0);
		// Within shop, b (Feb 1) comes before c (Jan 20), and the third argument 0 then 1 steps
		// from one to the next.
		assertEquals("b", shop.get(0).title);
		assertEquals("c", ItemService.findByTitle("shop", 1, 1, 0).get(0).title);
		// Months are listed oldest first.
		assertEquals(Arrays.asList("2020-01", "2020-02", "2020-03"), ItemService.getYmList());
		List<Item> jan = ItemService.findByYm("2020-01", 10, 0, 0);
		assertEquals(2, jan.size());
		// The month query includes the status 2 row: c (Jan 20) comes before a (Jan 5).
		assertEquals("c", jan.get(0).title);
		assertEquals(2, jan.get(0).status);
	}
}
