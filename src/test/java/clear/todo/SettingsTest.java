/*
 * Drives the start and settings screens through Robolectric. On the start screen, horizontal
 * flicks open the editor or the load screen, and the config menu opens settings. The tests cover
 * the wallpaper pick, the pass lock and logout, saving or discarding settings, exporting and
 * importing the database with the field labels, and the review and share intents. Two helpers come
 * first: pref reads the default shared preferences, and flick replays a touch gesture and reports
 * which activity it started. Results from one activity are passed back into another with
 * receiveResult, so the start screen's restart is checked.
 */
package clear.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import clear.todo.activity.SettingActivity;
import clear.todo.activity.StartActivity;
import clear.todo.activity.WriteActivity;
import clear.todo.model.Comf;
import clear.todo.model.LoginService;

import com.activeandroid.query.Select;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * These are the default preferences of the test application, so a test can seed values before
	 * building an activity and read back what that activity saved.
	 */
	private static SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sends a down event at the start point and an up event 10 ms later at the end point to the
	 * decor view. It then takes the next started intent and returns its short class name, such as
	 * ".activity.WriteActivity", or null when the gesture started nothing.
	 */
	private static String flick(StartActivity start, float fromX, float fromY, float toX, float toY) {
		View decor = start.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, toY, 0));
		Intent next = shadowOf(start).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void startFlicksSettingsAndWallpaper() throws Exception {
		// The static login flag is set first so that this test does not depend on a value left
		// behind by another test.
		LoginService.is_login = false;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// No wallpaper has been saved yet, so the wall view is expected to be hidden.
		assertEquals(View.GONE, start.findViewById(R.id.wall).getVisibility());
		// A 250-pixel swipe to the left opens WriteActivity, and the same swipe to the right opens
		// LoadActivity. A 100-pixel swipe starts nothing, and neither does a move of 240 pixels
		// down with only 20 pixels of sideways travel.
		assertEquals(".activity.WriteActivity", flick(start, 300, 440, 50, 440));
		assertEquals(".activity.LoadActivity", flick(start, 50, 440, 300, 440));
		assertNull(flick(start, 100, 440, 200, 440));
		assertNull(flick(start, 100, 200, 120, 440));

		// The config item opens settings for a result. That same intent is later passed back to
		// the start screen together with RESULT_OK.
		shadowOf(start).clickMenuItem(R.id.config);
		Intent config = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(SettingActivity.class.getName(), config.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, config).setup().get();
		File wall = File.createTempFile("wall", ".jpg");
		// A wallpaper is picked twice. The first pick appears in the preview and is then removed
		// by tapping the preview and answering OK, so the second pass checks that a picture can be
		// chosen again after a removal.
		for (int i = 0; i < 2; i++) {
			setting.findViewById(R.id.skin).performClick();
			Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
			shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wall)));
			assertEquals(View.VISIBLE, setting.findViewById(R.id.preview).getVisibility());
			if (i == 0) {
				setting.findViewById(R.id.preview).performClick();
				Items.ok();
				assertEquals(View.GONE, setting.findViewById(R.id.preview).getVisibility());
			}
		}
		setting.findViewById(R.id.save).performClick();
		// Saving returns RESULT_OK to the screen that opened settings.
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

		// Once RESULT_OK comes back from settings, the start screen finishes, sets the login flag
		// and starts itself again. That new screen is built here, and it must show the saved
		// wallpaper.
		shadowOf(start).receiveResult(config, Activity.RESULT_OK, null);
		assertTrue(start.isFinishing());
		assertTrue(LoginService.is_login);
		start = Robolectric.buildActivity(StartActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.wall).getVisibility());
		// The skin preference holds the absolute path of the chosen file.
		assertEquals(wall.getAbsolutePath(), pref().getString("skin", null));
	}

	/**
	 * Fills a new menu through the activity's own onCreateOptionsMenu, so the answer follows the
	 * current lock and login state.
	 */
	private static boolean logoutShown(StartActivity start) {
		RoboMenu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.logout).isVisible();
	}

	@Test
	public void lockAsksForThePass() {
		LoginService.is_login = false;
		// With the lock on and the pass 1234, building the start screen must show a dialog that
		// asks for the pass.
		pref().edit().putInt("list_lock", 1).putString("pass", "1234").commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The wrong pass is checked as soon as it is typed, with no button press: the text change
		// alone shows the wrong toast and leaves the user logged out.
		EditText pass = Items.inDialog(EditText.class);
		pass.setText("9999");
		assertEquals(start.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(LoginService.is_login);
		// The dialog is looked up again, and it must still be showing after the wrong entry.
		pass = Items.inDialog(EditText.class);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The right pass logs the user in as soon as it is typed.
		pass.setText("1234");
		assertTrue(LoginService.is_login);

		assertTrue(logoutShown(start));
		// Logging out clears the flag and restarts the start screen, and the restarted screen asks
		// for the pass again.
		start.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		assertFalse(LoginService.is_login);
		assertTrue(start.isFinishing());
		Robolectric.buildActivity(StartActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// With the lock off, the logout item is hidden.
		pref().edit().putInt("list_lock", 0).commit();
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertFalse(logoutShown(start));
	}

	/** Opens the settings and changes a spinner of each kind, the pass and the labels. */
	private static SettingActivity changeSettings() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((Spinner) setting.findViewById(R.id.themes)).setSelection(0);
		((Spinner) setting.findViewById(R.id.cal)).setSelection(1);
		((EditText) setting.findViewById(R.id.pass)).setText("4321");
		// The datas button opens a dialog of label fields. Only data1 is filled in, and the saved
		// settings later show data2 as an empty label.
		setting.findViewById(R.id.datas).performClick();
		((EditText) Items.inDialog(View.class).findViewById(R.id.data1)).setText("Price");
		Items.ok();
		// The review labels are set the same way, through their own dialog.
		setting.findViewById(R.id.reviews).performClick();
		((EditText) Items.inDialog(View.class).findViewById(R.id.review1)).setText("Taste");
		Items.ok();
		return setting;
	}

	@Test
	public void settingsAreSavedOrDiscardedAndNameTheFields() {
		// Leaving through the home button discards the changes, so the pass is never written.
		changeSettings().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertFalse(pref().contains("pass"));

		// The reads use defaults of 6, 0 and null, none of which equals the expected value, so a
		// key that was not written would fail. An unfilled label is stored as an empty string, not
		// left out.
		changeSettings().findViewById(R.id.save).performClick();
		assertEquals(0, pref().getInt("list_theme", 6));
		assertEquals(1, pref().getInt("list_cal", 0));
		assertEquals("4321", pref().getString("pass", ""));
		assertEquals("Price", pref().getString("data1", null));
		assertEquals("", pref().getString("data2", null));
		assertEquals("Taste", pref().getString("review1", null));

		// A new editor names its data1 field after the saved label, hides data2 because its label
		// is empty, and uses theme 0, whose primary color is #C62828.
		WriteActivity write = Robolectric.buildActivity(WriteActivity.class).setup().get();
		assertEquals("Price", ((TextInputLayout) write.findViewById(R.id.hint_data1)).getHint().toString());
		assertEquals(View.GONE, write.findViewById(R.id.data2).getVisibility());
		TypedValue primary = new TypedValue();
		write.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(Color.parseColor("#C62828"), primary.data);
	}

	@Test
	public void exportAndImportTheDatabaseWithTheLabels() {
		// Importing before any export finds no backup.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.in).performClick();
		assertEquals(setting.getString(R.string.no_backup), ShadowToast.getTextOfLatestToast());

		Items.save("1", "2020-01-01 10:00:00", 0, "f", "kept", "x");
		pref().edit().putString("data1", "Price").commit();
		setting.findViewById(R.id.out).performClick();
		assertEquals(setting.getString(R.string.exported), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "ToDo/backup.db").exists());

		// After a second row is added and the label is changed to Cost, the import brings back the
		// exported state: one row and the label Price, in both the preferences and the Comf table.
		Items.save("2", "2020-01-02 10:00:00", 0, "f", "later", "x");
		pref().edit().putString("data1", "Cost").commit();
		setting.findViewById(R.id.in).performClick();
		assertEquals(setting.getString(R.string.imported), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Items.count());
		assertEquals("Price", pref().getString("data1", null));
		assertEquals("Price", new Select().from(Comf.class).<Comf>executeSingle().d1);
		// Saving the settings screen after the import keeps the imported label.
		setting.findViewById(R.id.save).performClick();
		assertEquals("Price", pref().getString("data1", null));
	}

	@Test
	public void reviewAndShareStartTheirIntents() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.review).performClick();
		// Review opens the store page of this package through a market: URI.
		assertEquals(Uri.parse("market://details?id=clear.todo"), shadowOf(setting).getNextStartedActivity().getData());
		setting.findViewById(R.id.share).performClick();
		Intent share = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("#ToDo "));
		// Idling the main looper runs any work still posted before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
