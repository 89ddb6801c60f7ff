/*
 * Holds one top-up product parsed from a JSON object; missing strings become empty, and a missing
 * or non-numeric price becomes NaN because optDouble has no fallback here.
 */
package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

public class Topup {

    public  String      product_code = "";
    public  String      product_description = "";
    public  Double      price = 0.0;
    public  String      currency = "";

    public Topup() {}

    public Topup(final JSONObject object) {
        if(null != object) {
            product_code = object.optString("product_code", "");
            product_description = object.optString("product_description", "");
            price = object.optDouble("price");
            currency = object.optString("currency", "");
        }
    }

}
