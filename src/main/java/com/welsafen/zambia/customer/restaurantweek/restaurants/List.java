package com.welsafen.zambia.customer.restaurantweek.restaurants;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActionBarActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Restaurant;
import com.welsafen.zambia.customer.database.Restaurants;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists restaurants from the Realm cache and refreshes the cache from the server on first launch
 * and on swipe.
 */
public class List extends BaseActionBarActivity {
    private ListView listView;
    private Adapter adapter;

    private SwipeRefreshLayout swipeContainer;

    /**
     * page_index, page_size and load_more are kept but the request sends no paging parameters, so
     * one response holds the whole list.
     */
    private int page_index = 0;
    private int page_size = 50;
    private Boolean load_more = true;


    private java.util.List<Restaurant> restaurantList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_restaurants);


        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize the view interface
        initViews();
    }

    public void initViews() {
        /*
        this method is where we init and setup our views/UI controls and their methods (events handling logic etc)
         */
        listView = (ListView) findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        // Setup the swipe to refresh gesture
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        //init the device storage
        sharedPreferences = getSharedPreferences("user_prefs", 0);

        //have we ever loaded from a remote source?
        if (sharedPreferences.getBoolean("learned_restaurants", false)) {
            //load from cache
            loadRestaurantsfromCache();
        } else {
            //go fetch from server; it is flagged as done for next time once the fetch succeeds
            refresh();
        }
    }

    /**
     * Rebuilds the displayed list from every cached row, with a new adapter for the new list.
     */
    public void loadRestaurantsfromCache(){
        //init our local collection. we put our items here as we prepare them for display
        restaurantList = new ArrayList<>();

        RealmResults<Restaurants> restaurants = MyApplication.realm.where(Restaurants.class).findAll();
        int count = restaurants.size();
        for (int i=0; i<count; i++) {
            Restaurant restaurant = new Restaurant();
            restaurant.id = restaurants.get(i).getId();
            restaurant.title = restaurants.get(i).getTitle();
            restaurant.description = restaurants.get(i).getDescription();
            restaurant.photo = restaurants.get(i).getPhoto();
            restaurant.latitude = restaurants.get(i).getLatitude();
            restaurant.longitude = restaurants.get(i).getLongitude();
            restaurant.address = restaurants.get(i).getAddress();
            restaurant.telephone = restaurants.get(i).getTelephone();
            restaurant.email = restaurants.get(i).getEmail();
            restaurant.lastUpated = restaurants.get(i).getLastUpated();
            restaurant.menu = restaurants.get(i).getMenu();
            restaurant.openingHours = restaurants.get(i).getOpeningHours();
            restaurant.averageRating = restaurants.get(i).getAverageRating();
            restaurant.live = restaurants.get(i).getLive();
            restaurant.reviewCount = restaurants.get(i).getReviewCount();
            restaurantList.add(restaurant);
        }
        // An empty cache hides the list instead of showing an empty ListView.
        if (count > 0) {
            listView.setVisibility(View.VISIBLE);
            adapter = new Adapter(List.this, restaurantList);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }


    private void refresh() {

        page_index = 0; // 0 defines the very first batch/page of listings
        // The modal loader is only shown when the fetch did not come from a swipe, so the user
        // never sees two progress indicators.
        if (!swipeContainer.isRefreshing()) {
            showLoader("Working", "Fetching restaurants...");
        }
        fetch();
    }

    private void fetch() {
        // make a parameters collection for our request
        HashMap<String, String> postdata = new HashMap<String, String>();

        // always request the full list; rows are filtered against the stored date when they arrive
        postdata.put("date", "1999-01-01T12:59:59");

        // send the API method name and params to call it with
        API("GetRestaurantUpdates", postdata, fetchRestaurantResponse);
    }

    /**
     * Merges the server rows into Realm, keeping only live rows newer than the stored date and
     * dropping newer withdrawn ones, then advances that date to the newest one kept.
     */
    AsyncResponse fetchRestaurantResponse = new AsyncResponse() {
        //our Listener class for the asynctask that has gone to fetch restaurants updates
        @Override
        public void taskSuccess(JSONObject json) {

            //when we get a response back, hide the modal dialog thats preventing user interaction.
            List.this.hideLoader();

            Log.d("Restaurants", json.toString());
            // Tell the swipe-container that we are done animating the swipe refresh
            swipeContainer.setRefreshing(false);

            Date date;
            Date latestDate; //This records the updated date of the most recently got row/item
            // Default watermark for a first run, so every dated row from the server counts as new.
            String last_updated = "1999-01-01T00:00:00";
            // the stored date; rows not newer than this are ignored
            Date lastUpdated;
            // lastUpdated is the fixed filter for this response; latestDate starts equal to it and
            // only grows, so filtering is not affected by rows already merged.
            lastUpdated = Utils.formatStringAsDate(sharedPreferences.getString("restaurant_last_updated",last_updated));

            //get our most recent entry's date - we'll need it as our last date
            latestDate = Utils.formatStringAsDate(sharedPreferences.getString("restaurant_last_updated", last_updated));

            try {
                //get the response's array of restaurants
                JSONArray restaurants = json.optJSONArray(KEY_RESTAURANTS);

                // Throws inside the try if the response has no restaurants array, which aborts the
                // merge without touching the stored date.
                for (int i = 0; i < restaurants.length(); i++) {
                    //get a single item from the array of restaurants
                    JSONObject c = restaurants.optJSONObject(i);

                    // Check if this is a new record
                    date = Utils.formatStringAsDate(c.optString(KEY_LAST_UPDATED)); // date of the row being processed

                    // Strictly newer only: a row whose date equals the stored watermark is
                    // skipped, so rows sharing the newest timestamp are written once.
                    if (lastUpdated.before(date)) {
                        // This is a new row we need to add
                        if (c.optBoolean(KEY_LIVE)) {
                            //this restaurant has been marked as ready to show so lets save a local copy of it
                            int rid = c.optInt(KEY_ID);
                            String title=c.optString(KEY_TITLE);
                            String description=c.optString(KEY_DESCRIPTION);
                            String photo=c.optString(KEY_PHOTO);
                            Double latitude=c.optDouble(KEY_LATITUDE);
                            Double longitude=c.optDouble(KEY_LONGITUDE);
                            String address=c.optString(KEY_ADDRESS);
                            String telephone=c.optString(KEY_TELEPHONE);
                            String email=c.optString(KEY_EMAIL);
                            Date lastUpdate = Utils.formatStringAsDate(c.optString(KEY_LAST_UPDATED));
                            String lastUpdateString=c.optString(KEY_LAST_UPDATED);
                            String menu=c.optString(KEY_MENU);
                            String openingHours=c.optString(KEY_OPENING_HOURS);
                            Double averageRating=c.optDouble(KEY_AVERAGE_RATING);
                            int reviewCount=c.optInt(KEY_REVIEW_COUNT);
                            Boolean live=c.optBoolean(KEY_LIVE);

                            // Save copy into Device's Database - 'REALM' backend
                            if (MyApplication.realm.where(Restaurants.class).equalTo(KEY_ID, rid).findAll().size() == 0) {
                                // restaurant not in database as yet. proceed to write it.

                                MyApplication.realm.beginTransaction(); //write a restaurants item into the Realm database
                                Restaurants restaurants1 = MyApplication.realm.createObject(Restaurants.class);
                                restaurants1.setId(rid);
                                restaurants1.setTitle(title);
                                restaurants1.setDescription(description);
                                restaurants1.setPhoto(photo);
                                restaurants1.setLatitude(latitude);
                                restaurants1.setLongitude(longitude);
                                restaurants1.setAddress(address);
                                restaurants1.setTelephone(telephone);
                                restaurants1.setEmail(email);
                                restaurants1.setLastUpated(lastUpdateString);
                                restaurants1.setMenu(menu);
                                restaurants1.setOpeningHours(openingHours);
                                restaurants1.setAverageRating(averageRating);
                                restaurants1.setReviewCount(reviewCount);
                                restaurants1.setLive(live);

                                MyApplication.realm.commitTransaction();
                            } else {
                                // element already exists in local db. overwrite ours with the server's newer copy
                                MyApplication.realm.executeTransaction(
                                        new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                Restaurants restaurants1 = realm.where(Restaurants.class).equalTo(KEY_ID, rid).findFirst();
                                                restaurants1.setId(rid);
                                                restaurants1.setTitle(title);
                                                restaurants1.setDescription(description);
                                                restaurants1.setPhoto(photo);
                                                restaurants1.setLatitude(latitude);
                                                restaurants1.setLongitude(longitude);
                                                restaurants1.setAddress(address);
                                                restaurants1.setTelephone(telephone);
                                                restaurants1.setEmail(email);
                                                restaurants1.setLastUpated(lastUpdateString);
                                                restaurants1.setMenu(menu);
                                                restaurants1.setOpeningHours(openingHours);
                                                restaurants1.setAverageRating(averageRating);
                                                restaurants1.setReviewCount(reviewCount);
                                                restaurants1.setLive(live);

                                            }
                                        },
                                        new Realm.Transaction.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // nothing to do here...
                                            }
                                        });

                            }

                            // check against the maximum updated date so far for the entire collection
                            if (lastUpdate.after(latestDate)) {
                                // if this row is more updated than the previous, adopt its date instead
                                latestDate = lastUpdate;
                            }
                        } else {
                            // withdrawn: drop our copy
                            MyApplication.realm.beginTransaction();
                            MyApplication.realm.where(Restaurants.class).equalTo(KEY_ID, c.optInt(KEY_ID)).findAll().clear();
                            MyApplication.realm.commitTransaction();
                        }

                    }
                }


                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Saved only after the loop finishes; an exception part way leaves the old date,
                // so the same rows are fetched and merged again.
                editor.putString("restaurant_last_updated", Utils.formatDateAsString(latestDate)); // store the latest date
                editor.putBoolean("learned_restaurants", true);
                editor.apply();
                //show this latest version of what the user has
                loadRestaurantsfromCache();

                //hide any loading indicator
                hideLoader();
            } catch (Exception e) {
                // Couldnt process the response properly.
                e.printStackTrace();
                showError("Whoops!", "Could not load the restaurants");
            }
        }

        @Override
        public void taskError(String error) {
            // Tell the user that the request failed
            showError("There was an error", error);
            //end the pull down to refresh mode
            swipeContainer.setRefreshing(false);

        }

        @Override
        public void taskProgress(int percentage) {
            // progress isn't shown for this request
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_restaurants, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.map) {

            Intent i = new Intent(List.this,
                    RestaurantMap.class);
            startActivity(i);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
