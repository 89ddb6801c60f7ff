/*
 * Builds a fixed list of payment options from two string-array resources, pairing titles[i] with
 * descriptions[i], and shows each pair as a title and description row. Nothing is fetched, and the
 * list does not change after onCreate.
 */
package com.welsafen.zambia.customer.account.paymentoptions;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.PaymentOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to pay, each a title and a description from the app's resources.
 */
public class PaymentOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Payment Options", R.layout.activity_payment_options);

        String[] titles = getResources().getStringArray(R.array.payment_option_titles);
        String[] descriptions = getResources().getStringArray(R.array.payment_option_descriptions);
        List<PaymentOption> options = new ArrayList<>();
        // The loop runs over titles, so descriptions must have at least as many entries. Extra
        // descriptions are ignored, and a shorter array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            PaymentOption option = new PaymentOption();
            option.title = titles[i];
            option.description = descriptions[i];
            options.add(option);
        }

        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<PaymentOption>(this, R.layout.row_payment_option, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Only a fresh row is inflated, and a recycled row has both of its texts
                    // replaced.
                    convertView = getLayoutInflater().inflate(R.layout.row_payment_option, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).title);
                ((TextView) convertView.findViewById(R.id.description)).setText(getItem(position).description);
                return convertView;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }
}
