/*
 * Shows the result message of a finished top-up purchase and leads back to the logged-in list. It
 * reads the "topup" text and the "msisdn" number from its launching intent, and the button passes
 * that number on to LoggedInListActivity. Every resume sets MyAccountLoggedInActivity.hasPaid,
 * which the number and card selection screens check in their own onResume so that they finish when
 * shown again.
 */
package com.welsafen.zambia.customer.account.topup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.MyAccountLoggedInActivity;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;

public class CompletePaymentActivity extends BaseActivity {

    TextView dataTv;
    Button complete_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "Purchase top up", R.layout.activity_payment_complete);
        titlebar_title.setText("Buy a top up");
        dataTv = (TextView) findViewById(R.id.subtext_tv);
        complete_btn = (Button) findViewById(R.id.complete_btn);
        final String msisdn = getIntent().getStringExtra("msisdn");
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CompletePaymentActivity.this, LoggedInListActivity.class);
                // CLEAR_TASK only works together with NEW_TASK; with both, the whole back stack,
                // including the selection screens, is dropped before the list opens.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("msisdn", msisdn);
                CompletePaymentActivity.this.startActivity(myIntent);
            }
        });
        dataTv.setText(getIntent().getStringExtra("topup"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        setCloseButton();
        MyAccountLoggedInActivity.hasPaid = true;
    }
}
