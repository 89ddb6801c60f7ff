/*
 * Shows the Buy a top up screen, whose one button opens PaymentOptionsActivity with no extras.
 * authentication_required is set to true before the base onCreate runs, in the same order the
 * other account screens use.
 */
package com.welsafen.zambia.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.paymentoptions.PaymentOptionsActivity;

public class Topup extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "Purchase top-up", R.layout.activity_topup);
        titlebar_title.setText("Buy a top up");


        findViewById(R.id.payment_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Topup.this, PaymentOptionsActivity.class);
                startActivity(intent);
            }
        });
    }


}
