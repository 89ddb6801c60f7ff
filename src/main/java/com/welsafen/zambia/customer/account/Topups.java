/*
 * Shows the top ups available for one mobile number and passes the chosen one on to
 * SelectCardActivity. onCreate reads the number from the "MSISDN" extra and calls refresh, which
 * the swipe gesture also calls; fetch then posts the number to the "getavailabletopups" API. The
 * reply comes back through fetchFeedResponse, which either rebuilds the list in addListingsToView
 * or shows the error and stops the spinner. Taps go to gotoDetails, which reads the tapped record
 * from the current adapter and forwards its product fields and the number as extras.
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
import com.welsafen.zambia.customer.account.topup.SelectCardActivity;
import com.welsafen.zambia.customer.dao.Topup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topups extends BaseActivity {

    private TopupsAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout headerView;
    private String msisdn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is already in place while the base class
        // does its own setup.
        authentication_required = true;
        super.onCreate(savedInstanceState, "Available Top Ups", R.layout.activity_refreshlist);
        titlebar_title.setText("Available Top Ups");
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(gotoDetails);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        msisdn = getIntent().getStringExtra("MSISDN");
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    private void refresh() {
        if (!swipeContainer.isRefreshing()) {
            showLoader("Working", "Fetching the latest list...");
        }
        fetch();
    }

    private void fetch() {
        HashMap<String, String> args = new HashMap<>();
        args.put("msisdn", msisdn);
        API("getavailabletopups", args, fetchFeedResponse);
    }


    private void addListingsToView(JSONObject json) {
        try {
            // The old adapter is dropped first, so if parsing fails below, the list is left empty
            // instead of showing rows from the last load.
            adapter = null;
            listView.setAdapter(null);
            if (json != null) {
                // Removes the header added by the previous load; without this, each refresh would
                // stack one more header above the list.
                if (headerView != null) {
                    listView.removeHeaderView(headerView);
                }
                headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_header, null);
                TextView intro = (TextView) headerView.findViewById(R.id.introduction);
                intro.setText("Select a top up");
                // Added as not selectable, so the header holds position 0 without acting as a row;
                // gotoDetails subtracts one to make up for it.
                listView.addHeaderView(headerView, null, false);
                // getJSONArray throws when "topups" is missing or is not an array, which lands in
                // the catch below.
                JSONArray records = json.getJSONArray("topups");
                adapter = new TopupsAdapter(this, records, getWindowSize().x);
                listView.setAdapter(adapter);
                // The adapter starts with one extra slot for a pending row, and hidePending
                // removes it so the count matches the records; with 3 records the count goes from
                // 4 to 3.
                adapter.hidePending();
                hideFeedback();
                // An empty array still installs the header and an adapter; the empty notice is
                // shown over them.
                if (records.length() == 0) {
                    showEmpty("Uh oh!", "There are no top ups available.");
                }
            } else {
                // A null reply only clears the loader, and the list stays empty because the
                // adapter was already removed above.
                hideFeedback();
            }
            // Stops the swipe spinner on every successful path; a JSONException stops it below.
            swipeContainer.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
            showError("There was an error", "Invalid response");
            swipeContainer.setRefreshing(false);
        }
    }

    AsyncResponse fetchFeedResponse = new AsyncResponse() {
        @Override
        public void taskProgress(int percentage) {
        }

        @Override
        public void taskSuccess(JSONObject result) {
            Log("result :" + result);
            addListingsToView(result);
        }

        @Override
        public void taskError(String errorString) {
            showError("There was an error", errorString);
            // Stops the swipe spinner here because addListingsToView, which would otherwise stop
            // it, is not reached on an error.
            swipeContainer.setRefreshing(false);
        }

    };

    AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
            // A tap with no row view is ignored instead of opening the next screen.
            if (v == null) {
                return;
            }
            Intent i = new Intent(getApplicationContext(), SelectCardActivity.class);
            // The list header occupies position 0
            Topup t = new Topup(Topups.this.adapter.getItem(position - 1));
            i.putExtra("product_code", t.product_code);
            i.putExtra("product_description", t.product_description);
            i.putExtra("price", t.price);
            i.putExtra("currency", t.currency);
            // The number is forwarded under the lower-case key "msisdn", while this screen reads
            // it from "MSISDN".
            i.putExtra("msisdn", msisdn);
            startActivity(i);
        }
    };
}
