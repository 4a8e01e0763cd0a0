/*
 * Shows items in four tabs, one per status, each a LoadFragment that gets its status and the
 * current sort as arguments. The sort is read from the "each" preference in onCreate and shown in
 * the action bar list. Picking a different one saves it and recreates the activity, because
 * fragments the pager has already built keep the sort they were given. Menu items open the search
 * and calendar screens.
 */
package clear.todo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import clear.todo.R;
import clear.todo.util.D;
import clear.todo.util.S;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed view with one page per status. The sort chosen in the action bar list is kept in
 * preferences under "each".
 */
public class LoadActivity extends MyActivity implements ActionBar.OnNavigationListener {
	private PageAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private SharedPreferences pref_;
	private SharedPreferences.Editor editor_;
	/**
	 * Sort index read from "each"; PageAdapter copies it into each fragment it creates.
	 */
	private int pos_;
	private TabLayout tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pref_ = PreferenceManager.getDefaultSharedPreferences(this);
		editor_ = pref_.edit();

		pos_ = pref_.getInt("each", 0);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		String[] names = getResources().getStringArray(R.array.list_status_find);

		CustomAdapter adapter = new CustomAdapter(this, android.R.layout.simple_list_item_1, names);

		getSupportActionBar().setListNavigationCallbacks(adapter, this);

		// If this reports the selection back, the position equals pos_, and
		// onNavigationItemSelected ignores it.
		getSupportActionBar().setSelectedNavigationItem(pos_);

		mSectionsPagerAdapter = new PageAdapter(getSupportFragmentManager(), this);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mViewPager.setAdapter(mSectionsPagerAdapter);

		tab = (TabLayout)findViewById(R.id.tab_layout); 
		// Scrollable mode lets tabs keep their width instead of shrinking to fit the screen.
		tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab.setTabsFromPagerAdapter(mSectionsPagerAdapter);
        tab.setupWithViewPager(mViewPager);

        // Opens on the last page, which is the "0" entry of statusList.
        mViewPager.setCurrentItem(mSectionsPagerAdapter.getCount() - 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.find:
			Intent intent2 = new Intent(this, FindActivity.class);
			startActivity(intent2);
			break;
		case R.id.calendar:
			Intent intent = new Intent(this, CalendarActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.load, menu);
		return true;
	}

	// Stores the chosen sort and restarts the screen with it
	public boolean onNavigationItemSelected(int pos, long id) {
		// An equal position is ignored, so only a real change restarts the screen.
		if (pos_ != pos) {
			editor_.putInt("each", pos);
			// apply() updates the in-memory preferences at once, so the new instance started below
			// reads the new sort before the write reaches disk.
			editor_.apply();
			pos_ = pos;
			// A fresh instance is needed because fragments the pager has already created keep the
			// sort they were built with.
			finish();
			startActivity(new Intent(this, LoadActivity.class));
		}
		return false;
	}

	/**
	 * Same selected-row coloring as FindActivity.ArrayAdapterSample; rows need a view with id
	 * android.R.id.text1.
	 */
	public class ArrayAdapterSample<T> extends ArrayAdapter<T> {
		private int mTextColor;
		private int selected;

		public ArrayAdapterSample(Context context, int textViewResourceId, int textColor, int selectedPosition) {
			super(context, textViewResourceId);
			mTextColor = textColor;
			selected = selectedPosition;
		}

		public void setTextColor(int selectedPosition, int fg) {
			mTextColor = fg;
			selected = selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			if (position == selected) {
				tv.setTextColor(mTextColor);
			} else {
				tv.setTextColor(getResources().getColor(R.color.gray));
			}
			return v;
		}
	}
	
	/**
	 * Same as FindActivity.CustomAdapter: white text, with dropdown rows painted in the theme's
	 * colorPrimary.
	 */
	class CustomAdapter extends ArrayAdapter<String> {
	    public CustomAdapter(Context context, int resource, String[] strings) {
	        super(context, resource, strings);
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        // convertViewがnullの場合は、レイアウトリソースを指定して作成する
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getContext())
	                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	        }
	        // レイアウトのリソースが取得できたので、各ViewにViewデータを設定
	        setCustomTextView((TextView)convertView, position);
	        // テーマに定義されたBackgroundの色を設定する
	        TypedValue typedValue = new TypedValue();
	        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
	        convertView.setBackgroundColor(typedValue.data);
	        return convertView;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // convertViewがnullの場合は、レイアウトリソースを指定して作成する
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getContext())
	                    .inflate(android.R.layout.simple_spinner_item, parent, false);
	        }
	        // レイアウトのリソースが取得できたので、各ViewにViewデータを設定
	        setCustomTextView((TextView)convertView, position);
	        return convertView;
	    }

	    // テキストをセットする
	    private void setCustomTextView(TextView textView, int position) {
	        // テキストの設定
	        textView.setText(super.getItem(position));
	        // テキストの色の設定
	        textView.setTextColor(Color.WHITE);
	    }
	}
	
	/**
	 * Four pages in the order "3", "2", "1", "0". Each fragment gets the current sort under
	 * "pos" and its own status under "ym".
	 */
	public class PageAdapter extends FragmentPagerAdapter {

		/**
		 * The order sets both the tab order and the status each page uses; index 3 holds "0".
		 */
		List<String> statusList = new ArrayList<String>();

		public PageAdapter(FragmentManager fm, Context context) {
			super(fm);
			statusList.add("3");
			statusList.add("2");
			statusList.add("1");
			statusList.add("0");
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for a page it has not created yet, so pos_ is
			// captured once per fragment.
			LoadFragment fragment = new LoadFragment();
			Bundle args = new Bundle();
			args.putInt("pos", pos_);
			args.putString("ym", statusList.get(position));

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Each entry must parse as an integer; the title text comes from S.getStatus.
			return S.getStatus(LoadActivity.this, Integer.parseInt(statusList.get(position)));
		}

		@Override
		public int getCount() {
			return statusList.size();
		}

		/**
		 * Returns the index of the entry equal to D.this_month(), or -1 when none matches; for
		 * example, a value of "1" gives 2.
		 */
		public int getThisMonth() {
			String this_month = D.this_month();
			int i = 0;
			for (String s : statusList) {
				if (s.equals(this_month)) {
					return i;
				}
				i++;
			}
			return -1;
		}
	}
}
