/*
 * Lists a campaign's social media posts page by page, newest first, with pull-to-refresh and
 * loading on scroll. Each request sends a date cursor and a page size of 50; each reply gives the
 * posts, the campaign hashtag for the title bar, and the cursor for the next page. The first reply
 * after a refresh builds a new Adapter, and later replies append to it. Tapping a post opens its
 * source URL outside the app.
 */
package com.welsafen.zambia.customer.socialmedia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List extends BaseActivity {
	private ListView listView;
	/**
	 * A reply holding exactly this many posts is taken to mean another page may follow.
	 */
	private int page_size = 50;
	/**
	 * Gates scroll-driven fetches: cleared when one starts, set again from the size of the reply.
	 */
	private Boolean load_more = true;
	private Adapter adapter;
    private SwipeRefreshLayout swipeContainer;

	private String start_date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Social Media", R.layout.activity_refreshlist);
        titlebar_title.setText("Social Media");

		listView = findViewById(R.id.list);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refresh();
            }
        });

		refresh();
	}

	private void refresh() {
		// This far-future date both asks for the newest posts and tells addListingsToView to drop
		// the current adapter.
		start_date = "9999-12-31T23:59:59";

		// During a swipe the refresh spinner already shows, so the loader dialog is skipped.
		if (!swipeContainer.isRefreshing()) {
			showLoader("Working", "Fetching the latest media...");
		}

		fetch();
	}

	private void fetch() {
		HashMap<String, String> bundle = new HashMap<>();
		bundle.put("date", start_date);
		bundle.put("sz", String.valueOf(page_size));

		API("GetFeed", bundle, fetchFeedResponse);
	}

	AsyncResponse fetchFeedResponse = new AsyncResponse() {
		@Override
		public void taskSuccess(JSONObject json) {
			hideLoader();

			addListingsToView(json);
			swipeContainer.setRefreshing(false);
		}
		@Override
		public void taskError(String errorMessage) {
			showError("There was an error", errorMessage);
			swipeContainer.setRefreshing(false);
			// A failed page can be asked for again on the next scroll to the end.
			load_more = true;
		}
		@Override
		public void taskProgress(int values) { ; }
	};

    private void addListingsToView(JSONObject json) {
    	try {

    		// This check must run before the cursor is overwritten below, since the sentinel is
    		// the only sign that a refresh is under way.
    		if (start_date.equalsIgnoreCase("9999-12-31T23:59:59")) {
	    		adapter = null;
	    		listView.setAdapter(null);
    		}

	    	if (json != null) {
		    	final JSONObject campaign = json.optJSONObject("campaign");
		    	titlebar_title.setText("#" + campaign.optString("hashtag"));

		    	final JSONObject meta = json.optJSONObject("meta");
		    	// The reply's end date becomes the cursor for the next page.
		    	start_date = meta.optString("end");

		    	final JSONArray media = json.getJSONArray("media");
		    	// A page of 50 keeps loading on; a page of 49 or fewer ends it.
		    	load_more = (media.length() == page_size) ? true : false;

		    	if (adapter == null) {
		    		setupListingAdapter(media);
		    	} else {
		    		adapter.addMore(media);
		    		// Once a short page arrives, the trailing "load more" row is removed.
		    		if (!load_more) {
		    			adapter.hidePending();
		    		}
		    	}

		    	titlebar_right_button.clearAnimation();
		    }
    	} catch (JSONException e) {
            e.printStackTrace();
    	}
    }

    private void setupListingAdapter(JSONArray json) {
    	adapter = new Adapter(this, json, getWindowSize().x);

    	listView.setOnItemClickListener(gotoDetails);
        listView.setAdapter(adapter);
        // A first page that is already short never shows the "load more" row.
        if (!load_more) {
        	adapter.hidePending();
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row reaches the item count, which includes the
                // pending row.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (load_more && loadMore) {
                	load_more = false; // load once & only start loading more when this finishes
                	fetch();
        		}
            }
        });
    }

    AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener()  {
        @Override
        public void onItemClick(AdapterView<?> av, final View v, int position, long id) {
            // The trailing "load more" slot has no item behind it.
            if (v == null || adapter.getItem(position) == null) { return; }
            final JSONObject media = adapter.getItem(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(media.optString("source_url")));
            startActivity(intent);
        }
    };
}
