/*
 * Copies a device JSON object into public fields using capitalised keys such as "Id" and
 * "MacAddress". A null object or a missing key leaves that field at its default.
 */
package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

public class Device {

    public long id = 0;
    public String nickname = "";
    public String username = "";
    public String mac_address = "";
    public String service_name = "";
    public long service_key = 0;

    public Device() {

    }

    public Device(JSONObject object) {
        if (object != null) {
            this.id = object.optLong("Id");
            this.nickname = object.optString("Nickname");
            this.mac_address = object.optString("MacAddress");
            this.username = object.optString("Username");
            this.service_key = object.optLong("ServiceKey");
            this.service_name = object.optString("ServiceName");
        }
    }
}
