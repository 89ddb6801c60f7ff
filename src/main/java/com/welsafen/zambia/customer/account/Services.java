/*
 * Shows the signed-in user's services, and a tap opens a screen that depends on how this one was
 * launched. onCreate reads the capped and historyMode extras, sets the title and calls refresh.
 * refresh shows a loader unless a pull-to-refresh is running, then requests GetServices. The reply
 * reaches addListingsToView through fetchFeedResponse, which builds a ServicesAdapter from the
 * services array. Taps go to gotoDetails, which chooses usage history, service status or the
 * top-up screen.
 */
package com.welsafen.zambia.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.usagehistory.UsageHistoryActivity;
import com.welsafen.zambia.customer.dao.Service;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services extends BaseActivity {

    private ListView listView;
    private SwipeRefreshLayout swipeContainer;
    private ServicesAdapter adapter;
    private RelativeLayout headerView;
    /**
     * When this is true and historyMode is false, the title becomes Topup and an empty list gets
     * the top-up message.
     */
    Boolean capped = false;
    /**
     * When this is true, every tap opens usage history and the title stays My Services, whatever
     * capped says.
     */
    Boolean historyMode = false;


    AsyncResponse fetchFeedResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            Log("result :" + result);
            addListingsToView(result);
        }

        @Override
        public void taskError(String response) {
            showError("There was an error", response);
            swipeContainer.setRefreshing(false);
        }

        @Override
        public void taskProgress(int percentageComplete) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "My Services", R.layout.activity_refreshlist);
        // Any failure here, such as an intent with no extras, is swallowed and leaves both flags
        // false; a missing key also reads as false.
        try {
            Bundle extras = getIntent().getExtras();
            this.capped = extras.getBoolean("capped");
            this.historyMode = extras.getBoolean("historyMode");
        } catch (Exception e) {
            ;
        }
        if (this.historyMode) {
            titlebar_title.setText("My Services");

        } else {
            titlebar_title.setText(this.capped ? "Topup" : "My Services");
        }

        this.listView = (ListView) findViewById(R.id.list);
        this.listView.setOnItemClickListener(gotoDetails);

        this.swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    private void refresh() {
        // The loader is skipped during a swipe because the spinner already shows progress.
        if (!this.swipeContainer.isRefreshing()) {
            showLoader("Working", "Fetching the latest list...");
        }

        fetch();
    }

    private void fetch() {
        HashMap<String, String> param = new HashMap<String, String>();
        API("GetServices", param, fetchFeedResponse);
    }

    AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view == null) return;
            // No header is added on this screen, so the position indexes the adapter directly.
            JSONObject json = adapter.getItem(position);
            Service service = new Service(json);
            // Outside history mode, status is chosen over top-up when show_health is set, and a
            // tap on a service with neither flag does nothing.
            if (historyMode) {
                Intent intent = new Intent(getApplicationContext(), UsageHistoryActivity.class);
                intent.putExtra("service_login", service.msisdn);
                intent.putExtra("isCategory", true);
                startActivity(intent);

            } else {
                if (service.show_health) {
                    Intent i = new Intent(getApplicationContext(), com.welsafen.zambia.customer.account.ServiceStatus.class);
                    // The whole service object is passed on as JSON text under the data key.
                    i.putExtra("data", json.toString());
                    startActivity(i);
                } else if (service.show_usage) {
                    Intent i = new Intent(getApplicationContext(), Topup.class);
                    i.putExtra("data", json.toString());
                    startActivity(i);

                }
            }
        }
    };


    private void addListingsToView(JSONObject json) {
        try {
            adapter = null;
            this.listView.setAdapter(null);

            if (json != null) {

                if (headerView != null) {
                    this.listView.removeHeaderView(headerView);
                }

                // A reply without a services array throws here and is reported by the catch block
                // as a load failure.
                JSONArray services = json.getJSONArray("services");
                adapter = new ServicesAdapter(this, services, this.getWindowSize().x);
                this.listView.setAdapter(adapter);
                // ServicesAdapter starts with a pending row counted and shown, and this call hides
                // it; for example, 2 services give a count of 3 and then 2.
                adapter.hidePending();

                hideFeedback();

                // With no services, the message depends on capped, so the Topup variant says that
                // none of the services support top-ups.
                if ((services.length() == 0) && this.capped)
                    showEmpty("Uh oh!", "You do not have any services which support top-ups.");
                else if ((services.length() == 0))
                    showEmpty("Uh oh!", "You do not have any services at this point");

            } else {
                hideFeedback();
            }

            // Skipped if the services key is missing; the catch below stops the spinner then.
            this.swipeContainer.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Error", "Could not load the list");
            this.swipeContainer.setRefreshing(false);
        }

    }

}
