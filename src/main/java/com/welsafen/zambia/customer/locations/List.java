/*
 * Lists stores from the local Realm cache, sorted by distance from the device, with a search field
 * in the title bar and pull-to-refresh. onCreate connects a GoogleApiClient, and once it connects
 * or fails the list is built by loadFromCache, or by search when a "query" extra was passed in.
 * loadFromCache calls refresh when aWeekPassed returns true for the last update time;
 * fetchResponse then replaces the cached stores with the server's and, half a second later,
 * rebuilds the list from the cache. mCurrentLocation, storesList and adapter are shared by all of
 * these paths.
 */
package com.welsafen.zambia.customer.locations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Store;
import com.welsafen.zambia.customer.database.Stores;

import io.realm.Case;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class List extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    ListView listView;
    View headerView;
    StoresAdapter adapter;
    ArrayList<Store> storesList;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until onConnected finds a last known location, and while it is null every store
     * gets distance 0.
     */
    private Location mCurrentLocation;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set once a StoresAdapter is attached; onConnected then returns early, so a reconnect does
     * not rebuild the list.
     */
    private Boolean loaded = false;
    /**
     * When empty, the first load shows the whole cache; otherwise onConnected and
     * onConnectionFailed search for this text.
     */
    private String query = "";
    private Boolean returnedJSONisNull = false;

    private boolean activityloadedFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Stores List", R.layout.activity_storeslist);

        titlebar_title.setText("Stores");

        listView = (ListView) findViewById(R.id.list);

        //Add a search button
        titlebar_right_button.setVisibility(View.VISIBLE);
        titlebar_right_button.setBackgroundResource(R.drawable.button_search);
        // The search icon hides itself once tapped, and showSearch and hideSearch manage the
        // field.
        titlebar_right_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSearch();
                titlebar_right_button.setVisibility(View.GONE);
            }
        });

        titlebar_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query marks the field with an error and returns false, so the
                    // search key press is not treated as handled.
                    if (titlebar_search.getText().toString().isEmpty()) {
                        titlebar_search.setError("Required");
                        return false;
                    }
                    Utils.hideKeyboard((Activity) context);
                    search(titlebar_search.getText().toString());

                    hideSearch();
                    return true;
                }
                return false;
            }
        });

        titlebar_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every keystroke; clearing the field brings back the full cached
                // list.
                if (s.length() != 0) {
                    search(titlebar_search.getText().toString());
                } else {
                    loadFromCache();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // The location client drives the first load through onConnected or onConnectionFailed, so
        // the list stays empty until one of them runs.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titlebar_title.setText("Search Results");
            // The first load searches for this query instead of showing the full list.
            query = extras.getString("query", "");
        }

        showLoader("Working", "Fetching current location...");
        mGoogleApiClient.connect();
    }

    public void loadFromCache() {
        // Removes the previous header so that repeated loads do not stack headers above the list.
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }
        // Resets the adapter so a new StoresAdapter is built over the fresh storesList below.
        adapter = null;
        storesList = new ArrayList<Store>();


        hideLoader();
        refreshComplete();

        RealmResults<com.welsafen.zambia.customer.database.Stores> stores = MyApplication.realm.where(Stores.class).findAll();
        int count = stores.size();

        if (count > 0) {
            // Walks from the last index down, so if deleteRecord drops an entry from these
            // results, the indices still to visit stay valid.
            for (int i = count - 1; i >= 0; i--) {
                Store s = new Store(stores.get(i));

                // Stores that are no longer live are deleted from the cache and left out of the
                // list.
                if (!s.live) {
                    s.deleteRecord();
                } else {
                    Location location = new Location("");
                    location.setLatitude(stores.get(i).getLatitude());
                    location.setLongitude(stores.get(i).getLongitude());

                    float distance = 0;

                    // distanceTo gives metres; with no location, mCurrentLocation is null, the
                    // call throws, and the store keeps distance 0.
                    try {
                        distance = mCurrentLocation.distanceTo(location);
                        Store store = new Store(stores.get(i));
                        store.updateDistance(distance);

                    } catch (Exception e) {
                        //reset to 0 if there's an error
                        distance = 0;
                    }

                    s.updateDistance(distance);

                    storesList.add(s);
                }
            }
            // Nearest first, e.g. distances 1200, 0 and 350 become 0, 350 and 1200; with no
            // location every distance is 0, and because the sort is stable the order stays as
            // built.
            Collections.sort(storesList, new Comparator<Store>() {
                @Override
                public int compare(Store a, Store b) {
                    return Float.compare(a.distance, b.distance);
                }
            });

            //show header just above the list
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.row_stores_header, null, false);
            // Tapping the header row closes this screen.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //back to main menu
                    finish();
                }
            });
            listView.addHeaderView(headerView);

            if (adapter == null) {
                adapter = new StoresAdapter(this, storesList, this);
                listView.setAdapter(adapter);
                loaded = true;
            } else {
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }

            // Even when cached stores exist, an old update time triggers refresh, and its response
            // rebuilds the list.
            if (aWeekPassed(MyApplication.last_stores_update)) {
                this.refresh();
            }
        } else {
            //refresh stores cache
            if (aWeekPassed(MyApplication.last_stores_update)) {
                this.refresh();
            } else {
                // With an empty cache and a recent update there is nothing to fetch, so only an
                // empty message is shown.
                showError("Empty", "No Stores available at the moment");
            }
        }
    }

    /**
     * Follows the same steps as loadFromCache, but only over stores whose title, description,
     * address, suburb or city contains the query, ignoring case; it adds no header and never
     * refreshes.
     */
    public void search(String query) {
        adapter = null;
        storesList = new ArrayList<Store>();


        hideLoader();
        refreshComplete();

        RealmResults<com.welsafen.zambia.customer.database.Stores> stores = MyApplication.realm
                .where(Stores.class)
                .contains("title", query, Case.INSENSITIVE)
                .or()
                .contains("description", query, Case.INSENSITIVE)
                .or()
                .contains("address", query, Case.INSENSITIVE)
                .or()
                .contains("suburb", query, Case.INSENSITIVE)
                .or()
                .contains("city", query, Case.INSENSITIVE)
                .findAll();
        int count = stores.size();

        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                Store s = new Store(stores.get(i));
                if (!s.live) {
                    s.deleteRecord();
                } else {
                    Location location = new Location("");
                    location.setLatitude(stores.get(i).getLatitude());
                    location.setLongitude(stores.get(i).getLongitude());

                    float distance = 0;

                    try {
                        distance = mCurrentLocation.distanceTo(location);
                        Store store = new Store(stores.get(i));
                        store.updateDistance(distance);

                    } catch (Exception e) {
                        //reset to 0 if there's an error
                        distance = 0;
                    }

                    s.updateDistance(distance);

                    storesList.add(s);
                }
            }
            Collections.sort(storesList, new Comparator<Store>() {
                @Override
                public int compare(Store a, Store b) {
                    return Float.compare(a.distance, b.distance);
                }
            });

            if (adapter == null) {
                adapter = new StoresAdapter(this, storesList, this);
                listView.setAdapter(adapter);
                loaded = true;
            } else {
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        } else {
            // When nothing matches, the feedback view is shown, and setClearButton turns its
            // button into a Return action that goes back to the full list.
            showFeedbackWithButton(R.drawable.icon_empty, "Empty", "No stores matching your search were found.");
            setClearButton();
        }
    }

    public void setClearButton() {
        // The feedback button is shared with setRefreshButton, so whichever of the two ran last
        // decides what a tap does.
        Button retryBtn = (Button) findViewById(R.id.feedback_retry);
        retryBtn.setText("Return");
        findViewById(R.id.feedback_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard((Activity) context);
                hideSearch();
                loadFromCache();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disconnects only a client that is connected, so the location client stops when the
        // screen closes.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private void refresh() {
        showLoader("Fetching stores", "Please wait...");

        HashMap<String, String> params = new HashMap<String, String>();
        // The server is sent MyApplication.default_date as "date" and answers through
        // fetchResponse.
        params.put("date", MyApplication.default_date);
        API("getstoreupdates", params, fetchResponse);
    }

    public void setRefreshButton() {
        findViewById(R.id.feedback_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    public void refreshComplete() {
        // Stops the pull-to-refresh spinner; loadFromCache, search and taskError each call it so a
        // swipe does not leave it spinning.
        swipeContainer.setRefreshing(false);
    }

    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            Log.d("STORES SUCCESS", "" + result.toString());

            JSONArray stores = result.optJSONArray("stores");
            // optJSONArray returns null when "stores" is missing, which counts as no stores.
            int count = stores == null ? 0 : stores.length();

            // Only a non-empty reply replaces the cache: every cached store is cleared in one
            // transaction, then a Store is built from each JSON entry, while an empty reply keeps
            // the old cache.
            if (count > 0) {
                RealmResults<com.welsafen.zambia.customer.database.Stores> storesdata = MyApplication.realm.where(Stores.class).findAll();
                MyApplication.realm.beginTransaction();
                storesdata.clear();
                MyApplication.realm.commitTransaction();
                for (int i = 0; i < count; i++) {
                    new Store(stores.optJSONObject(i));
                }
            }
            // The update time is saved even when the reply held no stores, so the next aWeekPassed
            // check is made against this time.
            MyApplication.last_stores_update = Utils.getDateTimeNowAsString(List.this);
            SharedPreferences.Editor editor = MyApplication.prefs.edit();
            editor.putString("last_stores_update", MyApplication.last_stores_update);
            editor.commit();
            // The Handler is bound to the thread running taskSuccess; after 500 ms the timer
            // thread posts loadFromCache back to it, because loadFromCache changes views.
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs this task once, so its thread is ended here.
                    timer.cancel();
                    handler.post(new Runnable() {
                        public void run() {
                            loadFromCache();
                        }
                    });
                }
            }, 500);
        }

        @Override
        public void taskProgress(int progress) {
        }

        @Override
        public void taskError(String msg) {
            //refreshing failed, continue with what we have
            hideLoader();
            refreshComplete();
            // Keeps whatever list is already shown; only an empty list gets the error view with a
            // retry button wired to refresh.
            if (storesList.isEmpty()) {
                showFeedbackWithButton(R.drawable.icon_empty, "Whoops", msg);
                setRefreshButton();
            }
        }
    };

    @Override
    public void onConnected(Bundle connectionHint) {
        // A list that is already built stays as it is when the client connects again.
        if (loaded) {
            return;
        }

        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        // Without a last known location the list still loads, but every distance is 0 and nothing
        // is ordered by distance.
        if (lastLocation != null) {
            mCurrentLocation = lastLocation;
            if (query.isEmpty()) loadFromCache(); else search(query);
        } else {
            if (query.isEmpty()) loadFromCache(); else search(query);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // If location services fail to connect, the list loads anyway, with every distance 0.
        if (query.isEmpty()) loadFromCache(); else search(query);
    }

}
