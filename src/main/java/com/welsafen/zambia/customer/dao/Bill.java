/*
 * Maps a bill from JSON and offers static helpers that turn a date and an amount into display
 * text.
 */
package com.welsafen.zambia.customer.dao;

import com.welsafen.zambia.c2.android.Utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A bill as read from JSON; id is never set from it and keeps its default.
 */
public class Bill {

    public long id = 0;
    public String service = "";
    public String number = "";
    public Date bill_date;
    public Double total = 0.0;
    public String currency = "";
    public Double owing = 0.0;

    public Bill() {

    }

    public Bill(JSONObject object) {
        if (object != null) {
            this.service = object.optString("service");
            this.bill_date = Utils.formatStringAsDate(object.optString("date"));
            // optDouble gives NaN when "total" is missing or not numeric, while "owing" falls back
            // to 0.
            this.total = object.optDouble("total");
            this.currency = object.optString("currency");
            this.number = object.optString("number");
            this.owing = object.optDouble("owing", 0);
        }
    }

    public static String formatDate(Date date) {
        if (date == null) return "";
        // Formats the day without a leading zero, the full month name and a four-digit year, using
        // the device's default locale. A new formatter is made on each call.
        SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy");
        return df.format(date);
    }

    public static String formatCurrency(Double amount) {
        // Formats the amount as currency for the English-language Zambia locale.
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("en", "ZM"));
        return nf.format(amount);
    }
}
