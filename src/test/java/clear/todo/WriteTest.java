/*
 * Tests the item editor, WriteActivity. The cases are a new item with labelled fields and a status
 * and time picked in dialogs, an edit that must update the same row, folder and tag lists filled
 * from earlier rows, and pictures that are added, rejected, removed and saved, also across a
 * recreate. Each test drives views and dialogs, saves, and then reads the stored Item back with
 * Select to check what was written. The helper open builds the editor from an intent, and pick
 * answers the list in the latest dialog.
 */
package clear.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import clear.todo.activity.WriteActivity;
import clear.todo.model.Item;

import com.activeandroid.query.Select;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteTest {

	/**
	 * With the extras rewrite and item_id, the editor opens the row with that guid for editing; an
	 * empty intent starts a new item.
	 */
	private WriteActivity open(Intent intent) {
		return Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
	}

	/**
	 * Clicks the given position of the list in the latest dialog, passing null for the view.
	 */
	private static void pick(int position) {
		ListView list = Items.inDialog(ListView.class);
		list.performItemClick(null, position, position);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void newItemIsSavedWithItsLabelledFields() {
		// Only the first data label and the first review label are set, so the second field of
		// each must stay hidden.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("data1", "Price").putString("review1", "Taste").commit();
		WriteActivity w = open(new Intent());
		EditText data1 = w.findViewById(R.id.data1);
		assertEquals(View.VISIBLE, data1.getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.data2).getVisibility());
		assertEquals("Taste", ((TextView) w.findViewById(R.id.rev1)).getText().toString());
		assertEquals(View.GONE, w.findViewById(R.id.review2).getVisibility());

		((EditText) w.findViewById(R.id.folder)).setText("shop");
		((EditText) w.findViewById(R.id.title)).setText("milk");
		((EditText) w.findViewById(R.id.body)).setText("buy #milk #home");
		// The counter shows the length of the body: "buy #milk #home" has 15 characters.
		assertEquals("15 letters", ((TextView) w.findViewById(R.id.count)).getText().toString());
		data1.setText("3");
		((RatingBar) w.findViewById(R.id.review1)).setRating(3.5f);

		w.findViewById(R.id.status).performClick();
		// Position 2 of the status list is Waiting, and it is stored as status 2.
		pick(2);
		assertEquals("Waiting", ((Button) w.findViewById(R.id.status)).getText().toString());

		w.findViewById(R.id.time).performClick();
		// DatePicker counts months from 0, so this picks 2020-01-15.
		Items.inDialog(DatePicker.class).updateDate(2020, 0, 15);
		TimePicker time = Items.inDialog(TimePicker.class);
		// These are the deprecated TimePicker setters, which is why the test suppresses
		// deprecation warnings.
		time.setCurrentHour(9);
		time.setCurrentMinute(30);
		Items.ok();

		w.findViewById(R.id.save).performClick();
		// Saving finishes the editor with RESULT_OK and stores exactly one row.
		assertTrue(w.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		assertEquals(1, Items.count());
		Item item = new Select().from(Item.class).executeSingle();
		// The guid is 17 digits long, like 20200101000000000 in the edit test.
		assertTrue(item.guid.matches("\\d{17}"));
		// Seconds are not set by the pickers, so any two digits are allowed; on failure, the
		// message shows the stored time.
		assertTrue(item.time, item.time.matches("2020-01-15 09:30:\\d\\d"));
		assertEquals(2, item.status);
		assertEquals("shop", item.folder);
		assertEquals("milk", item.title);
		// The tag column comes from the body, in the same comma-ended form that RulesTest checks.
		assertEquals("milk,home,", item.tag);
		assertEquals("3", item.data1);
		// The half-star rating must be stored exactly, with a delta of 0.
		assertEquals(3.5f, item.review1, 0f);
	}

	@Test
	public void editUpdatesTheSameRow() {
		// Status 1 is shown as Doing when the row is opened for editing.
		Items.save("20200101000000000", "2020-01-01 10:00:00", 1, "shop", "eggs", "a #x");
		WriteActivity w = open(new Intent().putExtra("rewrite", true).putExtra("item_id", "20200101000000000"));
		EditText title = w.findViewById(R.id.title);
		assertEquals("eggs", title.getText().toString());
		assertEquals("Doing", ((Button) w.findViewById(R.id.status)).getText().toString());
		title.setText("ham");
		((EditText) w.findViewById(R.id.body)).setText("b #y");
		w.findViewById(R.id.save).performClick();

		// The save updates the row and does not insert a new one: there is still one row, with the
		// new title and tags, and the original time and guid are kept.
		assertEquals(1, Items.count());
		Item item = new Select().from(Item.class).executeSingle();
		assertEquals("ham", item.title);
		assertEquals("y,", item.tag);
		assertEquals("2020-01-01 10:00:00", item.time);
		assertEquals("20200101000000000", item.guid);
	}

	@Test
	public void pastValuesAndTagsFillTheFields() {
		Items.save("20200101000000000", "2020-01-01 10:00:00", 0, "home", "a", "x #old");
		Items.save("20200102000000000", "2020-01-02 10:00:00", 0, "shop", "b", "y #new #old");
		WriteActivity w = open(new Intent());
		w.findViewById(R.id.ref_folder).performClick();
		ListView list = Items.inDialog(ListView.class);
		// The folder list comes newest first: shop from the 2020-01-02 row, then home.
		assertEquals("shop", list.getAdapter().getItem(0));
		assertEquals(2, list.getAdapter().getCount());
		pick(1);
		assertEquals("home", ((EditText) w.findViewById(R.id.folder)).getText().toString());

		EditText body = w.findViewById(R.id.body);
		body.setText("buy");
		// The tag menu lists new, from the newer row, first. Picking old adds " #old" to the end
		// of the body.
		shadowOf(w).clickMenuItem(R.id.tag);
		list = Items.inDialog(ListView.class);
		assertEquals("new", list.getAdapter().getItem(0));
		pick(1);
		assertEquals("buy #old", body.getText().toString());
	}

	@Test
	public void picturesAreAddedRemovedAndSaved() throws Exception {
		// The controller is kept so that the activity can be recreated in the middle of the test.
		ActivityController<WriteActivity> c = Robolectric.buildActivity(WriteActivity.class).setup();
		WriteActivity w = c.get();
		LinearLayout bag = w.findViewById(R.id.bag);

		shadowOf(w).clickMenuItem(R.id.camera);
		Intent camera = shadowOf(w).getNextStartedActivityForResult().intent;
		Uri shot = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		assertTrue(shot.getPath().contains("/ToDo/"));
		// The activity is rebuilt before the camera result arrives. The result carries no data, so
		// the picture can only be found through the path held from before the recreate.
		c.recreate();
		w = c.get();
		bag = w.findViewById(R.id.bag);
		shadowOf(w).receiveResult(camera, Activity.RESULT_OK, null);
		// Each picture view in the bag is tagged with its file path.
		assertEquals(shot.getPath(), bag.getChildAt(0).getTag());

		File picked = File.createTempFile("pic", ".jpg");
		shadowOf(w).clickMenuItem(R.id.picture);
		Intent gallery = shadowOf(w).getNextStartedActivityForResult().intent;
		shadowOf(w).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(2, bag.getChildCount());

		// The two bad picks are a content URI with no provider behind it and a file URI whose file
		// does not exist. Each must show image_wrong and add no picture.
		for (Uri bad : new Uri[]{Uri.parse("content://none/1"), Uri.fromFile(new File(picked.getPath() + ".gone"))}) {
			shadowOf(w).clickMenuItem(R.id.picture);
			gallery = shadowOf(w).getNextStartedActivityForResult().intent;
			shadowOf(w).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(bad));
			assertEquals(w.getString(R.string.image_wrong), ShadowToast.getTextOfLatestToast());
			assertEquals(2, bag.getChildCount());
		}

		// Tapping the camera shot and answering OK removes it, which leaves only the picked file.
		bag.getChildAt(0).performClick();
		Items.ok();
		assertEquals(1, bag.getChildCount());
		((EditText) w.findViewById(R.id.body)).setText("pic");
		// The saved path is the absolute path of the remaining picture.
		w.findViewById(R.id.save).performClick();
		Item item = new Select().from(Item.class).executeSingle();
		assertEquals(picked.getAbsolutePath(), item.path);

		// Reopening the row for editing restores its one picture from the stored path, and the
		// editor stays open.
		w = open(new Intent().putExtra("rewrite", true).putExtra("item_id", item.guid));
		bag = w.findViewById(R.id.bag);
		assertEquals(1, bag.getChildCount());
		assertEquals(picked.getAbsolutePath(), bag.getChildAt(0).getTag());
		assertFalse(w.isFinishing());
	}
}
