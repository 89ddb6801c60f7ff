/*
 * Turns a mixed list of Home rows into list item views, choosing a layout by each row's json_array
 * tag: "articles", "tweets" or "submit_ticket". Article rows show a photo, title and time, and
 * tweet rows show media scaled to availableWidth along with text, avatar and a type icon. The
 * ticket row holds a button that opens SubmitTicket. Tapping an article row passes the matching
 * articles_json object to Detail, and tapping a tweet row opens its source_url, so the order of
 * homeList has to match the two JSON arrays.
 */
package com.welsafen.zambia.customer.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Home;
import com.welsafen.zambia.customer.helpdesk.SubmitTicket;
import com.welsafen.zambia.customer.news.Detail;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private List<Home> homeList = null;
    /**
     * Filled with a copy of homeList's elements at construction, whereas homeList is the caller's
     * own list, so later changes to that list show in getCount and getView but not here.
     */
    private ArrayList<Home> arraylist;
    public String KEY_RESTAURANTS = "restaurants";
    public String KEY_ID = "id";
    public String KEY_TITLE = "title";
    public String KEY_PHOTO = "photo";
    public String KEY_DESCRIPTION = "description";
    public String KEY_LATITUDE = "latitude";
    public String KEY_LONGITUDE = "longitude";
    public String KEY_ADDRESS = "address";
    public String KEY_TELEPHONE = "telephone";
    public String KEY_EMAIL = "email";
    public String KEY_LAST_UPDATED = "lastUpated";
    public String KEY_MENU = "menu";
    public String KEY_OPENING_HOURS = "openingHours";
    public String KEY_AVERAGE_RATING = "averageRating";
    public String KEY_REVIEW_COUNT = "reviewCount";
    public String KEY_LIVE = "live";


    String objectID;
    private Activity activity;
    private JSONArray articles_json;
    private JSONArray tweets_json;

    /**
     * Used as the pixel width when Picasso resizes tweet media, and as the base from which that
     * media's height is derived.
     */
    private int availableWidth = 0;

    /**
     * homeList sets the row count and layouts, while the two JSON arrays supply the payloads that
     * row taps send on.
     */
    public Adapter(Context context, List<Home> homeList, Activity activity, int availableWidth, JSONArray articles_json, JSONArray tweets_json) {
        this.activity = activity;
        this.context = context;
        this.homeList = homeList;
        this.articles_json = articles_json;
        this.tweets_json = tweets_json;
        this.availableWidth = availableWidth;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Home>();
        this.arraylist.addAll(homeList);
    }


    /**
     * Only the fields matching the inflated layout are set, and the others stay null, so each bind
     * branch must read only the fields of its own layout.
     */
    public class ViewHolder {
        TextView title, description, subtitle, user_name, time_ago, synopsis;
        ImageView photo, avatar, row_type;
        String _type;
        Button submit_ticket;
    }

    @Override
    public int getCount() {
        return homeList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    /**
     * optJSONObject returns null when the index is out of range or the entry is not an object.
     */
    public JSONObject getNewsJSONItem(int position) {
        return articles_json.optJSONObject(position);
    }
    public JSONObject getTweetJSONItem(int position) {
        return tweets_json.optJSONObject(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new holder and a freshly inflated layout are made on every call, so the recycled view
        // passed in is replaced rather than reused, and if the tag matches none of the three
        // cases, view stays as passed in.
        final Adapter.ViewHolder holder = new Adapter.ViewHolder();

        if (homeList.get(position).json_array.equals("articles")) {
            view = inflater.inflate(R.layout.row_home_news, null);
            holder.photo = (ImageView) view.findViewById(R.id.photo);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
            holder.synopsis = (TextView) view.findViewById(R.id.synopsis);
            holder._type = "media";
            view.setTag(holder);
        } else if (homeList.get(position).json_array.equals("tweets")) {
            view = inflater.inflate(R.layout.row_feed, null);
            holder.photo = (ImageView) view.findViewById(R.id.media);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.description = (TextView) view.findViewById(R.id.description);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.user_name = (TextView) view.findViewById(R.id.user_name);
            holder.row_type = (ImageView) view.findViewById(R.id.row_type);
            holder.time_ago = (TextView) view.findViewById(R.id.time_ago);

            holder._type = "media";

            view.setTag(holder);
        } else if (homeList.get(position).json_array.equals("submit_ticket")) {
            view = inflater.inflate(R.layout.row_submit_ticket, null);
            holder.submit_ticket = (Button) view.findViewById(R.id.submit_ticket);
            view.setTag(holder);
        }

        // The second chain repeats the same tag tests, so it fills exactly the views found by the
        // matching branch above.
        if (homeList.get(position).json_array.equals("articles")) {

            // Set the results into the views
            Picasso.get()
                    .load(homeList.get(position).photo_path)
                    .placeholder(R.drawable.default_image)
                    .into(holder.photo);
            holder.title.setText(homeList.get(position).title);
            holder.subtitle.setText(homeList.get(position).time_ago);

        } else if (homeList.get(position).json_array.equals("tweets")) {

            final Context c = view.getContext();
            // The ratio is taken as width over height: with availableWidth 1080 and ratio 1.5, the
            // image gets height 720.
            setImage(holder.photo, homeList.get(position).media, R.drawable.default_image, homeList.get(position).ratio);
            // With a YouTube id, the image's own listener takes the tap and opens the watch page
            // instead of the row's source link.
            if (!homeList.get(position).youtube_id.isEmpty()) {
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + homeList.get(position).youtube_id));
                        c.startActivity(intent);
                    }
                });
            }

            setText(holder.title, homeList.get(position).title);
            setText(holder.description, homeList.get(position).description);

            Picasso.get()
                    .load(homeList.get(position).avatar)
                    .placeholder(R.drawable.default_image)
                    .into(holder.avatar);

            setText(holder.user_name, homeList.get(position).name);
            setText(holder.time_ago, homeList.get(position).time_ago);
            // The type text picks a drawable by name, for example "Video" becomes "type_video".
            setImageResource(holder.row_type, homeList.get(position).type);
        } else if (homeList.get(position).json_array.equals("submit_ticket")) {
            holder.submit_ticket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SubmitTicket.class);
                    context.startActivity(intent);
                }
            });
        }


        // Every row gets this listener, but the ticket row matches neither branch, so only its
        // button reacts.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // An article row opens the article; a tweet row opens its source link.
                if (homeList.get(position).json_array.equals("articles")) {
                    JSONObject article_item = getNewsJSONItem(position);
                    // Send data to Detail Activity
                    Intent intent = new Intent(context, Detail.class);
                    intent.putExtra("data", article_item.toString());
                    context.startActivity(intent);
                } else if (homeList.get(position).json_array.equals("tweets")) {
                    // Tweets are indexed after the articles and one more row: with 3 articles, the
                    // tweet at position 4 reads tweets_json index 4 - 3 - 1 = 0.
                    JSONObject tweets_json_obj = getTweetJSONItem(position - articles_json.length()-1);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(tweets_json_obj.optString("source_url")));
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }
    /**
     * Same as the four-argument form, with default_image fixed as the placeholder.
     */
    private void setImage(ImageView img, String image, double ratio) {
        if (image.equalsIgnoreCase("")) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);

            // Resolve aspect ratio for different devices
            int width = availableWidth;
            int height = (int) (width / ratio);

            // Setting the height before loading makes the view reserve space that matches the
            // resized bitmap, so the row does not jump when the image arrives.
            img.getLayoutParams().height = height;
            img.requestLayout();

            Picasso.get()
                    .load(image)
                    .resize(width, height)
                    .centerCrop()
                    .placeholder(R.drawable.default_image)
                    .into(img);
        }
    }
    /**
     * An empty URL hides the view entirely, and a null one throws on equalsIgnoreCase.
     */
    private void setImage(ImageView img, String image, int placeholder, double ratio) {
        if (image.equalsIgnoreCase("")) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);

            // Resolve aspect ratio for different devices
            int width = availableWidth;
            // Double division then int truncation: a ratio of 0 gives Infinity, which the cast
            // turns into Integer.MAX_VALUE.
            int height = (int) (width / ratio);

            img.getLayoutParams().height = height;
            img.requestLayout();

            Picasso.get()
                    .load(image)
                    .resize(width, height)
                    .centerCrop()
                    .placeholder(placeholder)
                    .into(img);
        }
    }
    private void setImageResource(ImageView img, String image) {
        // toLowerCase uses the default locale, and getIdentifier returns 0 when no drawable has
        // that name.
        String type_image = "type_" + image.toLowerCase();
        img.setImageResource(activity.getApplicationContext().getResources().getIdentifier(type_image, "drawable", activity.getApplicationContext().getPackageName()));
    }
    /**
     * Empty text hides the view instead of leaving a blank gap, and any other text makes it
     * visible again, while null text throws.
     */
    private void setText(TextView t, String s) {
        if (s.equalsIgnoreCase("")) {
            t.setVisibility(View.GONE);
        } else {
            t.setVisibility(View.VISIBLE);
            t.setText(s);
        }
    }

}
