/*
 * Lets the user pick a top-up for the service in SERVICE_ID and start paying for it. intiUI shows
 * a "Loading top-ups..." placeholder in the spinner with the pay button disabled, and then
 * loadTopUps sends GetTopups and refills the spinner. The pay button opens MakePaymentActivity
 * with source "top-up" and the chosen top-up's id. When a payment ends, the static isToDie flag
 * makes this screen close itself on its next resume.
 */
package com.welsafen.zambia.customer.account.hai.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectTopUpAmountActivity extends BaseActivity {
    Spinner top_ups_spinner;

    /**
     * Display labels for the spinner. Once top-ups are loaded, index i here matches index i in
     * topUpsIDSList.
     */
    final List<String> topUpsList = new ArrayList<>();

    /**
     * Top-up ids in the same order as topUpsList. The list is empty while only a placeholder or
     * error text is shown.
     */
    final List<String> topUpsIDSList = new ArrayList<>();

    ArrayAdapter<String> adapter;

    Button makePayment;

    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Purchase top-up", R.layout.activity_select_top_up_amount);

        serviceId = getIntent().getStringExtra("SERVICE_ID");

        intiUI();

    }

    private void intiUI() {

        top_ups_spinner = findViewById(R.id.topups);
        makePayment = findViewById(R.id.proceed_btn);
        // Stays disabled until at least one top-up loads, so the click handler indexes the id list
        // only when it holds one id for each spinner entry.
        makePayment.setEnabled(false);

        makePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = topUpsIDSList.get(top_ups_spinner.getSelectedItemPosition());
                if(id.startsWith("No top up")) {
                    return;
                }
                Intent intent = new Intent(SelectTopUpAmountActivity.this, MakePaymentActivity.class);
                intent.putExtra("SERVICE_ID", serviceId);
                intent.putExtra("PAYMENT_ID", id);
                intent.putExtra("source", "top-up");
                startActivity(intent);
            }
        });

        topUpsList.add("Loading top-ups...");

        adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_dropdown_item_1, topUpsList);


        top_ups_spinner.setAdapter(adapter);

        loadTopUps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        titlebar_left_button.setBackgroundResource(R.drawable.button_back);
        titlebar_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // MakePaymentActivity sets this flag when a payment ends. Resetting it before finishing
        // stops a later visit to this screen from closing at once.
        if(isToDie) {
            isToDie = false;

            finish();
        }
    }

    public void loadTopUps() {
        Log("Loading top-ups");
        HashMap<String, String> params = new HashMap<>();
        params.put("ServiceId", serviceId);
        API("GetTopups", params, new AsyncResponse() {
            @Override
            public void taskSuccess(JSONObject jsonObject) {
                // Both lists are cleared together so that labels and ids stay aligned.
                topUpsIDSList.clear();
                topUpsList.clear();
                JSONArray jsonArray = jsonObject.optJSONArray("topups");

                if (jsonArray == null) {
                    topUpsList.add("No top up service found...");
                } else if (jsonArray.length() == 0) {
                    topUpsList.add("No top up service found...");
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject top_up = jsonArray.optJSONObject(i);
                        // The label is the name, two spaces, then the currency and the
                        // VAT-inclusive price with no space between them: name "Daily", currency
                        // "K" and price "10" give "Daily  K10".
                        topUpsList.add(top_up.optString("name") + "  " + top_up.optJSONObject("price").optString("currency") + top_up.optJSONObject("price").optString("including_vat"));
                        topUpsIDSList.add(top_up.optString("id"));
                    }
                    makePayment.setEnabled(true);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void taskProgress(int progressPercentage) {

            }

            @Override
            public void taskError(String errorMessage) {
                // The lists are not cleared here, so the error text follows "Loading top-ups..."
                // and the button stays disabled.
                topUpsList.add("Error getting top-ups...");
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Static, so a single flag is shared by every instance for as long as the process lives.
     */
    public static boolean isToDie;
}
