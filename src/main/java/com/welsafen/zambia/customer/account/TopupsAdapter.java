/*
 * Feeds a ListView from a JSONArray of top up records, drawing one row_topup row per record with
 * its description and its currency joined to its price. The count starts one above the array
 * length to leave a slot for a pending row. Because show_pending starts false, that row is never
 * drawn here, and the owner removes the slot by calling hidePending once after building the
 * adapter. addMore can append a further page by joining the two arrays' JSON text.
 */
package com.welsafen.zambia.customer.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Topup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupsAdapter extends BaseAdapter {
    /**
     * Row count reported to the ListView; it is tracked apart from json.length() so the pending
     * slot can be added and then removed.
     */
    private int _count = 0;
    private JSONArray json;
    private Activity activity;
    private Boolean show_pending = false;
    private int availableWidth = 0;

    public TopupsAdapter(Activity activity, JSONArray json, int availableWidth) {
        this.activity = activity;
        this.availableWidth = availableWidth;
        this.json = json;
        _count = this.json.length() + 1;
    }

    public void addMore(JSONArray data) {
        if (data.length() > 0) {
            _count = _count + data.length();
            // Joins the texts as "[a],[b]", and the next line turns the seam into a comma:
            // [{"id":1}] and [{"id":2}] become [{"id":1},{"id":2}].
            String combined = json.toString() + "," + data.toString();
            combined = combined.replaceAll("\\],\\[", ",");
            try {
                json = new JSONArray(combined);
            } catch (JSONException e) {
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
        // an object, instead of throwing.
        return json.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The slot past the data is treated as the pending row, with id 0.
        if (position == json.length()) {
            return 0;
        }
        JSONObject item = getItem(position);
        // optLong gives 0 when the record has no usable "id".
        return item.optLong("id");
    }

    public void hidePending() {
        show_pending = false;
        // Decrements every time it is called, so it belongs once per adapter; each further call
        // shortens the list by one more row.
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (show_pending && position == _count - 1) {
            return getPendingView();
        }
        ViewHolder holder = new ViewHolder();
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // Drops a recycled pending row, or a view with no holder, so that a fresh row_topup is
            // inflated instead.
            if (holder == null || (holder != null && holder._type.equalsIgnoreCase("more"))) {
                convertView = null;
            }
        }
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_topup, null);
        }
        // Only a freshly inflated row has no tag; its TextViews are looked up once and cached in
        // the holder, and a reused row takes its cached holder instead.
        if (convertView.getTag() == null) {
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder._type = "row";
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Topup c = new Topup(getItem(position));
        holder.title.setText(c.product_description);
        // Currency and price are joined with no separator between them.
        holder.subtitle.setText(c.currency + c.price);
        return convertView;
    }

    static class ViewHolder {
        TextView title, subtitle;
        String _type;
    }

}
