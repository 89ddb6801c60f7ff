/*
 * Turns one service JSON object into fields ready for display, and recurses into "ChildServices"
 * to build nested Service objects. The default constructor sets every field to an empty value, and
 * the JSON constructor calls it first, then copies the server values. An uncapped service with a
 * connection type gets a bar drawable and a colour picked from its AP and FUP numbers. A capped
 * one is flagged for usage display instead.
 */
package com.welsafen.zambia.customer.dao;

import android.graphics.Color;

import com.welsafen.zambia.customer.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service {
    public long id;
    public String serviceId;
    public String msisdn;
    public String connection_type;
    public String service_type;
    public Boolean capped;
    public int quota;
    public Double usage;
    public String status;
    public long service_key;
    public String login;
    public List<Service> child_services;
    public Double top_up;

    // These fields' values are generated programmatically
    public boolean show_health;
    public boolean show_usage;
    public int fup_color; // it is a color code
    public int ap_drawable; // it is a drawable resource
    public int fup_index;
    public int ap_index;
    public String icon;

    public Service() {
        serviceId = "";
        id = 0;
        msisdn = "";
        connection_type = "";
        service_type = "";
        capped = false;
        quota = 0;
        top_up = usage = 0.0;
        status = "";
        service_key = 0;
        login = "";
        child_services = new ArrayList<>();

        // Generated fields
        show_health = false;
        show_usage = false;
        fup_color = 0;
        ap_drawable = 0;
        fup_index = 0;
        ap_index = 0;
        icon = "";
        fup = 0;
        ap = 0;
    }

    // Meant to be used mainly for converting the contents of a JSON object to a local object.
    public Service(JSONObject o) {
        // Runs the default constructor first so child_services exists and any absent keys keep
        // their empty defaults.
        this();
        if (o != null) {
            serviceId = o.optString("ServiceId");
            msisdn = o.optString("MSISDN");
            connection_type = o.optString("ConnectionType");
            service_type = o.optString("ServiceType");
            fup = o.optInt("FUP");
            capped = o.optBoolean("Capped");
            quota = o.optInt("Quota");
            usage = o.optDouble("Usage");
            ap = o.optInt("AP");
            status = o.optString("Status");
            service_key = o.optInt("ServiceKey");
            login = o.optString("Login");
            JSONArray array = o.optJSONArray("ChildServices");

            if (array != null) {
                for (int i = 0, l = array.length(); i < l; i++) {
                    // Each child goes through this same constructor, so deeper children are built
                    // recursively. A null entry gives a default Service.
                    child_services.add(new Service(array.optJSONObject(i)));
                }
            }

            // Checked with has so a missing TopUp keeps 0.0 instead of taking the NaN that
            // optDouble would return.
            if (o.has("TopUp")) {
                top_up = o.optDouble("TopUp");
            }

            // Generate other fields

            show_health = !connection_type.isEmpty() && !capped;

            if (show_health) {
                // Divides by 50, clamps to 1..4, then subtracts 1 to get 0..3. For example, ap 120
                // gives 2 and so index 1, ap 250 gives 5, clamped to 4, so index 3, and ap 40
                // gives 0, raised to 1, so index 0.
                ap_index = Math.max(1, Math.min(4, ap / 50)) - 1; // an ap below 100 maps to index 0
                this.ap_drawable = bars[ap_index];
                // Uses the same mapping for fup, choosing an entry of the green-to-red colour
                // table.
                fup_index = Math.max(1, Math.min(4, fup / 50)) - 1; // a fup below 100 maps to index 0
                this.fup_color = colors[fup_index];
            }

            // A capped service shows usage rather than health, and an empty connection type shows
            // neither.
            show_usage = !connection_type.isEmpty() && capped;
            icon = "Service";

        }
    }

    // Gradient from green to red
    private int[] colors = new int[]{Color.parseColor("#6EBE44"), Color.parseColor("#F6EB16"), Color.parseColor("#F8981D"), Color.parseColor("#EF3D23"), Color.parseColor("#EF3D23")};

    // Drawable assets - bars
    private int[] bars = new int[]{R.drawable.row_bars4, R.drawable.row_bars3, R.drawable.row_bars2, R.drawable.row_bars1, R.drawable.row_bars1};

    /**
     * Holds the raw FUP and AP values read from JSON, used only to compute the indexes above.
     */
    private int fup;
    private int ap;

}
