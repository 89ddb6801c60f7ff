/*
 * Copies a user JSON object with capitalised keys into fields. A null object or a missing key
 * keeps the defaults.
 */
package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

public class FotgUser {

    public long id = 0;
    public String name = "";
    public String email = "";
    public String mobile_no = "";
    public String password = "";
    public String username = "";
    public long customer_key = 0;
    public long service_key = 0;
    public String service_type = "";
    public String service_login = "";
    /**
     * Package-private, unlike the other fields. optBoolean sets it to false when the key is
     * missing.
     */
    Boolean is_primary_user = false;
    public long status = 0;
    public String status_description = "";
    public String last_sent_connection_details = "";
    public String devices = "";
    public String radchecks = "";

    public  FotgUser() {

    }

    public FotgUser(JSONObject object) {
        if (object != null) {
            id = object.optLong("id");
            name = object.optString("Name");
            email = object.optString("Email");
            mobile_no = object.optString("MobileNo");
            password = object.optString("Password");
            customer_key = object.optLong("CustomerKey");
            service_key = object.optLong("ServiceKey");
            service_type = object.optString("ServiceType");
            service_login = object.optString("ServiceLogin");
            is_primary_user = object.optBoolean("IsPrimaryUser");
            status = object.optLong("Status");
            status_description = object.optString("StatusDescription");
            last_sent_connection_details = object.optString("LastSentConnectionDetails");
            // Devices and Radchecks are stored as text. optString returns the JSON text of a
            // nested array or object rather than parsing it.
            devices = object.optString("Devices");
            radchecks = object.optString("Radchecks");
        }
    }
}
