/*
 * Adapts a JSONArray of bills to list rows. Each row's object is wrapped in NewBill and shown as
 * its formatted date and service, its currency followed by the total, and a paid or unpaid label.
 */
package com.welsafen.zambia.customer.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.NewBill;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List adapter over a JSONArray of a service's bills: date and service, amount, and whether the
 * bill is paid.
 */
public class BillsAdapter extends BaseAdapter {
    private JSONArray json;
    private Activity activity;

    public BillsAdapter(Activity activity, JSONArray json, int availableWidth) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public int getCount() {
        // The count is the array's length, so the array passed to the constructor must be
        // non-null.
        return json.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null for an entry that is not a JSON object, and that null is
        // handed to NewBill.
        return json.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated. A recycled row is reused because all three of its texts
        // are overwritten below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_bill, parent, false);
        }
        NewBill bill = new NewBill(getItem(position));
        ((TextView) convertView.findViewById(R.id.title)).setText(NewBill.formatDate(bill.bill_date) + "  " + bill.service);
        ((TextView) convertView.findViewById(R.id.subtitle)).setText(bill.currency + String.format("%.2f", bill.total));
        ((TextView) convertView.findViewById(R.id.status)).setText(bill.isPaid ? R.string.bill_paid : R.string.bill_unpaid);
        return convertView;
    }
}
