/*
 * Holds one bill sent by the server. The JSON constructor copies the id, date, service, currency,
 * total and paid flag, and two static helpers turn a date or an amount into display text.
 */
package com.welsafen.zambia.customer.dao;

import com.welsafen.zambia.c2.android.Utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class NewBill {
    public String id = "";
    public String service = "";
    public Date bill_date;
    public Double total = 0.0;
    public String currency = "";
    public boolean isPaid = false;

    public NewBill() {
    }

    // Meant to be used mainly for converting the contents of a JSON object from the server to local data members.
    public NewBill(JSONObject o) {
        if (o != null) {
            id = o.optString("id");
            // optString returns an empty string when "date" is missing, so
            // Utils.formatStringAsDate receives "" in that case.
            bill_date = Utils.formatStringAsDate(o.optString("date"));
            service = o.optString("service");
            currency = o.optString("currency");
            // optDouble returns NaN when "total" is missing or not numeric, so the 0.0 default is
            // replaced even then.
            total = o.optDouble("total");
            isPaid = o.optBoolean("is_paid");
        }
    }

    public static String formatDate(Date date) {
        if (date == null) return "";
        // The pattern gives an unpadded day, the full month name and a four-digit year, using the
        // device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy");
        return format.format(date);
    }

    public static String formatCurrency(Double value) {
        // Formats with US English currency rules whatever the bill's currency field says, so 12.5
        // becomes "$12.50".
        return NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(value);
    }
}
