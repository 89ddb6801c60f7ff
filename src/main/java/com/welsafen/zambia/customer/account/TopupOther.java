/*
 * Lets the user top up another number. The typed MSISDN is checked with the VerifyMsisdn call, and
 * on success the user moves on to a top-up list. The CREDIT_CARD extra, read once in onCreate,
 * chooses the list: Topups for card payments, otherwise ServiceTopups for that number's service.
 */
package com.welsafen.zambia.customer.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

import java.util.HashMap;

import org.json.JSONObject;

public class TopupOther extends BaseActivity {

    private boolean creditCard = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "My Profile", R.layout.activity_topup_other);

        titlebar_title.setText("Top Up Other");

        Intent intent = getIntent();

        // Only the exact text true turns card mode on; any other value, including TRUE, leaves it
        // false.
        creditCard = intent.getStringExtra("CREDIT_CARD").equals("true");

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideKeyboard((Activity) context);
                showLoader("Working", "Verifying MSISDN...");

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("msisdn", getValue(R.id.msisdn));
                API("VerifyMsisdn", param, sendResponse);

            }
        });
    }

    private String getValue(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    AsyncResponse sendResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            hideFeedback();
            if (creditCard) {
                Intent i = new Intent(TopupOther.this, Topups.class);
                i.putExtra("MSISDN", getValue(R.id.msisdn));
                startActivity(i);
            } else {
                Intent i = new Intent(TopupOther.this, ServiceTopups.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The service id is the typed number with an LTE- prefix, so 123 becomes LTE-123,
                // which ServiceTopups sends as serviceId to gettopups.
                i.putExtra("SERVICE_ID", "LTE-" + getValue(R.id.msisdn));
                startActivity(i);
            }
        }

        @Override
        public void taskError(String response) {
            // Any error from the check is shown as an invalid number, whatever the server's
            // message says.
            popToast("Invalid MSISDN - please try again");
            hideFeedback();
        }

        @Override
        public void taskProgress(int percentageComplete) {

        }
    };

}
