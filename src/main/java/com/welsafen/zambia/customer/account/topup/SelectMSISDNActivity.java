/*
 * Lets the user choose which number to top up, a product and a payment method, then hands the
 * choice to the next screen. The number spinner lists the shared service numbers plus "Pay for
 * other". An own number has its products loaded with gettopups at once. Another number is typed,
 * looked up with GetAccountByMSISDN after a pause in typing, and its products are reloaded once
 * the account is found. Submit passes the product and number as extras to the card screen or the
 * phone-number screen, and hasPaid closes this screen after payment.
 */
package com.welsafen.zambia.customer.account.topup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.MyAccountLoggedInActivity;
import com.welsafen.zambia.customer.account.mtnmoney.CapturePhoneNumberActivity;
import com.welsafen.zambia.customer.account.paymentoptions.PaymentOptionsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SelectMSISDNActivity extends BaseActivity {
    Spinner top_ups_spinner, services_spinner, payment_method_spinner;
    /**
     * Backs arrayAdapter. Placeholder rows carry product_code "-1", which the product listener
     * treats as unbuyable.
     */
    final List<TopupProduct> topUps = new ArrayList<>();
    ArrayAdapter arrayAdapter;
    Button submit;
    /**
     * For "Pay for other" it holds the typed number, or null before one is typed; for an own
     * number it is set from the spinner when Submit is clicked.
     */
    String MSISDN;
    private EditText msidnEt;
    TextView foundUserTv;
    /**
     * Runs the delayed account lookups; queued lookups are cleared on each edit and whenever an
     * own number is chosen.
     */
    private final Handler lookupHandler = new Handler();
    TopupProduct topupProduct;
    /**
     * 1 for an own service number, 2 for another number typed by the user.
     */
    int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "Purchase top-up", R.layout.activity_select_msisdn);
        // A new top-up: only a payment completed from here on closes this screen.
        MyAccountLoggedInActivity.hasPaid = false;
        titlebar_title.setText("Buy a top up");
        services_spinner = (Spinner) findViewById(R.id.account_number_spinner);
        top_ups_spinner = (Spinner) findViewById(R.id.top_up_amount_spinner);
        payment_method_spinner = (Spinner) findViewById(R.id.payment_method_spinner);
        foundUserTv = (TextView) findViewById(R.id.found_user_tv);
        msidnEt = (EditText) findViewById(R.id.msidn_et);
        submit = (Button) findViewById(R.id.submit);

        topUps.add(new TopupProduct("Loading top-ups...", "-1"));
        arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, topUps);
        top_ups_spinner.setAdapter(arrayAdapter);

        // Copies the shared list so that appending "Pay for other" leaves
        // MyApplication.servicesMSISDNList unchanged.
        final List<String> myServicesMSISDNList = new ArrayList<>();
        myServicesMSISDNList.addAll(MyApplication.servicesMSISDNList);
        myServicesMSISDNList.add("Pay for other");

        ArrayAdapter msisdnAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, myServicesMSISDNList);
        services_spinner.setAdapter(msisdnAdapter);

        services_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log("||||| item selected " + myServicesMSISDNList.get(i));
                if (myServicesMSISDNList.get(i).equals("Pay for other")) {
                    msidnEt.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.GONE);
                    // No number typed yet, so the products that load keep Submit hidden.
                    MSISDN = null;
                    sendGetTopUps("__");
                    mode = 2;
                } else {
                    // A lookup still waiting for typing to pause is for the other number.
                    lookupHandler.removeCallbacksAndMessages(null);
                    msidnEt.setText("");
                    msidnEt.setVisibility(View.GONE);
                    foundUserTv.setVisibility(View.GONE);
                    sendGetTopUps(services_spinner.getSelectedItem().toString());
                    mode = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        top_ups_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Placeholder products ("-1") cannot be bought, so Submit is hidden while one is
                // selected, as it is for another number before one is typed.
                if (topUps.get(i).product_code.equals("-1") || (mode == 2 && MSISDN == null))
                    submit.setVisibility(View.GONE);
                else
                    submit.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // An own number is read from the spinner at click time, so MSISDN matches the
                // current choice.
                if (mode == 1)
                    MSISDN = services_spinner.getSelectedItem().toString();
                // Position 0 of the payment method spinner goes to the card screen; any other
                // position goes to CapturePhoneNumberActivity.
                if (payment_method_spinner.getSelectedItemPosition() == 0)
                    intent = new Intent(SelectMSISDNActivity.this, SelectCardActivity.class);
                else
                    intent = new Intent(SelectMSISDNActivity.this, CapturePhoneNumberActivity.class);
                // These extras are what SelectCardActivity.sendPayment reads back.
                topupProduct = (TopupProduct) top_ups_spinner.getSelectedItem();
                intent.putExtra("product_code", topupProduct.product_code);
                intent.putExtra("product_description", topupProduct.product_description);
                intent.putExtra("price", topupProduct.price);
                intent.putExtra("currency", topupProduct.currency);
                intent.putExtra("msisdn", MSISDN);
                SelectMSISDNActivity.this.startActivity(intent);
            }
        });
        msidnEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Any edit hides Submit until the lookup and product load have run again.
                submit.setVisibility(View.GONE);
                // A single character starts no lookup. Each later edit cancels the queued lookup
                // and queues a new one 1500 ms out, so only text left unchanged for 1.5 s is
                // looked up.
                if (editable.length() > 1) {
                    // Debounce: look the account up once typing pauses
                    AccountLookup runnable = new AccountLookup(editable.toString());
                    lookupHandler.removeCallbacksAndMessages(null);
                    lookupHandler.postDelayed(runnable, 1500);
                    MSISDN = editable.toString();
                    foundUserTv.setVisibility(View.VISIBLE);
                    foundUserTv.setText("Waiting for MSISDN");
                }
            }
        });
        findViewById(R.id.payment_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectMSISDNActivity.this.startActivity(new Intent(SelectMSISDNActivity.this, PaymentOptionsActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
        if (MyAccountLoggedInActivity.hasPaid)
            finish();
    }

    /**
     * Captures the text as it was when queued, so the lookup uses that snapshot.
     */
    private final class AccountLookup implements Runnable {
        String val;

        AccountLookup(String msisdn) {
            this.val = msisdn;
        }

        @Override
        public void run() {
            sendGetAccountBytMSISDNRequest(this.val);
        }
    }

    /**
     * Handles the account lookup: a null reply means no account, so Submit stays hidden. Otherwise
     * the subscriber is shown and products are loaded for the current MSISDN.
     */
    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject jobject) {
            if (jobject == null) {
                foundUserTv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.gray_x_60), null, null, null);
                foundUserTv.setText("Account not found");
                submit.setVisibility(View.GONE);
            } else {
                String subscriberName = jobject.optJSONObject("subscriber").optString("subscriberName");
                String subscriberMsisdn = jobject.optJSONObject("subscriber").optString("msisdn");
                String subscriberID = jobject.optJSONObject("subscriber").optString("subscriberID");
                foundUserTv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.gray_tick_60), null, null, null);
                // Shows the subscriber as "name (id - msisdn)".
                foundUserTv.setText(subscriberName + " (" + subscriberID + " - " + subscriberMsisdn + ")");
                sendGetTopUps(MSISDN);
            }
        }

        @Override
        public void taskError(String e) {
            submit.setVisibility(View.GONE);
            foundUserTv.setText("Failed to get account");
        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    /**
     * Handles the gettopups reply. A list of products replaces the placeholders, and a null reply
     * or an error leaves a single "-1" row with Submit hidden.
     */
    AsyncResponse topUpsFetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject jobject) {
            if (jobject != null) {
                Gson gson = new Gson();
                TopUpsResponse topUpsResponse = gson.fromJson(jobject.toString(), TopUpsResponse.class);
                topUps.clear();
                topUps.addAll(topUpsResponse.topups);
                if (topUps.size() > 0) {
                    // Selecting 1 and then 0 forces the listener to run for position 0; a single
                    // product has no position 1, so the listener runs for it directly. An empty
                    // reply leaves the list empty with no placeholder.
                    if (topUps.size() > 1) top_ups_spinner.setSelection(1, true);
                    else top_ups_spinner.getOnItemSelectedListener().onItemSelected(top_ups_spinner, null, 0, 0);
                    top_ups_spinner.setSelection(0, true);
                }
                arrayAdapter.notifyDataSetChanged();

            } else {
                topUps.clear();
                topUps.add(new TopupProduct("No top-ups found", "-1"));
                arrayAdapter.notifyDataSetChanged();
                submit.setVisibility(View.GONE);
            }
            hideLoader();
        }

        @Override
        public void taskError(String e) {
            topUps.clear();
            topUps.add(new TopupProduct("Error loading top-ups", "-1"));
            arrayAdapter.notifyDataSetChanged();
            submit.setVisibility(View.GONE);
        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    /**
     * Shows a fetching state and hides Submit until fetchResponse gets the reply.
     */
    private void sendGetAccountBytMSISDNRequest(String val) {
        foundUserTv.setVisibility(View.VISIBLE);
        foundUserTv.setText("Fetching user...");
        submit.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("MSISDN", val);
        API("GetAccountByMSISDN", params, fetchResponse);
    }

    /**
     * Replaces the list with a "-1" loading row while the request runs. The parameter shadows the
     * MSISDN field.
     */
    private void sendGetTopUps(final String MSISDN) {
        topUps.clear();
        topUps.add(new TopupProduct("Loading top-ups...", "-1"));
        arrayAdapter.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<>();
        params.put("MSISDN", MSISDN);
        API("gettopups", params, topUpsFetchResponse);
    }
}
