/*
 * Shows a service login's usage totals, either grouped by category or, when opened with isCategory
 * false, the entries inside one category. The intent extras fix the login and the mode for the
 * activity's lifetime. Loading starts only in refresh, which the spinner's selection listener and
 * pull-to-refresh call. refresh sends "getusage" with fetchResponse as the callback, and
 * fetchResponse refills historyList in place and binds it through a single adapter, or shows an
 * empty-state message. The day filter is kept in static fields, so the chosen filter carries over
 * to every later instance in the same process.
 */
package com.welsafen.zambia.customer.account.usagehistory;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.UsageHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsageHistoryActivity extends BaseActivity {

    /**
     * Spinner position, 0 to 2. It is static, so a drill-down activity or a recreated one starts
     * with the last chosen filter.
     */
    private static int selected_days;
    /**
     * The "days" value sent to the server, one of "1", "7" or "30". The spinner listener always
     * sets it together with selected_days.
     */
    private static String filter_days = "1";
    private UsageHistoryAdapter historyAdapter;
    /**
     * The adapter keeps a reference to this same list, so it must be cleared and refilled, never
     * replaced. A new list would leave the adapter showing stale rows.
     */
    private List<UsageHistory> historyList = new ArrayList<>();
    private ListView listView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Stays empty if the extras are missing. Likewise isCategory stays true and category stays
     * empty.
     */
    String service_login = "";
    Boolean isCategory = true;
    String category = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Usage History", R.layout.activity_usage_history);

        titlebar_title.setText("Usage History");

        // Get extras
        try {
            // Without extras getExtras returns null and the next line throws. The empty catch then
            // keeps the field defaults: empty login, category mode.
            Bundle extras = getIntent().getExtras();
            service_login = extras.getString("service_login");
            // Bundle.getBoolean gives false for a missing key, so extras without "isCategory" open
            // the detail mode.
            isCategory = extras.getBoolean("isCategory");
            // Only the detail mode reads a category, and it replaces the title with that
            // category's name.
            if (!isCategory) {
                category = extras.getString("category");
                titlebar_title.setText(category);
            }
        }
        catch (Exception e) {

        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            // Hides the loader shown by refresh and stops the swipe indicator before the list is
            // rebuilt.
            hideLoader();
            Log.d("usage", result.toString());
            swipeContainer.setRefreshing(false);

            // Cleared first so rows from a previous filter or refresh do not pile up.
            historyList.clear();
            // A response without a "usage" array leaves this null, which counts as no usage.
            JSONArray usage = result.optJSONArray("usage");
            int length = usage == null ? 0 : usage.length();
            for (int i = 0; i < length; i++) {
                // Each entry carries the activity's mode and login. The adapter uses them to
                // choose the row layout and to build the drill-down intent.
                historyList.add(new UsageHistory(usage.optJSONObject(i), isCategory, service_login));
            }

            if (length > 0) {
                listView.setVisibility(View.VISIBLE);
                // The adapter is built on the first non-empty result only. Later results reuse it
                // and just notify it that the shared list changed.
                if (historyAdapter == null) {
                    historyAdapter = new UsageHistoryAdapter(UsageHistoryActivity.this, historyList);
                    listView.setAdapter(historyAdapter);
                } else {
                    historyAdapter.notifyDataSetChanged();
                    listView.setAdapter(historyAdapter);
                }
            }
            else {
                // An empty or missing "usage" array hides the list and shows the empty-state
                // feedback instead.
                listView.setVisibility(View.GONE);
                showFeedback(R.drawable.icon_empty, "Empty", "No history available at the moment.");
            }
        }

        @Override
        public void taskProgress(int percent) {

        }

        @Override
        public void taskError(String error) {
            // The error path leaves historyList and the list view as they were and only stops the
            // swipe indicator.
            showError("There was an error", error);
            swipeContainer.setRefreshing(false);
        }
    };

    public void initViews() {

        listView = (ListView) findViewById(R.id.list);

        // Set up the SwipeRefreshLayout
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        // Pull-to-refresh reuses refresh, so it sends the same login, category and current
        // filter_days.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Fetch data from server
                refresh();
            }
        });

        /* Filter spinner */
        AppCompatSpinner spinner = (AppCompatSpinner)findViewById(R.id.title_bar_filter_spinner);
        spinner.setVisibility(View.VISIBLE);
        // Restores the stored position before the listener is attached.
        spinner.setSelection(selected_days);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position to a day count, e.g. position 1 sets filter_days "7" and
                // selected_days 1, then reloads. A position above 2 matches no case and changes
                // nothing.
                switch (position) {
                    case 0:
                        filter_days = "1";
                        selected_days = 0;
                        refresh();
                        break;
                    case 1:
                        filter_days = "7";
                        selected_days = 1;
                        refresh();
                        break;
                    case 2:
                        filter_days = "30";
                        selected_days = 2;
                        refresh();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the request from the current fields. For example, detail mode for category "Video"
     * with the 7-day filter sends servicelogin, category "Video" and days "7".
     */
    private void refresh() {
        showLoader("Working", "Fetching usage history...");
        HashMap<String, String> params = new HashMap<>();
        params.put("servicelogin", service_login);
        // Category mode sends no category key, so the server gets only the login and days.
        if (!isCategory) {
            params.put("category", category);
        }
        Log("days " + filter_days);
        params.put("days", filter_days);
        API("getusage", params, fetchResponse);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_usage_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        item.getItemId();

        // No item is handled here; every menu click is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
