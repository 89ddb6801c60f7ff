/*
 * Shows the user's payment history. onCreate calls GetPaymentHistory once, and each entry of the
 * response's "payments" array becomes a PaymentBill. An empty result shows an empty-state message
 * instead of a list. Otherwise the loader is hidden and each row shows the bill's description, its
 * number with bill and due dates, and the charged, paid and owing amounts formatted by
 * PaymentBill.
 */
package com.welsafen.zambia.customer.account.paymenthistory;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.PaymentBill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's past payments from the server, one row per bill: what it was for, its dates, what
 * was charged and paid and what is still owing.
 */
public class PaymentHistoryListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "Payment History", R.layout.activity_payment_history);

        showLoader("Working", "Fetching your payments...");
        API("GetPaymentHistory", new HashMap<String, String>(), fetchResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            JSONArray payments = result.optJSONArray("payments");
            List<PaymentBill> bills = new ArrayList<>();
            for (int i = 0; i < payments.length(); i++) {
                bills.add(new PaymentBill(payments.optJSONObject(i)));
            }
            // With no bills, showEmpty replaces the loader, and the return leaves the list without
            // an adapter.
            if (bills.isEmpty()) {
                showEmpty("Empty", "You have not made any payments yet.");
                return;
            }
            // The loader is hidden only on this path, just before the list is filled.
            hideLoader();
            ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<PaymentBill>(PaymentHistoryListActivity.this, R.layout.row_payment_bill, bills) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        // Only a fresh row is inflated. A recycled row is safe to reuse because
                        // every text on it is set below.
                        convertView = getLayoutInflater().inflate(R.layout.row_payment_bill, parent, false);
                    }
                    PaymentBill bill = getItem(position);
                    ((TextView) convertView.findViewById(R.id.title)).setText(bill.description);
                    ((TextView) convertView.findViewById(R.id.subtitle)).setText(getString(R.string.payment_bill_dates,
                            bill.number, PaymentBill.formatDate(bill.bill_date), PaymentBill.formatDate(bill.due_date)));
                    ((TextView) convertView.findViewById(R.id.amounts)).setText(getString(R.string.payment_bill_amounts,
                            PaymentBill.formatCurrency(bill.charge_amount), PaymentBill.formatCurrency(bill.payment_amount),
                            PaymentBill.formatCurrency(bill.owing_amount)));
                    return convertView;
                }
            });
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
