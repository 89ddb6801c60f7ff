/*
 * Shows a restaurant's reviews in a pull-to-refresh list, loaded page by page through the
 * GetRestaurantReviews call for the restaurant id passed in the launching intent. refresh restarts
 * at page 0, fetch sends the current page index and size, and the shared fetchReviewsResponse
 * callback hands each result to addListingsToView. That method either builds a new Adapter or
 * appends to the current one. page_index and load_more carry the paging state between calls:
 * reaching the bottom fetches the next page only while load_more is set, and a page shorter than
 * page_size ends paging. The options menu opens PostReview for the same restaurant.
 */
package com.welsafen.zambia.customer.restaurantweek.restaurants.reviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActionBarActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Restaurant;
import com.welsafen.zambia.customer.restaurantweek.restaurants.PostReview;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List extends BaseActionBarActivity {
    private ListView listView;
    /**
     * Index of the next page to request; 0 also tells addListingsToView to drop the old list
     * before showing the response.
     */
    private int page_index = 0;
    /**
     * Reviews per request; a response of exactly this size is taken to mean more pages may follow.
     */
    private int page_size = 50;
    /**
     * Gate for the scroll listener: cleared when a request starts, so one arrival at the bottom
     * sends one request, then set again from each response's size.
     */
    private Boolean load_more = true;

    private SwipeRefreshLayout swipeContainer;
    private java.util.List<Restaurant> restaurantList;
    private Adapter adapter;
    /**
     * Launching intent, kept for the rid extra and for the title passed on to PostReview.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews_list);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Reviews");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//set back button

        initViews();
    }

    public void initViews() {
        intent = getIntent();
        listView = findViewById(R.id.list);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        // A pull to refresh goes through the same path as the first load, but refresh skips the
        // loader dialog because the swipe spinner is already showing.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        sharedPreferences = getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        refresh();
    }

    private void refresh(){
        // Resetting to 0 makes the next response replace the whole list instead of appending to
        // it.
        page_index = 0;
        if (!swipeContainer.isRefreshing()) {
            showLoader("Working", "Fetching reviews...");
        }
        fetch();
    }

    private void fetch() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pg", String.valueOf(page_index));
        params.put("sz", String.valueOf(page_size));
        // A missing rid extra is sent as 0.
        params.put("rid", String.valueOf(intent.getIntExtra("rid",0)));
        // The response arrives on fetchReviewsResponse, which serves first loads, refreshes and
        // later pages alike.
        this.API("GetRestaurantReviews", params, fetchReviewsResponse);
    }

    AsyncResponse fetchReviewsResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject data) {
            // Runs for every page, so hideLoader is also called when no loader was shown, as on
            // scroll-triggered pages.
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
            if (page_index == 0) {
                // The old adapter is dropped before parsing, so on a refresh the list stays empty
                // until the new page is set up.
                adapter = null;
                listView.setAdapter(null);
            }
            if (data != null) {
                // A response without a "reviews" array throws and lands in the catch, leaving
                // page_index and load_more unchanged.
                JSONArray reviews = data.getJSONArray("reviews");

                // Advanced before the adapter work so the next fetch asks for the following page:
                // after the first response, pg=1 is sent.
                page_index = page_index + 1;
                // For example, 50 reviews keep paging on and 37 end it.
                load_more = (reviews.length() == page_size);

                if (adapter == null) {
                    // An empty first page creates no adapter and no scroll listener, so nothing
                    // more is fetched until a refresh.
                    if(reviews.length() > 0){
                        setupListingAdapter(reviews);
                    }else {
                        showError("Sorry", "No reviews are available at the moment.");
                    }
                } else {
                    adapter.addMore(reviews);
                    // A shorter page ends paging, so the trailing placeholder row is removed.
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
        listView.setAdapter(adapter);
        // A short first page, e.g. 12 reviews, loses its placeholder row at once, matching
        // load_more already being false.
        if (list.length() < page_size)
            adapter.hidePending();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row, placeholder included, is on screen: rows 40 to 50
                // visible out of 51 give 40+11 >= 51.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                if (load_more && loadMore) {
                    // Cleared before fetch so further scroll events during the request do not send
                    // the same page again.
                    load_more = false;
                    fetch();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_detail, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.review:
                // Passes on the title and rid of this restaurant, so the new review targets the
                // restaurant whose list is shown.
                Intent intent = new Intent(this, PostReview.class);
                intent.putExtra("title",this.intent.getStringExtra(KEY_TITLE));
                intent.putExtra("rid",this.intent.getIntExtra("rid",0));
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
