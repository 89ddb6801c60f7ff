/*
 * Lists a campaign's social media feed, newest first, in a pull-to-refresh list fed by the GetFeed
 * call. Paging uses a date cursor, not a page number. refresh sets start_date to a far-future
 * sentinel, each response's meta "end" becomes the date for the next request, and
 * addListingsToView recognises the first page by the sentinel still being set. load_more gates the
 * scroll listener as in the reviews list, and tapping an item opens its source link through an
 * ACTION_VIEW intent. The action bar title comes from the campaign's hashtag.
 */
package com.welsafen.zambia.customer.restaurantweek.restaurants.socialmedia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActionBarActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.socialmedia.Adapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List extends BaseActionBarActivity {
    private ListView listView;
    /**
     * Date cursor sent as "date"; it holds the sentinel only until the first response after a
     * refresh is handled.
     */
    private String start_date;
    private int page_size = 50;
    private Boolean load_more = true;

    private SwipeRefreshLayout swipeContainer;
    private Adapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//set back button
        listView = findViewById(R.id.list);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        // A sentinel later than any real date, so the first request starts from the newest items.
        start_date = "9999-12-31T23:59:59";
        if (!swipeContainer.isRefreshing()) {
            showLoader("Working", "Fetching the latest media...");
        }
        fetch();
    }

    private void fetch() {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", start_date);
        params.put("sz", String.valueOf(page_size));
        // Campaign id from the launching intent, or 0 if absent.
        params.put("cid", String.valueOf(getIntent().getIntExtra(KEY_CAMPAIGN_ID,0)));
        this.API("GetFeed", params, fetchFeedResponse);
    }

    AsyncResponse fetchFeedResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject data) {
            hideLoader();
            addListingsToView(data);
            swipeContainer.setRefreshing(false);
        }

        @Override
        public void taskProgress(int value) {

        }

        @Override
        public void taskError(String message) {
            showError("There was an error", message);
            swipeContainer.setRefreshing(false);
            // the failed page is asked for again at the next scroll to the end
            load_more = true;
        }

    };

    private void addListingsToView(JSONObject data) {
        try {
            // Checked before start_date is overwritten below, so this is true only for the first
            // response after a refresh.
            if (start_date.equalsIgnoreCase("9999-12-31T23:59:59")) {
                adapter = null;
                listView.setAdapter(null);
            }
            if (data != null) {
                JSONObject campaign = data.optJSONObject("campaign");
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                // A hashtag "food" gives the title "#food"; the title is set again on every page,
                // not just the first.
                getSupportActionBar().setTitle("#" + campaign.optString("hashtag"));

                JSONObject meta = data.optJSONObject("meta");
                // The next fetch sends this value as its date, so each request continues from
                // where the server says this page ended.
                start_date = meta.optString("end");

                JSONArray media = data.getJSONArray("media");

                // Only a full page of 50 keeps paging; load_more is set here before
                // setupListingAdapter reads it.
                load_more = (media.length() == page_size);

                if (adapter == null) {
                    // An empty first page still gets an adapter here, unlike in the reviews list.
                    setupListingAdapter(media);
                } else {
                    adapter.addMore(media);
                    // A shorter page ends paging, so the trailing placeholder slot is removed.
                    if (!load_more)
                        adapter.hidePending();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupListingAdapter(JSONArray list) {
        adapter = new Adapter(this, list, getWindowSize().x);
        listView.setOnItemClickListener(gotoDetails);
        listView.setAdapter(adapter);
        // Uses the load_more value of the response being shown, so a short first page drops its
        // placeholder slot at once.
        if (!load_more)
            adapter.hidePending();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is on screen, with totalItemCount taken from the
                // adapter's count.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                if (load_more && loadMore) {
                    // Cleared before fetch so repeated scroll events during the request do not ask
                    // for the same date twice.
                    load_more = false;
                    fetch();
                }
            }
        });
    }



    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the item's source_url in a browser or other app that handles the link. The
            // trailing "load more" slot has no item behind it.
            if (view == null || adapter.getItem(position) == null) return;
            final JSONObject item = adapter.getItem(position);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.optString("source_url")));
            startActivity(browserIntent);
        }
    };
    @Override
    public void onBackPressed() {

        // Back closes this screen directly, the same as the up button.
        finish();
    }

}
