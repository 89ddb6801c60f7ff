/*
 * Lists the account's Wi-Fi users, with each user's devices directly beneath it. Every resume
 * calls FotgGetUsers. The response replaces the whole list, keeps the returned services for the
 * add button, and adds a row per user followed by the device rows built by FOTGDevicesAdapter.
 * Tapping a user opens AddUser with that user's JSON, and the add button opens it with the
 * services from the latest response.
 */
package com.welsafen.zambia.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.fotg.AddUser;
import com.welsafen.zambia.customer.account.fotg.FOTGDevicesAdapter;
import com.welsafen.zambia.customer.dao.FotgUser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's Wi-Fi users, each followed by its devices (FotgGetUsers). A user opens AddUser in
 * edit mode, the add button opens it with the account's services, a device opens ViewDevice.
 */
public class Devices extends BaseActivity {

    private LinearLayout users_layout;
    /**
     * Starts as an empty array, so a tap on add before any response arrives sends "[]".
     */
    private JSONArray services = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        authentication_required = true;
        super.onCreate(savedInstanceState, "Wi-Fi Users", R.layout.activity_devices);
        users_layout = (LinearLayout) findViewById(R.id.users);
        findViewById(R.id.add_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Devices.this, AddUser.class);
                intent.putExtra("services", services.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
        // Loaded on every return, so a user added or edited meanwhile shows.
        showLoader("Loading", "Fetching your Wi-Fi users...");
        API("FotgGetUsers", new HashMap<String, String>(), usersResponse);
    }

    /**
     * Device rows are added as siblings of the user row in the same LinearLayout, not inside it.
     * That is why each user's devices follow it directly in the list.
     */
    private void addUser(final JSONObject json) {
        FotgUser user = new FotgUser(json);
        View row = getLayoutInflater().inflate(R.layout.row_fotg_user, users_layout, false);
        ((TextView) row.findViewById(R.id.name)).setText(user.name);
        ((TextView) row.findViewById(R.id.details)).setText(getString(R.string.wifi_user_details,
                user.email, user.service_login, user.status_description));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Devices.this, AddUser.class);
                intent.putExtra("user", json.toString());
                startActivity(intent);
            }
        });
        users_layout.addView(row);

        // The window width is passed to the adapter. hidePending runs before getCount, so both the
        // no-devices note and the loop use the count left after that call.
        FOTGDevicesAdapter adapter = new FOTGDevicesAdapter(this, json.optJSONArray("Devices"), getWindowSize().x);
        adapter.hidePending();
        row.findViewById(R.id.no_devices).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView is called with a null convertView, so a new view is built for each device.
            // Nothing is recycled, because all rows live in the LinearLayout.
            users_layout.addView(adapter.getView(i, null, users_layout));
        }
    }

    AsyncResponse usersResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            hideLoader();
            // Kept for the add button's next tap, so AddUser always receives the services from the
            // latest load.
            services = result.optJSONArray("services");
            JSONArray users = result.optJSONArray("users");
            // Old rows are cleared first because onResume reloads every time. Without this, each
            // return to the screen would repeat every user.
            users_layout.removeAllViews();
            // The empty note shows only when the users array has no entries.
            findViewById(R.id.empty).setVisibility(users.length() == 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < users.length(); i++) {
                addUser(users.optJSONObject(i));
            }
        }

        @Override
        public void taskError(String error) {
            showError("Whoops", error);
        }

        @Override
        public void taskProgress(int percentage) {
        }
    };
}
