package com.welsafen.zambia.customer.dao;

import com.welsafen.zambia.c2.android.Utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

// This model class governs the payment bill record.
// It models the contents of a payment bill JSON object to a local object.
public class PaymentBill {
    /**
     * Built from server JSON with PascalCase keys. Nothing here is persisted.
     */
    public String number = "";
    public Date bill_date;
    public Date due_date;
    public Double charge_amount = 0.0;
    public Double payment_amount = 0.0;
    public Double owing_amount = 0.0;
    public String description = "";

    public PaymentBill() {
    }

    // Meant to be used mainly for converting the contents of a JSON object to a local object.
    public PaymentBill(JSONObject o) {
        if (o != null) {
            number = o.optString("BillNumber");
            bill_date = Utils.formatStringAsDate(o.optString("BillDate"));
            due_date = Utils.formatStringAsDate(o.optString("DueDate"));
            // A missing amount key gives NaN instead of 0.
            charge_amount = o.optDouble("ChargeAmount");
            payment_amount = o.optDouble("PaymentAmount");
            owing_amount = o.optDouble("AmountOwing");
            description = o.optString("Description");
        }
    }

    /**
     * Returns an empty string for null. Otherwise it gives two-digit day, month and year separated
     * by spaces, for example "05 03 21".
     */
    public static String formatDate(Date date) {
        if (date == null) return "";
        SimpleDateFormat format = new SimpleDateFormat("dd MM yy");
        return format.format(date);
    }

    /**
     * Always uses US dollar formatting, for example 7 becomes "$7.00".
     */
    public static String formatCurrency(Double value) {
        return NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(value);
    }
}
