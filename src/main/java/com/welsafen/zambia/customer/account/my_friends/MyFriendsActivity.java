/*
 * Lists the user's friends and starts top-ups for them. onCreate calls GetFriends once, copies
 * each friend's id, name and msisdn into a map, and shows the name and number through a
 * SimpleAdapter. Tapping a row opens ServiceTopups with that friend's id. The other-number button
 * asks how to pay and opens TopupOther with "true" for card or "false" for mobile money.
 */
package com.welsafen.zambia.customer.account.my_friends;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.ServiceTopups;
import com.welsafen.zambia.customer.account.TopupOther;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Pay for someone else": the user's friends from the server; a tap opens that friend's top-ups.
 * A number that is not a friend is typed in TopupOther, paid by card or by mobile money.
 */
public class MyFriendsActivity extends BaseActivity {

    private ListView listView;
    /**
     * Row i of the list is friends.get(i), so the click handler can read the id even though the
     * row does not display it.
     */
    private List<Map<String, String>> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "My Friends", R.layout.activity_my_friends);

        listView = (ListView) findViewById(R.id.list);
        // A ListView shows its empty view whenever it has no adapter or the adapter is empty, so
        // this view is also visible while the fetch is running.
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFriendsActivity.this, ServiceTopups.class);
                // The id is the value taken from the server's friend object, passed as a String
                // extra under "FRIEND_ID".
                intent.putExtra("FRIEND_ID", friends.get(position).get("id"));
                startActivity(intent);
            }
        });

        findViewById(R.id.other_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MyFriendsActivity.this)
                        .setTitle("Top up another number")
                        .setMessage("How would you like to pay?")
                        .setPositiveButton("Credit/Debit Card", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The choice travels as the string "true" or "false" under
                                // "CREDIT_CARD", not as a boolean extra.
                                topupOther("true");
                            }
                        })
                        .setNegativeButton("Mobile Money", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                topupOther("false");
                            }
                        })
                        .show();
            }
        });

        showLoader("Working", "Fetching your friends...");
        // The fetch runs only in onCreate, not in onResume, so the list is not reloaded when the
        // user returns to this screen.
        API("GetFriends", new HashMap<String, String>(), fetchResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    private void topupOther(String creditCard) {
        Intent intent = new Intent(this, TopupOther.class);
        intent.putExtra("CREDIT_CARD", creditCard);
        startActivity(intent);
    }

    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            hideLoader();
            JSONArray list = result.optJSONArray("friends");
            for (int i = 0; i < list.length(); i++) {
                JSONObject friend = list.optJSONObject(i);
                Map<String, String> row = new HashMap<>();
                // optString returns "" for a missing key, so no map value is ever null.
                row.put("id", friend.optString("id"));
                row.put("name", friend.optString("name"));
                row.put("msisdn", friend.optString("msisdn"));
                friends.add(row);
            }
            // The from and to arrays pair "name" with the title and "msisdn" with the subtitle.
            // The "id" key is kept only for clicks.
            listView.setAdapter(new SimpleAdapter(MyFriendsActivity.this, friends, R.layout.row_friend,
                    new String[]{"name", "msisdn"}, new int[]{R.id.title, R.id.subtitle}));
        }

        @Override
        public void taskError(String error) {
            showError("There was an error", error);
        }

        @Override
        public void taskProgress(int progress) {
        }
    };
}
