/*
 * Collects card details for a top-up purchase and sends it. On create it asks getcards for the
 * user's saved cards and lists them in a spinner. Choosing a saved card asks only for its CVC
 * (mode 1), while the trailing "Add card" row shows the full new-card form (mode 2). Submit runs
 * validate, which on success calls sendPayment to post purchasetopup with the card fields plus the
 * product and number from the launching intent. A successful reply opens CompletePaymentActivity,
 * whose resume sets MyAccountLoggedInActivity.hasPaid, so this screen finishes when it is shown
 * again.
 */
package com.welsafen.zambia.customer.account.topup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.MyAccountLoggedInActivity;
import com.welsafen.zambia.customer.account.paymentoptions.PaymentOptionsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class SelectCardActivity extends BaseActivity {
    Spinner cards_spinner, exp_date_spinner, exp_month_spinner;
    LinearLayout creditCardForm, bigCVC;
    Button submit;
    /**
     * Backs cardsAdapter directly. It starts with a "Loading..." row; after getcards it holds the
     * saved cards followed by an "Add card" row, whose CardType text the selection listener
     * matches.
     */
    final List<Card> myCards = new ArrayList<>();
    ArrayAdapter yearAdapter;
    ArrayAdapter cardsAdapter;
    EditText cardNumberEt, nameOnCardEt, small_cvcET, bigCVCEt;
    /**
     * 1 means a saved card with its CVC in bigCVC, 2 means a new card typed into creditCardForm;
     * validate and sendPayment both branch on it.
     */
    int mode;
    /**
     * Set by sendPayment from the intent, then read by fetchResponse when it forwards the number
     * to CompletePaymentActivity.
     */
    String msisdn;
    /**
     * Handles the purchasetopup reply: success passes the reply's "message" text to the completion
     * screen, and an error is shown in a dialog.
     */
    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject jobject) {
            Log.d("BWS", jobject.toString());
            Intent intent = new Intent(SelectCardActivity.this, CompletePaymentActivity.class);
            intent.putExtra("topup", jobject.optString("message"));
            intent.putExtra("msisdn", msisdn);
            SelectCardActivity.this.startActivity(intent);
            hideLoader();
        }

        @Override
        public void taskError(String e) {
            Log.d("BWS", e);
            showError("Whoops", e);
        }

        @Override
        public void taskProgress(int progress) {

        }
    };
    AsyncResponse cardFetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject jobject) {
            Log("|||| cards" + jobject);
            if (jobject != null) {
                Gson gson = new Gson();
                // The JSON is round-tripped through its string form so Gson can map it onto
                // CardsResponse.
                CardsResponse cardsResponse = gson.fromJson(jobject.toString(), CardsResponse.class);
                myCards.clear();
                myCards.addAll(cardsResponse.cards);
                if (myCards.size() > 0) {
                    // "Add card" goes last so the saved cards come first, and position 0 is a real
                    // card.
                    myCards.add(new Card("Add card", ""));
                    cardsAdapter.notifyDataSetChanged();
                    // Selecting 1 and then 0 makes the spinner report a change to position 0, so
                    // the listener sets up the saved-card CVC view even if 0 was already selected;
                    // position 1 exists because the list holds at least one card plus "Add card".
                    cards_spinner.setSelection(1, true);
                    cards_spinner.setSelection(0, true);
                } else {
                    // Sets the same state the listener sets for "Add card": new-card form shown,
                    // saved-card CVC hidden, mode 2.
                    myCards.add(new Card("Add card", ""));
                    cardsAdapter.notifyDataSetChanged();
                    creditCardForm.setVisibility(View.VISIBLE);
                    bigCVC.setVisibility(View.GONE);
                    mode = 2;
                }
            } else {
                myCards.clear();
                myCards.add(new Card("Add card", ""));
                cardsAdapter.notifyDataSetChanged();
                // As with no saved cards: the list has one entry, so the form is set up directly.
                creditCardForm.setVisibility(View.VISIBLE);
                bigCVC.setVisibility(View.GONE);
                mode = 2;
            }
            hideLoader();
        }

        @Override
        public void taskError(String e) {
            showError("Whoops", e);
        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "Purchase top-up", R.layout.activity_select_card);
        // A new top-up: only a payment completed from here on closes this screen.
        MyAccountLoggedInActivity.hasPaid = false;
        titlebar_title.setText("Buy a top up");
        creditCardForm = (LinearLayout) findViewById(R.id.creditCardForm);
        cards_spinner = (Spinner) findViewById(R.id.card_spinner);
        exp_date_spinner = (Spinner) findViewById(R.id.exp_date_spinner);
        exp_month_spinner = (Spinner) findViewById(R.id.exp_month_spinner);
        bigCVC = (LinearLayout) findViewById(R.id.big_cvc);
        bigCVCEt = (EditText) findViewById(R.id.big_cvc_et);
        small_cvcET = (EditText) findViewById(R.id.small_cvc_et);
        cardNumberEt = (EditText) findViewById(R.id.card_number_et);
        nameOnCardEt = (EditText) findViewById(R.id.name_on_card_et);
        submit = (Button) findViewById(R.id.submit);

        // Placeholder row shown until the getcards reply clears the list.
        myCards.add(new Card("Loading...", ""));

        List<Integer> years = new ArrayList<>();

        // Ten expiry years are offered, from the current year Y through Y+9.
        int thisYear = DateTime.now().getYear();
        for (int i = thisYear; i < thisYear + 10; i++) {
            years.add(i);
        }

        yearAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, years);
        exp_date_spinner.setAdapter(yearAdapter);

        // Branches on the row's CardType text, so the "Add card" label here must match the one
        // added in cardFetchResponse. The "No cards found" branch hides both Submit and the form.
        cards_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log("||||| item selected " + myCards.get(i).CardType);
                submit.setText("Pay Now");
                if (myCards.get(i).CardType.equals("Add card")) {
                    creditCardForm.setVisibility(View.VISIBLE);
                    bigCVC.setVisibility(View.GONE);
                    mode = 2;
                } else if (myCards.get(i).CardType.equals("No cards found")) {
                    submit.setVisibility(View.GONE);
                    creditCardForm.setVisibility(View.GONE);
                } else {
                    creditCardForm.setVisibility(View.GONE);
                    bigCVC.setVisibility(View.VISIBLE);
                    mode = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The adapter wraps myCards itself, so later edits to the list show after
        // notifyDataSetChanged.
        cardsAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, myCards);
        cards_spinner.setAdapter(cardsAdapter);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });

        findViewById(R.id.payment_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectCardActivity.this.startActivity(new Intent(SelectCardActivity.this, PaymentOptionsActivity.class));
            }
        });

        // Runs last, after the adapter and listener exist, because the reply callback uses
        // cardsAdapter and cards_spinner.
        sendGetCards();

    }

    /**
     * Checks every required field for the current mode rather than stopping at the first, so all
     * empty fields get an error mark at once; only with none missing does it send the payment.
     */
    private void validate() {
        closeKeypad();
        boolean cancel = false;
        View focusView = null;

        // Any mode other than a saved card is validated as a new card
        if (mode != 1) {
            String name = nameOnCardEt.getText().toString();
            String number = cardNumberEt.getText().toString();
            String cvv = small_cvcET.getText().toString();
            if (TextUtils.isEmpty(name)) {
                nameOnCardEt.setError(getString(R.string.error_field_required));
                focusView = nameOnCardEt;
                cancel = true;
            }
            if (TextUtils.isEmpty(number)) {
                cardNumberEt.setError(getString(R.string.error_field_required));
                focusView = cardNumberEt;
                cancel = true;
            }
            if (TextUtils.isEmpty(cvv)) {
                small_cvcET.setError(getString(R.string.error_field_required));
                focusView = small_cvcET;
                cancel = true;
            }
        } else {
            String cvv = bigCVCEt.getText().toString();
            if (TextUtils.isEmpty(cvv)) {
                bigCVCEt.setError(getString(R.string.error_field_required));
                focusView = bigCVCEt;
                cancel = true;
            }
        }

        if (cancel) {
            // A field is missing; focus the last one flagged.
            focusView.requestFocus();
        } else {
            sendPayment();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
        // hasPaid is set when CompletePaymentActivity resumes, so coming back here after a payment
        // closes this screen.
        if (MyAccountLoggedInActivity.hasPaid)
            finish();
    }

    /**
     * Rebuilds the chosen product from the extras put by SelectMSISDNActivity; a missing price
     * defaults to 0.0.
     */
    private void sendPayment() {
        Intent intent = getIntent();
        TopupProduct topupProduct = new TopupProduct();
        topupProduct.product_code = intent.getStringExtra("product_code");
        topupProduct.product_description = intent.getStringExtra("product_description");
        topupProduct.price = intent.getDoubleExtra("price", 0.0);
        topupProduct.currency = intent.getStringExtra("currency");
        msisdn = intent.getStringExtra("msisdn");
        showLoader("Working", "Sending payment request...");
        HashMap<String, String> params = new HashMap<>();
        if (mode == 1) {
            // The saved card's numeric Id is sent as text.
            params.put("CardId", ((Card) cards_spinner.getSelectedItem()).Id + "");
            params.put("CardCvv", bigCVCEt.getText().toString());
        } else if (mode == 2) {
            params.put("NewCard", "true");
            params.put("CardNumber", cardNumberEt.getText().toString());
            params.put("CardName", nameOnCardEt.getText().toString());
            // The expiry is the selected month's text, a slash, then the year with its first two
            // digits dropped by substring(2).
            params.put("CardExpiry", exp_month_spinner.getSelectedItem().toString() + "/" + exp_date_spinner.getSelectedItem().toString().substring(2));
            params.put("CardCvv", small_cvcET.getText().toString());
        }
        params.put("MSISDN", msisdn);
        // The double is turned into text, e.g. a price of 0.05 is sent as "0.05".
        params.put("Amount", topupProduct.price + "");
        params.put("Currency", topupProduct.currency);
        params.put("ProductCode", topupProduct.product_code);
        params.put("Description", topupProduct.product_description);
        API("purchasetopup", params, fetchResponse);
    }

    /**
     * Sends no parameters; the reply goes to cardFetchResponse, which replaces the card list.
     */
    private void sendGetCards() {
        showLoader("Working", "Loading your cards...");
        HashMap<String, String> params = new HashMap<>();
        API("getcards", params, cardFetchResponse);
    }
}
