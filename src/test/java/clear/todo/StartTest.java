/*
 * Checks that Robolectric starts the app through MyApplication and that the start screen's load
 * and save buttons open LoadActivity and WriteActivity. Each of those is then built from the
 * intent it received, so its own startup code runs too. The button labels are printed, not
 * asserted.
 */
package clear.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import clear.todo.activity.LoadActivity;
import clear.todo.activity.MyApplication;
import clear.todo.activity.StartActivity;
import clear.todo.activity.WriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Robolectric launches StartActivity through MyApplication, as Android does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startScreenOpensLoadAndWrite() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Button load = start.findViewById(R.id.load);
		Button save = start.findViewById(R.id.save);
		System.out.println("Start screen: [" + load.getText() + "] [" + save.getText() + "]");

		load.performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		// getNextStartedActivity takes the oldest pending intent, so each click is checked right
		// after it is made.
		assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(LoadActivity.class, next).setup();

		save.performClick();
		next = shadowOf(start).getNextStartedActivity();
		assertEquals(WriteActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(WriteActivity.class, next).setup();
	}
}
