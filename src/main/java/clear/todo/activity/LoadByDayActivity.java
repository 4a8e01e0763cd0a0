/*
 * Shows the items for one date, given as a Date in the "date" extra, ten at a time, with a further
 * page fetched through more(). Paging follows the same pattern as the search screen: reload()
 * resets state and bumps reloads_, and request() loads in the background and keeps its page only
 * if no reload came after it. Editing goes through WriteActivity, and on return the saved row is
 * copied back into the shown Item.
 */
package clear.todo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;

import clear.todo.R;
import clear.todo.adapter.LoadAdapter;
import clear.todo.model.Item;
import clear.todo.model.ItemService;
import clear.todo.util.D;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoadByDayActivity extends MyActivity implements LoadAdapter.Rewrite {
	private LoadAdapter adapter_;
	private RecyclerView recyclerview_;
	private ArrayList<Item> list_ = new ArrayList<Item>();
	/**
	 * page_ is 1-based; reloads_ identifies the current reload so stale pages are dropped.
	 */
	private int page_ = 1, perpage_ = 10, reloads_;

	private boolean nomore_;

	private Date ymd_;

	Item item_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_load);
		 
		// Expected as a serializable Date; it is converted with D.to_s_ymd for every query.
		ymd_ = (Date)getIntent().getSerializableExtra("date");
		 
		adapter_ = new LoadAdapter(this, list_, this, true);
	    recyclerview_ = (RecyclerView) findViewById(R.id.recyclerView);
	    recyclerview_.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
	    recyclerview_.setHasFixedSize(true);
	    recyclerview_.setAdapter(adapter_);

	    final SwipeRefreshLayout pull = (SwipeRefreshLayout) findViewById(R.id.pull);
	    pull.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener () {
	    	public void onRefresh() {
	    		reload();
	    		// Hidden right away because the load runs in the background.
	    		pull.setRefreshing(false);
	    	}
	    }); 
		 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// list_ is empty in a new instance, so the first page always loads here.
		if (list_.size() == 0) request();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	private void request() {
		// A queued load keeps the page it was made for and is dropped if reload() came after it.
		final int page = page_, reloads = reloads_;
		new AsyncTask<Void, Void, List<Item>>() {
			protected List<Item> doInBackground(Void... arg0) {
				// page 2 gives offset 10.
				return ItemService.findByYmd(D.to_s_ymd(ymd_), perpage_, (page - 1) * perpage_);
			}
			protected void onPostExecute(List<Item> items) {
				if (reloads != reloads_) return;
				// Only an empty page stops paging; a short page still lets more() ask for one
				// more.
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

	public void more() {
		if (!nomore_) {
			page_++;
			request();
		}
	}

	private void reload() {
		nomore_ = false;
		page_ = 1;
		// Requests still running see a different count and discard their results.
		reloads_++;
		// Clearing first empties the screen at once rather than when the new page arrives.
		list_.clear();
		adapter_.notifyDataSetChanged();
		request();
	}

	public void rewrite(Item item) {
		item_ = item;
		Intent intent = new Intent(this, WriteActivity.class);
		intent.putExtra("rewrite", true);
		intent.putExtra("item_id", item.guid);
		// Request code 300 is checked in onActivityResult.
		startActivityForResult(intent, 300);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 300 && resultCode == RESULT_OK && item_ != null) {
			// Fields are copied into the object passed to rewrite(), so the list keeps the same
			// reference; without a matching row it keeps its old values, but the adapter is still
			// notified.
			Item i = new Select().from(Item.class).where("guid = ?", item_.guid).executeSingle();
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

}
