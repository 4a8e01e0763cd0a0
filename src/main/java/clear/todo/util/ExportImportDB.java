/*
 * Export copies the open database file to backup.db in a folder named after the app on external
 * storage; import copies that file back over the database. Import shuts ActiveAndroid down before
 * overwriting and then initializes it again with the Item and Comf models. It calls
 * Complete.finish only when the copy worked. Every outcome ends in a long toast.
 */
package clear.todo.util;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import clear.todo.R;
import clear.todo.model.Comf;
import clear.todo.model.Item;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the database to one backup file in the app's folder on external storage, and back.
 */
public class ExportImportDB {
	private final Activity activity_;

	public interface Complete {
		void finish();
	}

	public ExportImportDB(Activity activity) {
		activity_ = activity;
	}

	// カメラの画像と同じフォルダ
	private File backup() {
		// The path comes from the external storage root and the app_name string.
		return new File(Environment.getExternalStorageDirectory() + "//" + activity_.getString(R.string.app_name), "backup.db");
	}

	public void exportDB() {
		File to = backup();
		// The folder is created the first time. The result is not checked, so a failure surfaces
		// as a copy failure toast.
		to.getParentFile().mkdirs();
		if (copy(new File(Cache.openDatabase().getPath()), to)) {
			Toast.makeText(activity_, activity_.getString(R.string.exported), Toast.LENGTH_LONG).show();
		}
	}

	public void importDB(Complete complete) {
		File from = backup();
		if (!from.exists()) {
			Toast.makeText(activity_, activity_.getString(R.string.no_backup), Toast.LENGTH_LONG).show();
			return;
		}
		// The path is taken while the database is still open, before dispose.
		File db = new File(Cache.openDatabase().getPath());
		// 閉じてから上書きし、開き直す
		ActiveAndroid.dispose();
		boolean copied = copy(from, db);
		// This runs even when the copy failed, so the app keeps a usable database either way.
		ActiveAndroid.initialize(new Configuration.Builder(activity_).setModelClasses(Item.class, Comf.class).create());
		if (copied) {
			Toast.makeText(activity_, activity_.getString(R.string.imported), Toast.LENGTH_LONG).show();
			complete.finish();
		}
	}

	private boolean copy(File from, File to) {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, and the loop stops on any count of zero or
			// less.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Toast.makeText(activity_, activity_.getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
