package clear.todo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The file path of a picked image.
 */
public class GetFilePathFromDevice {

	/**
	 * file: URIs give their path, content: URIs the resolver's data column. Throws when there is
	 * no path or its file can't be read.
	 */
	public static String getPath(Context context, Uri uri) throws FileNotFoundException {
		String path = uri.getPath();
		if (!"file".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			try {
				cursor.moveToFirst();
				path = cursor.getString(0);
			} finally {
				cursor.close();
			}
		}
		if (path == null || !new File(path).canRead()) {
			throw new FileNotFoundException(uri.toString());
		}
		return path;
	}
}
