/*
 * Screen that lists FAQs from the local Realm cache and updates that cache from the server.
 * onCreate wires up the list and pull-to-refresh, then calls loadFromCache. loadFromCache rebuilds
 * the header and the Adapter from the live cached FAQs, deletes records that are not live, and on
 * its first run calls refresh. refresh sends the last update time to getfaqupdates. On success,
 * fetchFeedResponse passes each entry to FAQ, saves the new update time, and reloads from the
 * cache 500 ms later on the handler's thread. Because activityloadedFirstTime lets only the first
 * cache load start a fetch, the reload after a fetch does not fetch again.
 */
package com.welsafen.zambia.customer.faq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.FAQ;
import com.welsafen.zambia.customer.database.FAQs;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class List extends BaseActivity {

    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private int page_index = 0;
    private int page_size = 50;
    private Boolean load_more = true;
    ArrayList<FAQ>faqsList;
    Adapter adapter;
    /**
     * Cleared by the first loadFromCache. That call starts a server fetch whether or not the cache
     * is empty, and no later call does.
     */
    private boolean activityloadedFirstTime = true;
    View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "FAQs", R.layout.activity_refreshlist);

        titlebar_title.setText("FAQs");

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row has no FAQ behind it.
                FAQ faq = (FAQ) parent.getItemAtPosition(position);
                if (faq != null) {
                    startActivity(new Intent(context, FAQDetail.class).putExtra("faq", faq));
                }
            }
        });

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        loadFromCache();
    }

    AsyncResponse fetchFeedResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject json) {
            JSONArray faqs = json.optJSONArray("faqs");
            int number_of_faqs = faqs.length();
            if (number_of_faqs > 0) {
                for (int i = 0; i < number_of_faqs; i++) {
                    // The list on screen is rebuilt from Realm in loadFromCache, not from these
                    // objects.
                    FAQ faq = new FAQ(faqs.optJSONObject(i));
                }
            }

            // The new update time is kept both in memory and in shared preferences; commit writes
            // it synchronously before the reload is scheduled.
            MyApplication.last_faqs_update = Utils.getDateTimeNowAsString(List.this);

            SharedPreferences.Editor editor = MyApplication.prefs.edit();
            editor.putString("last_faqs_update", MyApplication.last_faqs_update);
            editor.commit();

            // reload the list from the cache on the main thread after a short delay
            final Handler handler = new Handler();
            Timer timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadFromCache();
                        }
                    });
                }
            };
            // The Handler is bound to the looper of the thread running taskSuccess. The Timer's
            // own thread fires once after 500 ms and posts loadFromCache to that Handler.
            timer.schedule(doAsynchronousTask, 500);
        }

        @Override
        public void taskError(String error) {
            showError("There was an error", error);
            // On error the cache and the stored update time are left as they were, so the next
            // refresh sends the same date again.
            refreshComplete();
        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    public void loadFromCache() {
        // Removes the header from the previous load, so repeated loads do not stack headers.
        if (this.headerView != null)
            listView.removeHeaderView(this.headerView);

        adapter = null;

        faqsList = new ArrayList<FAQ>();

        // Both progress indicators are cleared here, which is also how a successful fetch ends its
        // loader and spinner.
        hideLoader();
        refreshComplete();

        RealmResults results = MyApplication.realm.where(FAQs.class).findAll();
        int number_of_faqs = results.size();
        if (number_of_faqs > 0) {
            for (int i = 0; i < number_of_faqs; i++) {
                FAQ faq = new FAQ((FAQs)results.get(i));
                // Only FAQs whose live flag is true are shown.
                if (faq.live) {
                    faqsList.add(faq);
                }
            }

            // Walks from the end so that, if deleting a record drops it from results, the indexes
            // still to be visited stay valid.
            for (int i=(number_of_faqs-1); i>=0; i--) {
                FAQ faq = new FAQ((FAQs)results.get(i));
                if (!faq.live) {
                    faq.deleteRecord();
                }
            }

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = layoutInflater.inflate(R.layout.row_intro_header, null, false);
            // Added with no data object, so a tap on the header yields a null item, which the
            // click listener skips.
            listView.addHeaderView(headerView);

            if (adapter == null) {
                adapter = new Adapter(List.this, faqsList, List.this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }

            // On the first load with cached data, the cached list is shown at once and a server
            // fetch is then started to update it.
            if (activityloadedFirstTime) {
                activityloadedFirstTime = false;
                refresh();
            }
        } else {
            // An empty cache on the first run starts a fetch instead of showing the empty message.
            // If the reload after that fetch is still empty, the else branch shows "Empty".
            if (activityloadedFirstTime) {
                activityloadedFirstTime = false;
                refresh();
            } else {
                showEmpty("Empty", "No FAQs available at the moment");
            }
        }
    }

    private void refresh() {
        // faqsList is first set by loadFromCache, so refresh must not run before it. An empty list
        // gets the full-screen loader, and a filled one gets the swipe spinner.
        if (faqsList.size() == 0) {
            showLoader("Fetching FAQs", "Please wait...");
        } else {
            swipeContainer.setRefreshing(true);
        }

        HashMap<String, String> data = new HashMap<String, String>();
        // Sends the last update time, the default date before any successful fetch.
        data.put("date", MyApplication.last_faqs_update);

        this.API("getfaqupdates", data, fetchFeedResponse);
    }

    /**
     * Stops only the swipe spinner; the full-screen loader is hidden separately.
     */
    public void refreshComplete() {
        swipeContainer.setRefreshing(false);
    }

}
