package com.welsafen.zambia.customer.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.ServiceTopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a JSONArray of top ups, each row with a name and a price, plus an optional trailing "load
 * more" row.
 */
public class ServiceTopupsAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray json;
    private int _count = 0;
    private Boolean show_pending = false;
    private int availableWidth = 0;

    public ServiceTopupsAdapter(Activity activity, JSONArray jsonArray, int availableWidth) {
        this.activity = activity;
        this.availableWidth = availableWidth;
        json = jsonArray;
        // One slot more than the data, kept for the pending row; hidePending() takes it back.
        _count = json.length() + 1;
    }

    public void addMore(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            _count += jsonArray.length();
            // Joins the two arrays as text: "[a],[b]" becomes "[a,b]" once the "],[" boundary is
            // replaced. A parse failure keeps the old array while the count has still grown.
            String json_str = this.json.toString() + "," + jsonArray.toString();
            try {
                this.json = new JSONArray(json_str.replaceAll("\\],\\[", ","));
            } catch (JSONException e) {
                ;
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
        return json.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position past the data stands for the pending row, which has no object behind it.
        if (position == this.json.length()) return 0; //Pending view
        return getItem(position).optLong("id");
    }

    public void hidePending() {
        this.show_pending = false;
        // Call this only once per adapter; each call lowers the count by one.
        this._count--;
        notifyDataSetChanged();
    }

    public View getPendingView() {
        View rowView = activity.getLayoutInflater().inflate(R.layout.row_load_more, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder._type = "more";
        rowView.setTag(viewHolder);
        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // show_pending starts false and is only ever set false, so this branch never runs.
        if (this.show_pending && position == this._count - 1) {
            // Return a pending view
            rowView = getPendingView();
        } else {
            // Recycle existing view if passed as parameter
            // This will save memory and time on Android
            // This only works if the base layout for all classes are exactly the same
            ViewHolder viewHolder = null;
            if (rowView == null) {
                viewHolder = new ViewHolder();
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
                // A recycled pending view has a different layout, so it is dropped and a fresh row
                // is inflated.
                if (viewHolder == null || viewHolder._type.equalsIgnoreCase("more")) {
                    rowView = null;
                }
            }

            if (rowView == null) {
                rowView = activity.getLayoutInflater().inflate(R.layout.row_topup, null);

            }
            //Overwrite the views in the new or recycled layout; we have to do this as each row may have different content
            if (rowView.getTag() == null) {
                viewHolder.title = (TextView) rowView.findViewById(R.id.title);
                viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
                viewHolder._type = "row";
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // Overwrite content to display data

            final ServiceTopup topup = new ServiceTopup(getItem(position));
            viewHolder.title.setText(topup.name);
            viewHolder.subtitle.setText(topup.price_currency +topup.price_including_vat);
        }

        return rowView;
    }

    /**
     * _type tells pending views ("more") apart from data rows ("row") when views are recycled.
     */
    static class ViewHolder {
        String _type;
        TextView title;
        TextView subtitle;

    }

}
