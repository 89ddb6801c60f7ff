/*
 * Screen that lists the customer's services fetched with the extramarks flag, and opens another
 * screen for the service that is tapped. onCreate wires up the list and pull-to-refresh, then
 * calls refresh. refresh shows a loader unless the swipe spinner is already running, and requests
 * GetServices. fetchFeedResponse passes a successful reply to addListingsToView, which rebuilds
 * the header and the ServicesAdapter from the "services" array. The success, empty-reply and error
 * paths all stop the swipe spinner. gotoDetails takes the tapped row's JSON and starts
 * ServiceStatus or Topup with it.
 */
package com.welsafen.zambia.customer.extramarks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.ServiceStatus;
import com.welsafen.zambia.customer.account.ServicesAdapter;
import com.welsafen.zambia.customer.account.Topup;
import com.welsafen.zambia.customer.dao.Service;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraMarks extends BaseActivity {
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private RelativeLayout headerView;
    private ServicesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate is called, so the flag is already in place while that
        // call runs.
        this.authentication_required = true;
        super.onCreate(savedInstanceState, "ExtraMarks", R.layout.activity_refreshlist);


        titlebar_title.setText("ExtraMarks");

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(gotoDetails);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        this.refresh();
    }

    private void refresh() {
        // On a pull-to-refresh the swipe spinner already shows progress, so the full-screen loader
        // appears only for calls that did not start from a swipe, such as the first load.
        if (!swipeContainer.isRefreshing())
            showLoader("Working", "Fetching the latest list...");

        fetch();
    }

    private void fetch() {
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("extramarks", "true");

        this.API("GetServices", data, fetchFeedResponse);
    }

    /**
     * Handles the response from the GetServices request
     */
    AsyncResponse fetchFeedResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject json) {
            addListingsToView(json);
        }

        @Override
        public void taskError(String error) {
            // On failure the swipe spinner is stopped and the list keeps whatever adapter it
            // already had.
            showError("There was an error", error);
            swipeContainer.setRefreshing(false);
        }

        @Override
        public void taskProgress(int progress) {

        }
    };
    private void addListingsToView(JSONObject json) {
        try {
            // Detaching the adapter first means the old header is removed and the new one added
            // while the list has no adapter, and only then is the new adapter attached.
            adapter = null;
            listView.setAdapter(adapter);

            if (json != null) {
                // Removes the header left by the previous refresh, so repeated refreshes do not
                // stack headers.
                if (this.headerView != null)
                    listView.removeHeaderView(this.headerView);

                this.headerView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.list_header, null);

                TextView intro = (TextView) this.headerView.findViewById(R.id.introduction);
                intro.setText(getString(R.string.services_intro));
                // Added as non-selectable, so taps on it are not delivered as item clicks. It
                // still takes position 0, which is why gotoDetails subtracts one.
                listView.addHeaderView(this.headerView, null, false);

                // Throws if "services" is absent; the catch then shows an error and stops the
                // spinner.
                JSONArray list = json.getJSONArray("services");

                adapter = new ServicesAdapter(this, list, getWindowSize().x);
                listView.setAdapter(adapter);

                adapter.hidePending();

                hideFeedback();

                // An empty array still leaves the header and an empty adapter in place. For
                // example, {"services":[]} gives a header, no rows, and the "Uh oh!" message.
                if (list.length() == 0)
                    showError("Uh oh!", "You do not have any services which support top-ups.");
            } else {

                // A null reply only hides feedback; the list stays empty because its adapter was
                // cleared above.
                hideFeedback();
            }

            swipeContainer.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Whoops!", "Could not load list");
            swipeContainer.setRefreshing(false);
        }
    }


    /**
     * Handles item clicks on the list of services
     */
    AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view == null)
                return;

            // position is offset by one because of the list header
            JSONObject service_json = adapter.getItem(position - 1);
            Service service = new Service(service_json);

            // show_health is checked first, so a service with both flags opens ServiceStatus. A
            // service with neither flag makes the tap do nothing.
            if (service.show_health) {
                Intent intent = new Intent(getApplicationContext(), ServiceStatus.class);
                // The receiving screen gets the whole row JSON, serialised as a string under
                // "data".
                intent.putExtra("data", service_json.toString());
                startActivity(intent);
            } else if (service.show_usage) {
                Intent intent = new Intent(getApplicationContext(), Topup.class);
                intent.putExtra("data", service_json.toString());
                startActivity(intent);
            }
        }
    };


    /**
     * Sends the same GetServices request as fetch, but only logs the reply or the error and leaves
     * the list untouched.
     */
    private void getServices(){

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("extramarks", "true");
        this.API("GetServices", data, new AsyncResponse() {
            @Override
            public void taskSuccess(JSONObject json) {

                Log.d("extra Marks SUCCESS", json.toString());


            }

            @Override
            public void taskError(String error) {
                Log.d("extra Marks FAILED", error);
            }

            @Override
            public void taskProgress(int progress) {

            }
        });
    }
}
