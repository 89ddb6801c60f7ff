/*
 * Holds one usage entry parsed from JSON, with received, transmitted and total amounts and the
 * service login it belongs to, plus two static formatters for display.
 */
package com.welsafen.zambia.customer.dao;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class UsageHistory
{

    public  String   name = "";
    public  Double   received = 0.0;
    public  Double   transmitted = 0.0;
    public  Double   total = 0.0;
    public  Boolean  isCategory = false;
    public  String   service_login = "";

    public UsageHistory() {}

    /**
     * The category flag and login come from the caller, not the JSON, and are stored only when the
     * object is non-null; missing amounts become NaN.
     */
    public UsageHistory(final JSONObject object, final Boolean category, final String login) {
        if(null != object) {
            name = object.optString("Name", "");
            received = object.optDouble("Received");
            transmitted = object.optDouble("Transmitted");
            total = object.optDouble("Total");
            isCategory = category;
            service_login = login;
        }
    }

    public static String formatDate(final Date date) {
        if(date == null)
            return "";

        // Gives the day without a leading zero, the full month name in the device's default locale
        // and a four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");

        return dateFormat.format(date);
    }

    public static String formatCurrency(final Double currencyValue) {
        // US English currency formatting, so 12.5 becomes "$12.50".
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "US"));

        return currencyFormat.format(currencyValue);
    }

}
