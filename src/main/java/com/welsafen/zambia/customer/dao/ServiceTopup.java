/*
 * Holds one top-up package sent by the server, with its price split into VAT-inclusive and
 * VAT-exclusive amounts plus a currency.
 */
package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

// This class models the top-up data package returned by the server.
public class ServiceTopup {
    public String id = "";
    public String name = "";
    public String tagline = "";
    public String desc = "";
    public String price_currency = "";
    public Double price_including_vat = 0.0;
    public Double price_excluding_vat = 0.0;

    public ServiceTopup() {
    }

    public ServiceTopup(JSONObject o) {
        if (o != null) {
            id = o.optString("id");
            name = o.optString("name");
            tagline = o.optString("tagline");
            desc = o.optString("desc");
            // The prices come from a nested "price" object. When it is absent, both prices stay
            // 0.0 and the currency stays empty.
            JSONObject price = o.optJSONObject("price");
            if (price != null) {
                price_including_vat = price.optDouble("including_vat");
                price_excluding_vat = price.optDouble("excluding_vat");
                price_currency = price.optString("currency");
            }
        }
    }
}
