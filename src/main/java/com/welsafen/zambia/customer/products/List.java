/*
 * Lists products from the local database and keeps them in step with the server. onCreate reads
 * the "products_last_updated" preference; if at least one whole day has passed it runs
 * FetchUpdates, otherwise FetchData. FetchUpdates sends that date to "GetProductUpdates", saves
 * live products with their images downloaded, deletes the rest, and moves the stored date forward.
 * On success it sets synced and calls fetch. FetchData reads all products into a cursor, then
 * starts a sync if the cursor is empty, opens the only product if there is one, or shows the list.
 * Every started task is added to the inherited tasks collection.
 */
package com.welsafen.zambia.customer.products;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Product;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class List extends BaseActivity {

    private ListView listView;
    private Adapter adapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set once a sync succeeds, so that a database that is still empty shows an empty list instead
     * of starting sync after sync.
     */
    private boolean synced = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Products", R.layout.activity_refreshlist);
        titlebar_title.setText("Our Products");

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(gotoDetails);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                update();
            }
        });

        // The default date means a first launch with no stored value always syncs.
        Date last_update = Utils.formatStringAsDate(this.sharedPreferences.getString("products_last_updated", "1999-01-01T00:00:00"));

        long diffInMillies = Math.abs(new Date().getTime() - last_update.getTime());
        // DAYS.convert truncates: 23 hours gives 0 and loads from the database, while 25 hours
        // gives 1 and syncs. Math.abs makes a stored date in the future count the same way.
        long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
        if(diff > 0) {
            update();
        } else {
            fetch();
        }
    }

    /**
     * No loader is shown here, because FetchUpdates shows its own unless the swipe spinner is
     * already visible.
     */
    private void update() {
        FetchUpdates fetchTask = new FetchUpdates();
        fetchTask.execute();
        tasks.add(fetchTask);
    }

    private void fetch() {
        showLoader("Working", "Loading products...");

        FetchData fetchTask = new FetchData();
        fetchTask.execute();
        tasks.add(fetchTask);
    }

    /**
     * id is the row id that CursorAdapter takes from the cursor, and it is passed to Detail as
     * "_id".
     */
    AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent(getApplicationContext(), Detail.class);
            i.putExtra("_id", id);
            startActivity(i);
        }
    };



    private class FetchUpdates extends AsyncTask<Object, Object, Boolean> {
        // these are class-level variables because we need them in both onPreExecute and doInBackground
        private Date last_update;
        private String last_updated;

        protected void onPreExecute() {
            super.onPreExecute();
            if(!swipeContainer.isRefreshing())
                showLoader("Syncing", "Downloading the latest product list");

            // The date is read again here instead of reusing the one from onCreate, so a swipe
            // refresh sends the value saved by the most recent sync.
            last_updated = sharedPreferences.getString("products_last_updated", "1999-01-01T00:00:00");
            last_update = Utils.formatStringAsDate(last_updated);
        }

        protected Boolean doInBackground(Object... args) {
                if (isCancelled()) {
                    hideFeedback();
                    return false;
                }
                HashMap<String, String> data = new HashMap<>();
                // The server receives the last stored update date, and this loop handles whatever
                // products it returns.
                data.put("date", last_updated);
                JSONObject response = API("GetProductUpdates", data);
                Log("RESPONSE --->" + response);

                // A null response returns false, so onPostExecute shows the try-again error.
                if(response == null)
                    return false;

                if (response.optBoolean("success")) {
                    JSONObject result = response.optJSONObject("result");
                    JSONArray products = result.optJSONArray("products");

                    for (int i = 0; i < products.length(); i++) {
                        // save live products into the db, remove the rest
                        Product p = new Product(products.optJSONObject(i));
                        if(p.live) {
                            // Each remote image URL is downloaded, and every occurrence of it in
                            // the description is replaced by the local path DownloadFile returns.
                            // The detail page then refers to the local copy.
                            JSONArray images = products.optJSONObject(i).optJSONArray("images");

                            for (int x = 0; x < images.length(); x++) {
                                String remote = images.optString(x);
                                String local = DownloadFile(remote);
                                p.description = p.description.replace(remote, local);
                            }
                            // An empty photo is left as it is; otherwise photo now holds the local
                            // path that Detail loads as a File.
                            if (!p.photo.isEmpty()) {
                                p.photo = DownloadFile(p.photo);
                            }

                            p.Save();
                        } else {
                            p.Delete();
                        }

                        // last_update ends as the newest _updated of all returned products, live
                        // or deleted; if those are later than the stored date, the latest one
                        // wins.
                        if(p._updated.after(last_update))
                            last_update = p._updated;
                    }

                    // set last_updated to the most recent updated date
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // apply writes in the background, and the next sync sends this value as its
                    // date.
                    editor.putString("products_last_updated", Utils.formatDateAsString(last_update));
                    editor.apply();

                    return true;
                }

            return false;
        }

        protected void onCancelled() {
            showError("Load cancelled", "");
        }

        protected void onPostExecute(Boolean success) {
            // The swipe spinner is stopped in every outcome, including cancellation.
            swipeContainer.setRefreshing(false);

            if (isCancelled())
                return;

            if (success) {
                synced = true;
                // synced is set before fetch, so an empty database after this sync shows the empty
                // list instead of syncing again.
                fetch();
            } else {
                showError("Uh oh!", "Could not fetch products! Please try again later.");
            }
        }
    }

    private class FetchData extends AsyncTask<Object, Object, Cursor> {
        protected Cursor doInBackground(Object... args) {
            if (isCancelled()) return null;

            // A null cursor is reported as a load failure in onPostExecute.
            return Product.ListAll();
        }

        protected void onCancelled() {
            showError("Load cancelled", "");
        }

        protected void onPostExecute(Cursor cursor) {
            if (isCancelled()) return;

            if (cursor ==null) {
                showError("Whoops!", "Could not load list");
                return;
            }
            // An empty database triggers a sync, whose success comes back here through fetch; still
            // empty after a sync, the empty list shows.
            if(cursor.getCount() == 0 && !synced) {
                // The unused cursor is closed here, since the sync's success comes back to
                // FetchData with a new one.
                cursor.close();
                FetchUpdates fetchTask = new FetchUpdates();
                fetchTask.execute();
                tasks.add(fetchTask);
            } else if(cursor.isFirst() && cursor.isLast()) {
                // there's only one result, so take the user to that result
                Product model = new Product(cursor);
                cursor.close();
                final long id = model.id;
                // The Handler posts to the main thread, and after 500 ms gotoDetail opens the
                // product. The loader is not hidden on this path.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoDetail(id);
                    }
                }, 500);
            } else {
                // The previous list's cursor is closed before its adapter is replaced.
                if (adapter != null) adapter.getCursor().close();
                // The adapter keeps this cursor until the next list replaces it, when the code
                // above closes it.
                adapter = new Adapter(context, cursor, 0);
                listView.setAdapter(adapter);

                hideLoader();
            }
        }
    }

    private void gotoDetail(long id) {
        Intent i = new Intent(getApplicationContext(), Detail.class);
        i.putExtra("_id", id);
        startActivity(i);
        // finish removes this list from the back stack, so Back from the only product does not
        // return to a one-row list.
        finish();
    }
}
