package clear.todo;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import clear.todo.model.Item;

import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helpers: items saved as WriteActivity saves them, the views of the open dialog, held loads. */
public class Items {

	public static Item save(String guid, String time, int status, String folder, String title, String body) {
		Item item = new Item();
		item.guid = guid;
		item.time = time;
		item.status = status;
		item.folder = folder;
		item.title = title;
		item.body = body;
		item.tag = clear.todo.util.S.to_t(body);
		item.save();
		return item;
	}

	public static long count() {
		android.database.Cursor c = Cache.openDatabase().rawQuery("select count(*) from items", null);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}

	/** Presses OK on the latest dialog. */
	public static void ok() {
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Pulls to refresh: the listener that the screen gave the SwipeRefreshLayout. */
	public static void pull(View pull) {
		android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener listener =
				org.robolectric.util.ReflectionHelpers.getField(pull, "mListener");
		listener.onRefresh();
		idle();
	}

	/**
	 * With the loads held back, as if still running: the last card, shown twice, asks for pages 2
	 * and 3, then reload runs twice. The list changes only when a load is shown, each page comes
	 * once, and a load asked for before the last reload is dropped. The list shows 10 of all.
	 */
	public static void heldLoads(RecyclerView list, int all, Runnable reload) {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		list.scrollToPosition(9);
		idle();
		list.getAdapter().notifyItemChanged(9);
		idle();
		assertEquals(2, held.size());
		run(held, list, 10);
		assertEquals(all, list.getAdapter().getItemCount());
		reload.run();
		reload.run();
		run(held, list, 0);
		assertEquals(10, list.getAdapter().getItemCount());
	}

	/** Runs the held loads' background part, which leaves the list as it was, then shows them. */
	private static void run(List<Runnable> held, RecyclerView list, int count) {
		for (Runnable r : held) r.run();
		held.clear();
		assertEquals(count, list.getAdapter().getItemCount());
		idle();
	}

	private static void idle() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Picks an entry of a card's menu. */
	public static void menu(View card, int position) {
		card.findViewById(R.id.card_menu).performClick();
		android.widget.ListView items = (android.widget.ListView) org.robolectric.Shadows.shadowOf(
				org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, position, position);
		idle();
	}

	/** The first view of the type in the latest dialog. */
	public static <T extends View> T inDialog(Class<T> type) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return find(dialog.getWindow().getDecorView(), type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
