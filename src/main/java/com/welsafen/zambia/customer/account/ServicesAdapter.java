package com.welsafen.zambia.customer.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows services with an icon, an id and an msisdn, plus a pending row shown until hidePending.
 */
public class ServicesAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray json;
    private int _count = 0;
    private Boolean show_pending = true;
    private int availableWidth = 0;

    public ServicesAdapter(Activity activity, JSONArray jsonArray, int availableWidth) {
        this.activity = activity;
        this.availableWidth = availableWidth;
        json = jsonArray;
        // One slot more than the data, for the pending row that hidePending() removes.
        _count = json.length() + 1;
    }

    public void addMore(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            _count += jsonArray.length();
            String json_str = this.json.toString() + "," + jsonArray.toString();
            try {
                // Merges the arrays by text replacement, for example "[x],[y]" becomes "[x,y]". If
                // the parse fails, the count is taken back.
                this.json = new JSONArray(json_str.replaceAll("\\],\\[", ","));
            } catch (JSONException e) {
                _count -= jsonArray.length();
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
        // While shown, the pending row is the last position, which has no item.
        if (this.show_pending && position == this._count - 1) return 0; //Pending view
        return getItem(position).optLong("id");
    }

    public void hidePending() {
        this.show_pending = false;
        // Must run exactly once after the adapter is built, or the count is off by one.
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
                // A pending view, or a view with no tag, has the wrong layout for a service row
                // and must not be reused.
                if (viewHolder == null || viewHolder._type.equalsIgnoreCase("more")) {
                    rowView = null;
                }
            }

            if (rowView == null) {
                rowView = activity.getLayoutInflater().inflate(R.layout.row_service, null);

            }
            //Overwrite the views in the new or recycled layout; we have to do this as each row may have different content
            if (rowView.getTag() == null) {
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
                viewHolder.title = (TextView) rowView.findViewById(R.id.title);
                viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
                viewHolder.status = (TextView) rowView.findViewById(R.id.status);
                viewHolder.graph = (ImageView) rowView.findViewById(R.id.graph);
                viewHolder.child_services = (LinearLayout) rowView.findViewById(R.id.child_services);
                viewHolder._type = "row";
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // Overwrite content to display data

            final Service service = new Service(getItem(position));
            setImageResource(viewHolder.icon, service.icon);
            viewHolder.title.setText(service.serviceId);
            viewHolder.subtitle.setText(service.msisdn);
        }

        return rowView;
    }

    /**
     * Several fields (usage, quota, topup_*) are never assigned in this adapter.
     */
    static class ViewHolder {
        String _type;
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView status;
        ImageView graph;
        ProgressBar usage;
        TextView quota;
        LinearLayout quota_usage;
        TextView topup_quota;
        LinearLayout topup_usage;
        LinearLayout child_services;

    }

    /**
     * Maps the icon name to a drawable named "row_<icon>", so "LTE" gives row_lte. An unknown name
     * gives id 0, and a null icon throws.
     */
    private void setImageResource(ImageView view, String icon) {
        String imageName = "row_" + icon.toLowerCase();
        int image = activity.getApplicationContext().getResources().getIdentifier(imageName, "drawable", activity.getApplicationContext().getPackageName());
        view.setImageResource(image);
    }

}
