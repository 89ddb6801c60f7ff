/*
 * Shows the outcome of a payment from the "status", "source" and "message" extras, and leads back
 * to the logged-in home screen. A "fail" status takes precedence over the source. Otherwise
 * "top-up" and "bill" each get their own title, icon and heading, and any other source leaves the
 * layout's defaults apart from the hidden data line. The done button restarts LoggedInListActivity
 * in a cleared task and passes on the msisdn extra.
 */
package com.welsafen.zambia.customer.account.hai.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;

public class PaymentCompleteActivity extends BaseActivity {

    ImageView icIV;
    TextView dataTv;
    TextView titleTv;
    TextView subTextTv;
    Button completeBtn;

    /** The paid service's id from the "msisdn" extra, passed on to the home. */
    public String msisdn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Bill Payment", R.layout.activity_payment_complete);
        icIV = findViewById(R.id.ic_iv);
        dataTv = findViewById(R.id.gig_tv);
        titleTv = findViewById(R.id.title_tv);
        subTextTv = findViewById(R.id.subtext_tv);
        completeBtn = findViewById(R.id.complete_btn);

        String source = getIntent().getStringExtra("source");
        String message = getIntent().getStringExtra("message");
        String status = getIntent().getStringExtra("status");
        msisdn = getIntent().getStringExtra("msisdn");

        dataTv.setVisibility(View.GONE);

        // Status is compared ignoring case, while the source checks below are exact, so a source
        // of "Bill" would match no branch.
        if("fail".equalsIgnoreCase(status)) {
            titlebar_title.setText("Payment");
            icIV.setImageResource(R.drawable.payment_fail);
            titleTv.setText("Payment failed");
            subTextTv.setText(message);
        } else if("top-up".equals(source)) {
            titlebar_title.setText("Top-up");
            icIV.setImageResource(R.drawable.speedometer);
            titleTv.setText("Top Up Complete");
            subTextTv.setText(message);
        } else if("bill".equals(source)) {
            titlebar_title.setText("Bill Payment");
            icIV.setImageResource(R.drawable.payment_complete);
            titleTv.setText("Payment Complete");
            subTextTv.setText(message);
        }

        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentCompleteActivity.this, LoggedInListActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity of the task, including this one
                // and the payment screens, so Back cannot return to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("msisdn", msisdn);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        titlebar_left_button.setBackgroundResource(R.drawable.button_back);

    }

}
