package clear.todo.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import clear.todo.R;

/**
 * Base of every screen: applies the theme chosen in settings before the content is made.
 */
public class MyActivity extends AppCompatActivity {
	// list_theme / list_color と同じ順
	private static final int[] THEMES = {R.style.AppTheme_Red, R.style.AppTheme_Pink, R.style.AppTheme_Purple,
			R.style.AppTheme_Indigo, R.style.AppTheme_Teal, R.style.AppTheme_Brown, R.style.AppTheme_BlueGrey};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(THEMES[PreferenceManager.getDefaultSharedPreferences(this).getInt("list_theme", 6)]);
		super.onCreate(savedInstanceState);
	}
}
