/*
 * Feeds a ListView from a JSONArray of device records. Each record is drawn as a row_fotg_device
 * row with its nickname, last seen time and status, and tapping the row opens ViewDevice with the
 * record's JSON. show_pending starts true, so the position just past the data draws a
 * row_load_more pending row until hidePending is called. While that row shows, the count stays one
 * above json.length(); addMore grows the count and the array together when another page arrives,
 * and hidePending removes the extra slot.
 */
package com.welsafen.zambia.customer.account.fotg;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.FOTGDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FOTGDevicesAdapter extends BaseAdapter {
    /**
     * Equals json.length() + 1 while the pending row is shown, and json.length() after
     * hidePending.
     */
    private int _count = 0;
    private JSONArray json;
    private Activity activity;
    private Boolean show_pending = true;
    private int availableWidth = 0;

    public FOTGDevicesAdapter(Activity activity, JSONArray json, int availableWidth) {
        this.activity = activity;
        this.availableWidth = availableWidth;
        this.json = json;
        _count = this.json.length() + 1;
    }

    /**
     * Concatenates the two JSON texts and merges "],[" into ",". If the parse fails, neither the
     * count nor the array grows.
     */
    public void addMore(JSONArray data) {
        if (data.length() > 0) {
            _count = _count + data.length();
            String combined = json.toString() + "," + data.toString();
            combined = combined.replaceAll("\\],\\[", ",");
            try {
                json = new JSONArray(combined);
            } catch (JSONException e) {
                _count = _count - data.length();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return _count;
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null for a position outside the array or for an entry that is not
        // an object.
        return json.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // While shown, the pending row is the final position and gets id 0.
        if (show_pending && position == _count - 1) {
            return 0;
        }
        JSONObject item = getItem(position);
        // optLong gives 0 when the record has no usable "id".
        return item.optLong("id");
    }

    public void hidePending() {
        show_pending = false;
        // Decrements every time it is called, so it belongs once per adapter, after the last page
        // has been added.
        this._count = this._count - 1;
        notifyDataSetChanged();
    }

    public View getPendingView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.row_load_more, null);
        ViewHolder holder = new ViewHolder();
        holder._type = "more";
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // With 5 devices and the pending row shown, the count is 6 and position 5 draws the
        // pending row.
        if (show_pending && position == _count - 1) {
            return getPendingView();
        }
        ViewHolder holder = new ViewHolder();
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // Drops a recycled pending row, or a view with no holder, so that a fresh
            // row_fotg_device is inflated instead.
            if (holder == null || (holder != null && holder._type.equalsIgnoreCase("more"))) {
                convertView = null;
            }
        }
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_fotg_device, null);
        }
        // Only a freshly inflated row has no tag; its three TextViews are looked up once and
        // cached, and a reused row takes its cached holder instead.
        if (convertView.getTag() == null) {
            holder.device = (TextView) convertView.findViewById(R.id.device);
            holder.last_seen = (TextView) convertView.findViewById(R.id.last_seen);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder._type = "row";
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FOTGDevice d = new FOTGDevice(getItem(position));
        holder.device.setText(d.nickname);
        // String.replace is literal here, not a regex: a value such as "3:05 p.m." loses its dots
        // to give "3:05 pm" and then becomes "3:05pm".
        holder.last_seen.setText("Last seen: " + convertDate(d.last_seen).replace(".","").replace(" pm", "pm").replace(" am", "am"));
        holder.status.setText(d.status_description);
        // The listener is set again on every bind and captures this call's position, so a recycled
        // row opens the record it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject item = getItem(position);

                Intent intent = new Intent(activity, ViewDevice.class);
                // The whole record travels to ViewDevice as a JSON string under "device".
                intent.putExtra("device", item.toString());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView device, last_seen, status;
        String _type;
    }

    public String convertDate(String input_date) {
        // Parses the stored text into a date with Utils, then formats that date as a friendly
        // string.
        return Utils.formatDateAsFriendlyDateString(Utils.formatStringAsDate(input_date));
    }

}
