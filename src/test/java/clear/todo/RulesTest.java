/*
 * Checks, under Robolectric, the text and date rules that the list screens rest on. It covers tag
 * strings built from a body, removal of tags, word splitting, the stored date format, guids that
 * sort by time, and ItemService queries over a few rows saved through Items.save. The last test
 * turns on StrictMode leak detection and counts each leaked SQLite object reported while the list
 * queries run. That count only stays at zero if each query closes its cursor.
 */
package clear.todo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.StrictMode;

import clear.todo.model.ItemService;
import clear.todo.util.D;
import clear.todo.util.S;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on: tags, search words, stored dates and the tag list. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void tagsAreReadFromTheBody() {
		// Each tag in the expected string is followed by a comma, including the last one, and an
		// empty result means the body had no tags.
		assertEquals("milk,home,", S.to_t("buy #milk #home"));
		// Here the full-width ＃ marks a tag just as # does, and the repeated tag a is listed only
		// once. The comma in "#a,x" ends the tag at a, so x is not a tag.
		assertEquals("a,b,", S.to_t("＃a #b #a,x"));
		assertEquals("", S.to_t("no tags"));
		assertEquals("buy", S.rm_tag("buy #milk ＃home"));
		// Removing tags also drops the spaces they leave at the start and end of each line, and
		// the line break itself is kept.
		assertEquals("buy soon\nlater", S.rm_tag("#x buy #milk ＃home soon\n#y later"));
		// Full-width spaces separate words as ordinary spaces do, and the empty pieces from
		// leading, trailing or doubled spaces are dropped.
		assertArrayEquals(new String[]{"a", "b", "c"}, S.split(" a　b  c "));
		assertEquals(0, S.from_path(null).size());
		assertEquals(0, S.from_path("").size());
	}

	@Test
	public void storedTimesRoundTripAndGuidsSortByTime() {
		Date d = D.from_s("2020-01-05 09:08:07");
		assertEquals("2020-01-05 09:08:07", D.to_s_d(d));
		assertEquals("2020-01-05", D.to_s_ymd(d));
		// An instant just one millisecond later must give a guid that sorts after this one, so the
		// guid text keeps millisecond order.
		assertTrue(D.to_guid(d).compareTo(D.to_guid(new Date(d.getTime() + 1))) < 0);
	}

	@Test
	public void tagListKeepsEachTagOnceNewestFirst() {
		Items.save("1", "2020-01-01 10:00:00", 0, "f", "a", "#x #y");
		Items.save("2", "2020-01-02 10:00:00", 0, "f", "b", "#y #z");
		Items.save("3", "2020-01-03 10:00:00", 0, "f", "c", "none");
		// Tags are listed newest row first. Row 2 gives y and z, row 1 then adds only x because y
		// is already in the list, and row 3 has no tags.
		assertEquals(Arrays.asList("y", "z", "x"), ItemService.findTags());
		assertEquals(1, ItemService.findByWord(new String[]{"#x"}, 10, 0, 0).size());
		// Adding the word b turns one match into none, so a row must match every word given, not
		// just one of them.
		assertEquals(0, ItemService.findByWord(new String[]{"#x", "b"}, 10, 0, 0).size());
		assertEquals(1, ItemService.count(D.from_s("2020-01-02 23:59:59")));
	}

	@Test
	public void listsCloseTheirCursors() throws InterruptedException {
		Items.save("1", "2020-01-01 10:00:00", 0, "f", "a", "#x");
		final AtomicInteger leaks = new AtomicInteger();
		// The listener runs on the calling thread and only counts, so any leak shows up in the
		// final assertion and does not crash the test.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyListener(Runnable::run, v -> leaks.incrementAndGet()).build());
		ItemService.getPast("title");
		ItemService.getTitleList();
		ItemService.findByTitle("f", 10, 0, 0);
		ItemService.getYmList();
		ItemService.findByYm("2020-01", 10, 0, 0);
		ItemService.findByStatus("0", 10, 0, 0);
		ItemService.findByYmd("2020-01-01", 10, 0);
		ItemService.findByWord(new String[]{"a"}, 10, 0, 0);
		ItemService.findTags();
		// A cursor left open is reported when the collector finalizes it.
		for (int i = 0; i < 3; i++) {
			// The collection is repeated three times with short pauses, which gives pending
			// finalizers a chance to run before the count is read.
			System.gc();
			System.runFinalization();
			Thread.sleep(20);
		}
		assertEquals(0, leaks.get());
	}
}
