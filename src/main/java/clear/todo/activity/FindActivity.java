/*
 * A search screen: the user types words, may add "#tag" entries picked from a dialog, and a search
 * runs on Enter, on the find menu item or on a pull to refresh. Each search goes through reload(),
 * which resets paging and bumps a counter, and then request(), which queries on a background task
 * and appends to list_ only if no newer reload has happened since. Further pages come from more().
 * An item passed to rewrite() is opened in WriteActivity, and onActivityResult copies the saved
 * row back into that same Item so the shown list updates in place. Nothing is loaded until the
 * first search.
 */
package clear.todo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import clear.todo.R;
import clear.todo.adapter.LoadAdapter;
import clear.todo.model.Item;
import clear.todo.model.ItemService;
import clear.todo.util.S;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen. The sort picked in the action bar list (pos_) and the words in word_ are passed
 * to ItemService.findByWord, and results are loaded one page at a time into list_.
 */
public class FindActivity extends MyActivity implements LoadAdapter.Rewrite, ActionBar.OnNavigationListener {
	private SharedPreferences pref_;
	private SharedPreferences.Editor editor_;
	/**
	 * Index into list_status_find; it is the sort passed as the last argument of findByWord.
	 */
	private int pos_ = 0;

	private LoadAdapter adapter_;
	private RecyclerView recyclerview_;
	private ArrayList<Item> list_ = new ArrayList<Item>();
	/**
	 * page_ is 1-based; reloads_ counts reloads so request() can tell results that belong to an
	 * older search.
	 */
	private int page_ = 1, perpage_ = 10, reloads_;

	/**
	 * Set when a page comes back empty; more() then stops fetching until the next reload clears
	 * it.
	 */
	private boolean nomore_;

	private TextView word_;

	private LinearLayout mainLayout;

	/**
	 * The Item most recently opened for editing; onActivityResult writes the saved values back
	 * into it.
	 */
	Item item_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		pref_ = PreferenceManager.getDefaultSharedPreferences(this);
		editor_ = pref_.edit();

		// "each" is the same key LoadActivity stores its sort choice under, so the search opens
		// with that sort already selected. This screen only reads it.
		pos_ = pref_.getInt("each", 0);

		// List navigation puts the sort choices in the action bar, and picking one calls
		// onNavigationItemSelected.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		String[] names = getResources().getStringArray(R.array.list_status_find);

		CustomAdapter adapter = new CustomAdapter(this, android.R.layout.simple_list_item_1, names);

		getSupportActionBar().setListNavigationCallbacks(adapter, this);
		getSupportActionBar().setSelectedNavigationItem(pos_);

		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		 
		// list_ is handed to the adapter and later changed in place, with notifyDataSetChanged
		// after each change.
		adapter_ = new LoadAdapter(this, list_, this, true);
	    recyclerview_ = (RecyclerView) findViewById(R.id.recyclerView);
	    // One span with vertical orientation (1), so items form a single column.
	    recyclerview_.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
	    recyclerview_.setHasFixedSize(true);
	    recyclerview_.setAdapter(adapter_);

