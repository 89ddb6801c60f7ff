/*
 * Lists the top-ups that can be bought for one of the user's services or for a friend, and passes
 * the chosen one to the payment screen. onCreate reads the service and friend ids from the
 * launching intent and calls refresh. refresh shows a loader unless the pull-to-refresh spinner is
 * already running, then calls fetch. The reply reaches addListingsToView through
 * fetchFeedResponse. Both ids stay in fields because the click listener forwards them to
 * MakePaymentActivity.
 */
package com.welsafen.zambia.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.payment.MakePaymentActivity;
import com.welsafen.zambia.customer.dao.ServiceTopup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTopups extends BaseActivity {

    private ListView listView;
    private SwipeRefreshLayout swipeContainer;
    private ServiceTopupsAdapter adapter;
    private RelativeLayout headerView;


    /**
     * Set from the SERVICE_ID extra, but used for the request only when friendId is null.
     */
    private String serviceId;
    private String friendId;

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
        super.onCreate(savedInstanceState, "Available Top Ups", R.layout.activity_refreshlist);

        titlebar_title.setText("Available Top Ups");

        this.listView = (ListView) findViewById(R.id.list);
        this.listView.setOnItemClickListener(gotoDetails);

        this.swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        Intent intent = getIntent();
        serviceId = intent.getStringExtra("SERVICE_ID");
        friendId = intent.getStringExtra("FRIEND_ID");

        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    private void refresh() {
        // During a swipe the spinner already shows progress, so the loader appears only for the
        // call from onCreate.
        if (!this.swipeContainer.isRefreshing()) {
            showLoader("Working", "Fetching the latest list...");
        }

        fetch();
    }

    private void fetch() {

        // The friend id wins when both extras are present; with neither extra, no request is sent.
        if (friendId != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("id", friendId);
            API("getfriendtopups", param, fetchFeedResponse);
        } else if (serviceId != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("serviceId", serviceId);
            API("gettopups", param, fetchFeedResponse);
        }

    }

    /**
     * For example, a tap on the first top-up arrives as position 1 and reads item 0.
     */
    AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view == null) return;


            // Position is offset by one because of the list header
            ServiceTopup topup = new ServiceTopup(adapter.getItem(position - 1));
            Intent i = new Intent(ServiceTopups.this, MakePaymentActivity.class);
            i.putExtra("SERVICE_ID", serviceId);
            i.putExtra("PAYMENT_ID", topup.id);
            i.putExtra("FRIEND_ID", friendId);
            i.putExtra("source", "top-up");
            // The amount extra is the same currency-and-price text that the list row shows as its
            // subtitle.
            i.putExtra("amount", topup.price_currency + topup.price_including_vat);
            startActivity(i);
        }
    };


    private void addListingsToView(JSONObject json) {
        try {
            adapter = null;
            this.listView.setAdapter(null);

            if (json != null) {

                // Each reply inflates a fresh header, so the old one is removed first; otherwise
                // headers would pile up on every refresh.
                if (headerView != null) {
                    this.listView.removeHeaderView(headerView);
                }

                headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_header, null);
                TextView introduction = (TextView) headerView.findViewById(R.id.introduction);
                introduction.setText("Select a top up");


                // Passing false makes the header unselectable, so a tap on it does not reach
                // gotoDetails.
                this.listView.addHeaderView(headerView, null, false);
                // A reply without a topups array throws here and ends in the catch block.
                JSONArray topups = json.getJSONArray("topups");
                adapter = new ServiceTopupsAdapter(this, topups, this.getWindowSize().x);
                this.listView.setAdapter(adapter);
                // The adapter's count includes one pending row, and this call drops it; for
                // example, 3 top-ups give a count of 4 and then 3.
                adapter.hidePending();

                hideFeedback();

                if (topups.length() == 0)
                    showEmpty("Uh oh!", "There are no top ups available.");
            } else {
                hideFeedback();
            }

            // Reached only when parsing succeeds; a JSONException stops the spinner below.
            this.swipeContainer.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
            showError("There was an error", "Invalid response");
            this.swipeContainer.setRefreshing(false);

        }

    }

}
