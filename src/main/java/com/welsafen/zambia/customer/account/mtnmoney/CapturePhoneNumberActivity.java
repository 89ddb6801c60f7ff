/*
 * Collects the phone number that pays for a top-up and sends an InitiateMobileTransaction request
 * built from product extras in the launching intent. It then polls GetMobileTransactionStatus
 * until the server reports a final state. The submit button runs validate, which leads to
 * initiatePayment. The initiate callback stores transactionId and schedules delayedPoll, and each
 * pending reply schedules it again, so status checks run one at a time through the single handler
 * field. onDestroy clears that handler so no check stays queued after the screen closes.
 */
package com.welsafen.zambia.customer.account.mtnmoney;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.paymentoptions.PaymentOptionsActivity;
import com.welsafen.zambia.customer.account.topup.CompletePaymentActivity;
import com.welsafen.zambia.customer.account.topup.TopupProduct;

import java.util.HashMap;

import org.json.JSONObject;

public class CapturePhoneNumberActivity extends BaseActivity {

    int mode;
    EditText phoneNumberEt;
    Button submit;
    /**
     * Server id of the payment, set in initiateResponse and sent by pollPayment; it stays null
     * until the initiate call succeeds.
     */
    String transactionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "Purchase top-up", R.layout.activity_mtn_phone_number);
        titlebar_title.setText("Buy a top up");

        phoneNumberEt = findViewById(R.id.payment_mobile_number_et);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CapturePhoneNumberActivity.this, CompletePaymentActivity.class);
                startActivity(intent);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        View viewById = findViewById(R.id.payment_options);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CapturePhoneNumberActivity.this, PaymentOptionsActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Checks that a phone number was entered; if so the payment is started,
     * otherwise the field shows an error and gets focus.
     */
    private void validate() {
        closeKeypad();

        View focusView = null;
        boolean cancel = false;

        String phone = phoneNumberEt.getText().toString();

        // Only an empty field is rejected; a value made only of spaces passes and is sent as
        // typed.
        if (TextUtils.isEmpty(phone)) {
            phoneNumberEt.setError(getString(R.string.error_field_required));
            focusView = phoneNumberEt;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here because cancel is only set together with it.
            focusView.requestFocus();
        } else {
            initiatePayment();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    private void initiatePayment() {
        Intent intent = getIntent();

        TopupProduct product = new TopupProduct();

        // A missing price extra becomes 0.0, and missing string extras stay null and are put into
        // the request map as null.
        product.product_code = intent.getStringExtra("product_code");
        product.product_description = intent.getStringExtra("product_description");
        product.price = intent.getDoubleExtra("price", 0.0);
        product.currency = intent.getStringExtra("currency");

        final String customerId = intent.getStringExtra("msisdn");

        // The loader stays up until the initiate reply arrives; on success it gives way to the
        // processing message.
        showLoader("Working", "Sending payment request...");

        HashMap<String, String> map = new HashMap<>();
        map.put("Telephone", phoneNumberEt.getText().toString());
        // Amount is the double as text, so a price of 25 is sent as "25.0".
        map.put("Amount", product.price + "");
        map.put("Currency", product.currency);
        map.put("MSISDN", customerId);
        map.put("ProductCode", product.product_code);

        API("InitiateMobileTransaction", map, initiateResponse);
    }

    AsyncResponse initiateResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject jsonObject) {
            if (jsonObject != null) {
                // Starts the status checks; the first request goes out 3000 ms later.
                delayedPoll();
                hideLoader();
                // optInt gives 0 when the key is absent or not a number, so the id then becomes
                // "0".
                transactionId = jsonObject.optInt("transactionId") + "";
                showFeedback(R.drawable.icon_info, "Processing", jsonObject.optString("message"));
            } else {
                showError("Whoops", "Server error");
            }
        }

        @Override
        public void taskError(String error) {
            showError("Whoops", error);
        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    /**
     * Built while the activity is created, so it posts to the main thread. Every poll shares it,
     * which lets one removeCallbacksAndMessages call drop them all.
     */
    Handler handler = new Handler();

    AsyncResponse pollResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject jsonObject) {
            Log("|||| cards" + jsonObject);
            if (jsonObject != null) {
                // Code "000" ends polling as a success and "900" schedules another check. Any
                // other code ends polling as a failure with the server message.
                if ("000".equals(jsonObject.optString("code"))) {
                    hideLoader();
                    showFeedback(R.drawable.icon_complete, "Success", jsonObject.optString("message"));
                } else if ("900".equals(jsonObject.optString("code"))) {
                    // still pending, check again later
                    delayedPoll();
                } else {
                    hideLoader();
                    showError("Failed", jsonObject.optString("message"));
                }
            } else {
                // A null reply also ends polling, since no further check is scheduled.
                showError("Failed", "Transaction failed");
            }
        }

        @Override
        public void taskError(String error) {
            // A request error stops polling as well, because nothing schedules another check.
            showError("Whoops", error);
        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    private void pollPayment() {
        // The loader is shown again for every check and is hidden only when a final code arrives.
        showLoader("Working", "Checking payment...");

        HashMap<String, String> map = new HashMap<>();
        map.put("transactionId", transactionId);
        // Both keys carry the same transactionId value.
        map.put("Description", transactionId);

        API("GetMobileTransactionStatus", map, pollResponse);
    }

    /**
     * Clearing every pending callback first keeps at most one poll queued, so repeated calls
     * restart the 3000 ms wait instead of stacking checks; once the screen is gone none is queued.
     */
    public void delayedPoll() {
        handler.removeCallbacksAndMessages(null);
        if (isDestroyed()) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollPayment();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
