package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

// This class reflects the contents of a service item record.
public class ServiceItem {
    public String name = ""; // The name of the service item.
    public String description = ""; // The description of the service item.
    public Double amount = 0.0; // The currency amount applied to the service item.

    public ServiceItem() {
    }

    // Meant to be used mainly for converting the contents of a JSON object to a local object.
    public ServiceItem(JSONObject o) {
        if (o != null) {
            name = o.optString("Name");
            description = o.optString("Description");
            // A missing "Amount" gives NaN rather than 0.
            amount = o.optDouble("Amount");
        }
    }
}
