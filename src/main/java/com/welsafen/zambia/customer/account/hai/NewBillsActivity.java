/*
 * Shows the bills of one service, given by the SERVICE_ID extra, in a pull-to-refresh list.
 * onCreate and each swipe call refresh, which sends a GetServiceBills request. The reply comes
 * back through fetchFeedResponse, and addListingsToView rebuilds the header and the BillsAdapter
 * from its "bills" array. A tap on an unpaid bill opens MakePaymentActivity with source "bill",
 * while paid bills do nothing. Every path through a load, whether it succeeds or fails, ends by
 * stopping the swipe spinner.
 */
package com.welsafen.zambia.customer.account.hai;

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
import com.welsafen.zambia.customer.account.BillsAdapter;
import com.welsafen.zambia.customer.account.hai.payment.MakePaymentActivity;
import com.welsafen.zambia.customer.dao.NewBill;
import com.welsafen.zambia.customer.helpdesk.Contact;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBillsActivity extends BaseActivity {
    private ListView listView;
    private BillsAdapter adapter;
    /**
     * Kept so that a later load can remove this header before adding a new one. Without that, each
     * refresh would stack another header above the list.
     */
    private RelativeLayout headerView;
    private String serviceId;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "My Bills", R.layout.activity_refreshlist_new);
        titlebar_title.setText("My Bills");
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(gotoDetails);

        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The first load runs without a swipe, so refresh shows the loader dialog here.
        refresh();

        titlebar_right_button.setVisibility(View.INVISIBLE);
        titlebar_right_button.setBackgroundResource(R.drawable.menu_contact);
        titlebar_right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Contact.class);
                startActivity(i);
            }
        });
    }

    /**
     * Shows the loader dialog only for loads not started by a swipe, since a swipe already shows
     * the SwipeRefreshLayout spinner. Both paths then call fetch.
     */
    private void refresh() {
        if (!swipeContainer.isRefreshing())
            showLoader("Working", "Fetching the latest list...");
        fetch();
    }

    private void fetch() {
        HashMap<String, String> params = new HashMap<>();
        // If the activity was started without SERVICE_ID, the value sent is null.
        params.put("ServiceId", serviceId);
        API("GetServiceBills", params, fetchFeedResponse);
    }

    private void addListingsToView(JSONObject data) {
        try {
            // The old adapter is dropped first, so an empty or failed reply leaves only the
            // header, or nothing, instead of the previous bills.
            adapter = null;
            listView.setAdapter(null);
            if (data != null) {
                if (headerView != null)
                    listView.removeHeaderView(headerView);

                headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_header, null);
                TextView intro_tv = (TextView) headerView.findViewById(R.id.introduction);
                intro_tv.setText(getString(R.string.bills_intro));
                // Passing false makes the header unselectable, so taps on it never reach
                // gotoDetails. It still occupies list position 0.
                listView.addHeaderView(headerView, null, false);


                // getJSONArray throws JSONException when "bills" is missing or is not an array,
                // and that goes to the catch below.
                JSONArray listings = data.getJSONArray("bills");
                if (listings.length() == 0) {
                    // With zero bills the adapter stays null, so the list holds only the header
                    // row.
                    showError("Uh oh!", "You do not have any bills");
                } else {

                    adapter = new BillsAdapter(NewBillsActivity.this, listings, getWindowSize().x);
                    listView.setAdapter(adapter);
                    hideFeedback();
                }
            } else {
                showError("Error", "Could not load the list");
            }

            // This is skipped when the JSON has no "bills" array; the catch below stops the swipe
            // spinner then.
            swipeContainer.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Error", "Could not load the list");
            swipeContainer.setRefreshing(false);
        }
    }


    AsyncResponse fetchFeedResponse = new AsyncResponse() {

        @Override
        public void taskProgress(int progress) {

        }

        @Override
        public void taskSuccess(JSONObject result) {
            addListingsToView(result);
        }

        @Override
        public void taskError(String errorMessage) {
            showError("There was an error", errorMessage);
            swipeContainer.setRefreshing(false);
        }
    };


    AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (view == null)
                return;
            // Position is offset by one because of the list header
            JSONObject data = adapter.getItem(position - 1);

            NewBill bill = new NewBill(data);

            // Paid bills open nothing. The amount extra is the currency and total joined without a
            // space: currency "K" and total "150" give "K150".
            if(!bill.isPaid) {
                Intent intent = new Intent(NewBillsActivity.this, MakePaymentActivity.class);
                intent.putExtra("SERVICE_ID", serviceId);
                intent.putExtra("PAYMENT_ID", bill.id);
                intent.putExtra("amount", bill.currency + bill.total);
                intent.putExtra("source", "bill");
                startActivity(intent);
            }
        }
    };



}
