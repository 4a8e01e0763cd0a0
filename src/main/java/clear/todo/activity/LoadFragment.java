/*
 * Shows the items for one status in a RecyclerView, loading them page by page in a background
 * AsyncTask and appending each page to list_, which the adapter displays. more() advances the
 * paging state (page_, nomore_) and reload(), run by pull-to-refresh, resets it. A reload counter
 * captured at request time discards results from loads started before a reload. Editing goes
 * through rewrite(), which remembers the item and starts WriteActivity for a result.
 * onActivityResult then copies the stored row back into that same object and redraws the list
 * without reloading it.
 */
package clear.todo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clear.todo.R;
import clear.todo.adapter.LoadAdapter;
import clear.todo.model.Item;
import clear.todo.model.ItemService;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of items for one status_ in the sort pos_, loaded from the database in the
 * background. The adapter calls back here for more pages and for edits.
 */
public class LoadFragment extends Fragment implements LoadAdapter.Rewrite {

    /**
     * Passed to the adapter when it is built. It holds every page loaded since the last reload,
     * and each change here is followed by notifyDataSetChanged.
     */
    private ArrayList<Item> list_ = new ArrayList<Item>();
    private LoadAdapter adapter_;

    private String  status_;
    private int     pos_;
    private boolean nomore_;
    private RecyclerView recyclerview_;
    /**
     * Page number starting at 1. The query offset is (page_ - 1) * perpage_, so page 3 starts at
     * row 20.
     */
    private int page_ = 1;
    /**
     * Incremented by each reload(). A finished load whose captured count no longer matches is
     * ignored.
     */
    private int reloads_;
    /**
     * Page size: with 10, page 2 reads rows 10 to 19.
     */
    private int perpage_ = 10;
    private int sort_;

    /**
     * The item last opened for editing. It is null until rewrite() sets it on this instance, and
     * onActivityResult updates it in place.
     */
    Item            item_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load, container, false);

        // The fragment must be created with arguments, or getArguments() returns null and this
        // line throws.
        status_ = this.getArguments().getString("ym");
        pos_    = this.getArguments().getInt("pos");

        adapter_ = new LoadAdapter(getActivity(), list_, this, false);

        recyclerview_ = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerview_.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerview_.setHasFixedSize(true);
        recyclerview_.setAdapter(adapter_);

        final SwipeRefreshLayout pull = (SwipeRefreshLayout) view.findViewById(R.id.pull);
        pull.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadFragment.this.reload();
                // The spinner stops at once because reload() only queues the load and does not
                // wait for it.
                pull.setRefreshing(false);
            }
        });

        setHasOptionsMenu(true);

        // Page 1 is requested only when the list is empty, so recreating the view on an instance
        // that kept list_ does not append the same rows again.
        if(list_.size() == 0) request();

        return view;
    }


    private void request() {
        // The page and the reload count are taken now, so each queued load reads its own page and
        // a load queued before reload() is dropped.
        final int page = page_, reloads = reloads_;
        new AsyncTask<Void, Void, List<Item>>() {
            @Override
            protected List<Item> doInBackground(Void... arg0) {
                // load the next page of items
                return ItemService.findByStatus(status_, perpage_, (page - 1) * perpage_, pos_);
            }

            @Override
            protected void onPostExecute(List<Item> items) {
                if (reloads != reloads_) return;
                // An empty page marks the end, so more() requests nothing further until reload()
                // resets the flag. list_ changes here, on the main thread, with the notify.
                if(items.size() == 0){
                    nomore_ = true;
                } else {
                    list_.addAll(items);
                    nomore_ = false;
                }
                adapter_.notifyDataSetChanged();
            }
        }.execute();
    }



    @Override
    public void more(){
        // After an empty page sets nomore_, page_ stops advancing, so further calls at the end run
        // no query.
        if(nomore_) return;
        // The page advances before the load is queued: from page_ 2 this requests page 3, offset
        // 20.
        page_++;
        request();
    }


    private void reload() {
        // Bumping reloads_ before request() makes pending loads drop their results. Clearing and
        // notifying first removes the old rows from view immediately.
        nomore_ = false;
        page_ = 1;
        reloads_++;
        list_.clear();
        adapter_.notifyDataSetChanged();
        request();
    }

    @Override
    public void rewrite(Item item){
        item_ = item;
        
        Intent intent = new Intent(getActivity(), WriteActivity.class);
        intent.putExtra("rewrite", true);
        intent.putExtra("item_id", item.guid);
        // The request code 300 is matched in onActivityResult.
        startActivityForResult(intent, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code or a non-OK result code are ignored.
        if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                if (item_ != null) {
                    // refresh the edited item from the database
                    Item i = new Select().from(Item.class).where("guid = ?", item_.guid).executeSingle();
                    if (i != null) {
                        // Fields are copied into the existing object rather than replacing it, so
                        // every list entry pointing at this instance shows the edit.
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
    }

}
