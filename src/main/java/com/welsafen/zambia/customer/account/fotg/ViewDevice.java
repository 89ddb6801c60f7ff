/*
 * Shows one Wi-Fi device parsed from the JSON string in the "device" extra: its nickname as the
 * title and in its field, its MAC address, user name, status and a friendly last-seen date. If the
 * JSON cannot be parsed, the error is logged and the empty device from the default constructor is
 * shown.
 */
package com.welsafen.zambia.customer.account.fotg;

import android.os.Bundle;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.FOTGDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Wi-Fi device, passed by FOTGDevicesAdapter as FOTGDevice JSON in the "device" extra.
 */
public class ViewDevice extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Device", R.layout.activity_view_device);
        // A default device is built first so the fields below always have an object to read when
        // parsing fails.
        FOTGDevice device = new FOTGDevice();
        try {
            device = new FOTGDevice(new JSONObject(getIntent().getStringExtra("device")));
        } catch (JSONException e) {
            Log("Bad device: " + e.getMessage());
        }
        titlebar_title.setText(device.nickname);
        setValue(R.id.nickname, device.nickname);
        setValue(R.id.mac_address, device.mac_address);
        setValue(R.id.username, device.username);
        setValue(R.id.status, device.status_description);
        // last_seen is first parsed from its string into a date and then formatted as a friendly
        // date string.
        setValue(R.id.last_seen, Utils.formatDateAsFriendlyDateString(Utils.formatStringAsDate(device.last_seen)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    /**
     * Each id must name a TextView in activity_view_device, or the cast fails.
     */
    private void setValue(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }
}