	    final SwipeRefreshLayout pull = (SwipeRefreshLayout) findViewById(R.id.pull);
	    pull.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener () {
	    	public void onRefresh() {
	    		reload();
	    		// The load runs in the background, so the spinner is hidden right away rather than
	    		// when results arrive.
	    		pull.setRefreshing(false);
	    	}
	    }); 
		 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		word_ = (TextView)findViewById(R.id.ward);
		
		// Hides the keyboard whenever the search field loses focus.
		word_.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (!hasFocus) {
					mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// Enter key runs the search
		word_.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// Only key-down is handled, so one Enter press runs one search; returning true
				// consumes the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						reload();
						res = true;
						break;
					}
				}
				return res;
			}
		});
	}
	
	/**
	 * Fetches page page_ and appends it to list_; for example page 3 gives limit 10 and offset 20.
	 * The page and search text are read when the request is made, pos_ when the task runs. A page
	 * requested before the last reload() is dropped.
	 */
	private void request() {
		final int page = page_, reloads = reloads_;
		final String[] words = S.split(word_.getEditableText().toString());
		new AsyncTask<Void, Void, List<Item>>() {
			protected List<Item> doInBackground(Void... arg0) {
				return ItemService.findByWord(words, perpage_, (page - 1) * perpage_, pos_);
			}
			protected void onPostExecute(List<Item> items) {
				// A reload after this task started makes its page stale, and adding it would mix
				// old results into the new search.
				if (reloads != reloads_) return;
				// Only an empty page ends paging; for example, with 25 matches pages 1 to 3 return
				// 10, 10 and 5 items, and page 4 returns none and sets nomore_.
				if (items.size() == 0) {
					nomore_ = true;
				} else {
					list_.addAll(items);
					nomore_ = false;
				}
				adapter_.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * page_ is incremented before request() captures it, so the next page is fetched.
	 */
	public void more() {
		if (!nomore_) {
			page_++;
			request();
		}
	}

	private void reload() {
		nomore_ = false;
		page_ = 1;
		// Any request still running sees a different count and discards its results.
		reloads_++;
		// Clearing and notifying before the request empties the screen at once, instead of leaving
		// old results up until the new page arrives.
		list_.clear();
		adapter_.notifyDataSetChanged();
		request();
	}

	/**
	 * Request code 300 is matched in onActivityResult, and WriteActivity finds the item by its
	 * guid.
	 */
	public void rewrite(Item item) {
		item_ = item;
		Intent intent = new Intent(this, WriteActivity.class);
		intent.putExtra("rewrite", true);
		intent.putExtra("item_id", item.guid);
		startActivityForResult(intent, 300);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 300 && resultCode == RESULT_OK && item_ != null) {
			// Re-reads the saved row by guid and copies its fields into the existing object
			// instead of replacing it, so any list holding that object shows the edit.
			Item i = new Select().from(Item.class).where("guid = ?", item_.guid).executeSingle();
			// If no row with that guid is found, the object keeps its old values, but the adapter
			// is still notified.
			if (i != null) {
				item_.body = i.body;
				item_.path = i.path;
				item_.time = i.time;
				item_.tag = i.tag;
				item_.title = i.title;
				item_.data1 = i.data1;
				item_.data2 = i.data2;
				item_.data3 = i.data3;
				item_.data4 = i.data4;
				item_.data5 = i.data5;
				item_.data6 = i.data6;
				item_.data7 = i.data7;
				item_.data8 = i.data8;
				item_.data9 = i.data9;
				item_.data10 = i.data10;
				item_.review1 = i.review1;
				item_.review2 = i.review2;
				item_.review3 = i.review3;
				item_.review4 = i.review4;
				item_.review5 = i.review5;
				item_.review6 = i.review6;
				item_.review7 = i.review7;
				item_.review8 = i.review8;
				item_.review9 = i.review9;
				item_.review10 = i.review10;
				item_.folder = i.folder;
				item_.status = i.status;
			}
			adapter_.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.find:
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
			reload();
			break;
		case R.id.tag:
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			// Lists every tag from findTags; picking one adds it to the search text but does not
			// run the search.
			List<String> tags = ItemService.findTags();
			for (String t : tags) {
				adapter.add(t);
			}

			ListView listView = new ListView(this);
			listView.setAdapter(adapter);
			final AlertDialog pastdialog = new AlertDialog.Builder(this).setTitle("").setView(listView)
					.setNegativeButton("cancel", null).create();
			listView.setDrawSelectorOnTop(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> items, View view, int position, long id) {
					// For tag home, empty text becomes "#home" and "milk" becomes "milk #home".
					String w = word_.getEditableText().toString().trim();
					if ("".equals(w)) {
						word_.setText("#"+adapter.getItem(position));
					} else {
						word_.setText(w + " #" + adapter.getItem(position));
					}
					pastdialog.dismiss();
					// Focus goes back to the field so the user can keep typing or press Enter.
					word_.requestFocus(View.FOCUS_UP);
				}
			});
			pastdialog.show();
			break;
		}

		// Every case still reaches the superclass, including the home press after finish().
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	/**
	 * The row at the selected position gets mTextColor, and every other row is gray.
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

		/**
		 * Relies on the row layout having a view with id android.R.id.text1.
		 */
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
	 * Only records the new sort. It takes effect on the next reload and, unlike LoadActivity, is
	 * not written back to preferences.
	 */
	public boolean onNavigationItemSelected(int pos, long id) {
		pos_ = pos;
		return false;
	}

	/**
	 * Sort list shown in the action bar. Text is white in both the closed bar and the dropdown,
	 * and dropdown rows are painted with the theme's colorPrimary.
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
	        // With resolveRefs true, references are followed, so typedValue.data holds the color
	        // itself.
	        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
	        convertView.setBackgroundColor(typedValue.data);
	        return convertView;
	    }

	    /**
	     * The closed bar uses the smaller simple_spinner_item layout and keeps its default
	     * background.
	     */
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
}
