/*
 * Shows the social media feed as list rows built from a JSONArray of media entries, with one extra
 * "load more" slot at the end while more pages may come. The slot count starts at the entry count
 * plus one; addMore appends a page and grows the count in step, and hidePending drops the extra
 * slot for good. getView wraps each entry in a Media object, fills the text views, and loads
 * photos and avatars with Picasso, hiding any view whose value is an empty string. The photo is
 * sized from the width given to the constructor and the entry's ratio.
 */
package com.welsafen.zambia.customer.socialmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Media;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter extends BaseAdapter {
    private Activity activity;
    private JSONArray json;
    /**
     * Entries plus the pending slot, so 50 entries give 51 until hidePending runs.
     */
    private int _count = 0;
    private Boolean show_pending = true;
    /**
     * Pixel width that feed photos are resized to; their height follows from each entry's ratio.
     */
    private int availableWidth = 0;

    static class ViewHolder {
        ImageView photo;
        ImageView avatar;
        ImageView row_type;
        TextView title;
        TextView description;
        TextView user_name;
        TextView time_ago;
        /**
         * Marks a row as "more" or as a feed row, so a recycled view of the wrong kind can be
         * thrown away.
         */
        String _type;
    }

    public Adapter(Activity activity, JSONArray json, int availableWidth) {
        this.activity = activity;
        this.availableWidth = availableWidth;
        this.json = json;
        // The +1 reserves the trailing pending slot that getView turns into the "load more" row.
        _count = this.json.length() + 1;
    }

    /**
     * Appends a page's entries one by one, so [a,b] and [c] become [a,b,c]; an empty page changes
     * nothing.
     */
    public void addMore(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            _count += jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                this.json.put(jsonArray.opt(i));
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
        // The trailing slot has no JSON object behind it, so it gets id 0 instead of reading one.
        if (position == _count - 1) {
            return 0;
        }
        return getItem(position).optLong("id");
    }

    public void hidePending() {
        show_pending = false;
        // Each call removes one slot, so it must run only while the pending slot is still counted.
        _count -= 1;
        notifyDataSetChanged();
    }

    public View getPendingView() {
        View view = null;
        // The pending row is inflated anew on every call and never taken from a recycled view.
        view = this.activity.getLayoutInflater().inflate(R.layout.row_load_more, null);
        Adapter.ViewHolder holder = new Adapter.ViewHolder();
        holder._type = "more";
        view.setTag(holder);
        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // While pending is on, the last slot is the "load more" row.
        if (show_pending && position == _count - 1) {
            return getPendingView();
        }
        final Media media = new Media(getItem(position));
        Adapter.ViewHolder holder = new Adapter.ViewHolder();
        if (view != null) {
            holder = (Adapter.ViewHolder) view.getTag();
            // A recycled view is kept only when its tag's type matches the entry's type, ignoring
            // case; otherwise a fresh row is inflated.
            if (holder == null || !holder._type.equalsIgnoreCase(media.type)) {
                view = null;
            }
        }
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.row_feed, null);
        }
        // Only a freshly inflated view lacks a tag, so child lookups happen once per view and
        // later calls reuse the holder.
        if (view.getTag() == null) {
            holder.photo = view.findViewById(R.id.media);
            holder.title = view.findViewById(R.id.title);
            holder.description = view.findViewById(R.id.description);
            holder.avatar = view.findViewById(R.id.avatar);
            holder.user_name = view.findViewById(R.id.user_name);
            holder.time_ago = view.findViewById(R.id.time_ago);
            holder.row_type = view.findViewById(R.id.row_type);
            holder._type = "media";
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Context context = view.getContext();
        setImage(holder.photo, media.photo, R.drawable.default_image, media.ratio);

        // With a YouTube id, tapping the photo opens that video's watch page in whatever app
        // handles ACTION_VIEW.
        if (!media.youtube.isEmpty()) {
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.youtube.com/watch?v=" + media.youtube));
                    context.startActivity(intent);
                }
            });
        }

        setText(holder.title, media.title);
        setText(holder.description, media.description);
        // Lets links inside the HTML description be tapped.
        holder.description.setMovementMethod(LinkMovementMethod.getInstance());
        setImage(holder.avatar, media.avatar, R.drawable.default_avatar);

        setText(holder.user_name, media.user_name);
        setText(holder.time_ago, media.time_ago);

        // Picks the icon drawable by the entry's type name.
        setImageResource(holder.row_type, media.type);

        return view;
    }

    private void setText(TextView obj, String str) {
        // An empty string hides the view with GONE, so it takes no space; any other text is parsed
        // as HTML.
        if (str.equalsIgnoreCase("")) {
            obj.setVisibility(View.GONE);
        } else {
            obj.setVisibility(View.VISIBLE);
            obj.setText(Html.fromHtml(str));
        }
    }

    private void setImage(ImageView obj, String path, int default_image) {
        if (path.equalsIgnoreCase("")) {
            obj.setVisibility(View.GONE);
        } else {
            obj.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(path)
                    .placeholder(default_image)
                    .into(obj);
        }
    }

    private void setImage(ImageView obj, String path, int default_image, double ratio) {
        if (path.equalsIgnoreCase("")) {
            obj.setVisibility(View.GONE);
        } else {
            obj.setVisibility(View.VISIBLE);

            int maxWidth = this.availableWidth;
            // Height comes from width over ratio: 1080 pixels at ratio 1.5 gives 720.
            int maxHeight = (int)((double) maxWidth / ratio);
            // Setting the height before loading keeps the row at its final size while the
            // placeholder shows.
            obj.getLayoutParams().height = maxHeight;
            obj.requestLayout();

            // Resizing to the exact box and center-cropping fills it without stretching, cutting
            // off whatever sticks out.
            Picasso.get()
                    .load(path)
                    .resize(maxWidth, maxHeight)
                    .centerCrop()
                    .placeholder(default_image)
                    .into(obj);
        }
    }

    private void setImageResource(ImageView obj, String str) {
        // A type of "Twitter" becomes the drawable name "type_twitter".
        str = "type_" + str.toLowerCase();
        obj.setImageResource(activity.getApplicationContext().getResources().getIdentifier(str, "drawable", activity.getApplicationContext().getPackageName()));
    }
}
