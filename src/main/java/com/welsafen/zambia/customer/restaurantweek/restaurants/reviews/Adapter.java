/*
 * Feeds a ListView with review rows built from a JSONArray, plus one trailing "load more" row
 * while more pages may follow. The count starts at the array length plus one for that row. addMore
 * appends a page to the same array and grows the count, and hidePending drops the extra slot once
 * paging ends. getView picks, per position, between the placeholder layout and a review layout. It
 * reuses a recycled view only when its ViewHolder tag marks it as a review row, and maps the
 * numeric rating onto one of five star images.
 */
package com.welsafen.zambia.customer.restaurantweek.restaurants.reviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Review;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter extends BaseAdapter {

    /**
     * Backing array; the constructor keeps the caller's reference, and addMore puts new reviews
     * into this same object.
     */
    private JSONArray json;
    private Activity activity;
    /**
     * Row count reported to the ListView: reviews held plus one while the placeholder row is
     * shown, e.g. 50 reviews give 51.
     */
    private int _count = 0;
    /**
     * Whether the last position is drawn as the placeholder; only hidePending clears it.
     */
    private Boolean show_pending = true;
    private int availableWidth = 0;


    public Adapter(Activity a, JSONArray json, int screenWidth) {
        activity = a;
        availableWidth = screenWidth;
        this.json = json;
        _count = this.json.length()+1;
    }

    public void addMore(JSONArray more){
        // An empty page changes nothing and triggers no redraw.
        if(more.length() > 0){
            // The count grows by the page length and leaves the placeholder slot last: 51 plus a
            // page of 20 gives 71.
            _count = _count +more.length();
           // Appends each review of the page, e.g. [a,b] and [c] give [a,b,c].
            for (int i = 0; i < more.length(); i++) {
                this.json.put(more.opt(i));
            }
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return _count;
    }


    public JSONObject getItem(int position) {
        // Positions past the array, such as the placeholder slot, give null because optJSONObject
        // returns null when the index is out of range.
        return this.json.optJSONObject(position);
    }


    public long getItemId(int position) {
        // The last counted position gets id 0 without reading an item, so the placeholder slot
        // never dereferences a null item.
        if (position == (_count - 1)) {
            return 0;
        }
        // A review without an "id" key gives 0 from optLong.
        return getItem(position).optLong("id");
    }

    /**
     * Each call lowers the count by one. With 70 reviews the count goes from 71 to 70, and every
     * position then maps to a review.
     */
    public void hidePending() {
        show_pending = false;
        _count = _count - 1;
        notifyDataSetChanged();
    }

    public View getPendingView() {
        ViewHolder holder;
        View vi;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated fresh on each call without a parent; the "more" tag lets getView recognise this
        // view and refuse to reuse it for a review row.
        vi = inflater.inflate(R.layout.row_load_more, null);
        holder = new ViewHolder();
        holder._type = "more";
        vi.setTag(holder);
        return vi;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;

        // While pending is on, the last position is the "load more" placeholder row.
        if (show_pending && (position == (_count - 1))) {
            vi = getPendingView();
        } else {
            // The fresh holder is filled only when a new review view is inflated; otherwise it is
            // replaced by the recycled view's tag.
            holder = new ViewHolder();
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                // Recycled placeholder views lack the review widgets, so they are discarded and a
                // review layout is inflated instead.
                if (holder == null || holder._type.equalsIgnoreCase("more")) {
                    convertView = null;
                }
            }
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                vi = inflater.inflate(R.layout.row_review, null);
            }
            // A null tag means vi was just inflated, so its widgets are looked up once and cached
            // in the holder for later reuse.
            if (vi.getTag() == null) {
                holder.rating = vi.findViewById(R.id.rating);
                holder.name = vi.findViewById(R.id.name);
                holder.time = vi.findViewById(R.id.time);
                holder.comment = vi.findViewById(R.id.comment);
                holder._type = "media";
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // Review is built from the JSON object at this position, and the row's three texts
            // come straight from its fields.
            Review review = new Review(this.getItem(position));
            holder.name.setText(review.name);
            holder.time.setText(review.timeAgo);
            holder.comment.setText(review.comments);
            // The star image switches at half-points. 3.7 is not below 3.5 but is below 4.5, so it
            // shows star4. Anything under 1.5, including 0, shows star1, and 4.5 or more shows
            // star5.
            if(review.rating < 1.5){
                holder.rating.setImageDrawable(activity.getResources().getDrawable(R.drawable.star1));
            }else if(review.rating < 2.5){
                holder.rating.setImageDrawable(activity.getResources().getDrawable(R.drawable.star2));
            }else if(review.rating < 3.5){
                holder.rating.setImageDrawable(activity.getResources().getDrawable(R.drawable.star3));
            }else if(review.rating < 4.5){
                holder.rating.setImageDrawable(activity.getResources().getDrawable(R.drawable.star4));
            }else{
                holder.rating.setImageDrawable(activity.getResources().getDrawable(R.drawable.star5));
            }
        }
        return vi;
    }

    private void setImage(final ImageView view, String url, double ratio) {
        if (url.equalsIgnoreCase("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            int newHeight = (int) (availableWidth / ratio);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
            Picasso.get().load(url).resize(availableWidth, newHeight).centerCrop().placeholder(R.drawable.default_image).into(view);
        }
    }

    /**
     * Caches a row's widgets. _type is "more" for placeholder rows and "media" for review rows,
     * and getView checks it before reusing a recycled view.
     */
    static class ViewHolder {
        TextView name;
        TextView time;
        TextView comment;
        ImageView rating;
        String _type;
    }
}
