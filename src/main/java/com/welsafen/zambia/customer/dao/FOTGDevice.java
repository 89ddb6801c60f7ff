/*
 * Copies a JSON object into device fields. The keys mix lowercase "id" and "userid" with
 * capitalised names such as "MacAddress" and "LastSeen". A null object or a missing key leaves a
 * field at its default.
 */
package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

public class FOTGDevice {

    public long id = 0;
    public String nickname = "";
    public String username = "";
    public long userid = 0;
    public String mac_address = "";
    public long status = 0;
    public String status_description = "";
    public String last_seen = "";

    public FOTGDevice() {

    }

    public FOTGDevice(JSONObject object) {
        if (object != null) {
            id = object.optLong("id");
            userid = object.optLong("userid");
            nickname = object.optString("Nickname");
            mac_address = object.optString("MacAddress");
            username = object.optString("UserName");
            status = object.optLong("Status");
            status_description = object.optString("StatusDescription");
            last_seen = object.optString("LastSeen");
        }
    }
}
