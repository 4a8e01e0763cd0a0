package clear.todo.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import clear.todo.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Strings as the app stores and shows them.
 */
public class S {
	// #tag または ＃tag: 空白、コンマ、次の印まで
	private static final Pattern TAG = Pattern.compile("[#＃]([^\\s　#＃,]+)");
	// 行頭のタグは後の空白と、ほかは前の空白と除く: 残る語の間は 1 つの空白
	private static final Pattern TAG_SPACES = Pattern.compile("(?m)^(?:" + TAG.pattern() + "[ \\t　]*)+|[ \\t　]*" + TAG.pattern());
	private static final String PATH_SEPARATOR = "\n";

	public static String getStatus(Context context, int status) {
		return context.getResources().getStringArray(R.array.list_status)[status];
	}

	public static String to_rate(float rate) {
		return String.valueOf(rate);
	}

	/** The search words, split on ASCII and full-width spaces. */
	public static String[] split(String words) {
		return words.trim().split("[\\s　]+");
	}

	/** Each tag name of the body once, each followed by a comma: "milk,home,". */
	public static String to_t(String body) {
		List<String> tags = new ArrayList<String>();
		Matcher m = TAG.matcher(body);
		while (m.find()) {
			if (!tags.contains(m.group(1))) {
				tags.add(m.group(1));
			}
		}
		StringBuilder rtn = new StringBuilder();
		for (String t : tags) {
			rtn.append(t).append(",");
		}
		return rtn.toString();
	}

	public static String rm_tag(String body) {
		return TAG_SPACES.matcher(body).replaceAll("").trim();
	}

	/** The paths that the views hold as their tags, in one string. */
	public static String to_path(List<ImageView> views) {
		List<String> paths = new ArrayList<String>();
		for (ImageView v : views) {
			paths.add(v.getTag().toString());
		}
		return TextUtils.join(PATH_SEPARATOR, paths);
	}

	public static List<String> from_path(String path) {
		if (path == null || "".equals(path)) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(path.split(PATH_SEPARATOR)));
	}

	/** Shows the image file in the view. */
	public static void show_picture(Context context, ImageView v, String path) {
		Picasso.with(context).load(new File(path)).into(v);
	}
}
