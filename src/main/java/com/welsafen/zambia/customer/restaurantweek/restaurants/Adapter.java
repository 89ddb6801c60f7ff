/*
 * Backs a list view with Restaurant rows. Each row shows a title, an address and a photo decoded
 * from a base64 string. Row views are recycled through a ViewHolder kept in the view's tag.
 * Tapping a row opens the Detail screen and passes that restaurant's fields as intent extras under
 * the KEY_ names.
 */
package com.welsafen.zambia.customer.restaurantweek.restaurants;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Restaurant;

import java.util.ArrayList;

public class Adapter extends BaseAdapter {

    // Declare Variables
    Context context;
    LayoutInflater inflater;
    private ArrayList<Restaurant> arraylist;
    String objectID;

    /**
     * These strings are the extra names written in the click handler below, so any screen that
     * reads the extras must use the same values.
     */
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


    private java.util.List<Restaurant> restaurantList = null;

    /**
     * The list reference itself is kept, and the count, items and row contents all come from it,
     * so changes the caller makes to this list show up on the next redraw.
     */
    public Adapter(Context context, java.util.List<Restaurant> restaurantList) {
        this.context = context;
        this.restaurantList = restaurantList;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Restaurant>();
        this.arraylist.addAll(restaurantList);

    }

    /**
     * Caches a row's child views so a recycled row does not repeat the findViewById lookups.
     */
    public class ViewHolder {
        TextView title;
        ImageView photo;

        TextView address;
    }

    @Override
    public int getCount() {
        return restaurantList.size();
    }

    @Override
    public Object getItem(int position) {
        return restaurantList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so an item's id changes if items are inserted or removed
        // before it.
        return position;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;


        // A null view means there is no recycled row, so a new one is inflated and tagged with its
        // holder; otherwise the holder is read back from the tag.
        if (view == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.row_restaurant, null);
            // Locate the TextViews in the row layout
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.address = (TextView) view.findViewById(R.id.address);


            // Locate the ImageView in the row layout
            holder.photo = (ImageView) view.findViewById(R.id.photo);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every field is set on each call, so a recycled row never keeps text or images from the
        // item it showed before.
        holder.title.setText(restaurantList.get(position).title);
        holder.address.setText(restaurantList.get(position).address);

        // the photo is stored as a base64 encoded image
        byte[] decodedString = Base64.decode(restaurantList.get(position).photo, Base64.DEFAULT);
        // Base64.decode throws IllegalArgumentException on bad input, while decodeByteArray
        // returns null for bytes it cannot decode, which clears the image view.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        holder.photo.setImageBitmap(decodedByte);

        // Listen for ListView rows to be clicked
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The values are read from restaurantList when the row is clicked, not when it was
                // bound.
                Intent intent = new Intent(context, Detail.class);
                intent.putExtra(KEY_ID, restaurantList.get(position).id);
                intent.putExtra(KEY_TITLE, restaurantList.get(position).title);
                intent.putExtra(KEY_DESCRIPTION, restaurantList.get(position).description);
                intent.putExtra(KEY_PHOTO, restaurantList.get(position).photo);
                intent.putExtra(KEY_LATITUDE, restaurantList.get(position).latitude);
                intent.putExtra(KEY_LONGITUDE, restaurantList.get(position).longitude);
                intent.putExtra(KEY_ADDRESS, restaurantList.get(position).address);
                intent.putExtra(KEY_TELEPHONE, restaurantList.get(position).telephone);
                intent.putExtra(KEY_EMAIL, restaurantList.get(position).email);
                intent.putExtra(KEY_LAST_UPDATED, restaurantList.get(position).lastUpated);
                intent.putExtra(KEY_MENU, restaurantList.get(position).menu);
                intent.putExtra(KEY_OPENING_HOURS, restaurantList.get(position).openingHours);
                intent.putExtra(KEY_AVERAGE_RATING, restaurantList.get(position).averageRating);
                intent.putExtra(KEY_REVIEW_COUNT, restaurantList.get(position).reviewCount);
                intent.putExtra(KEY_LIVE, restaurantList.get(position).live);


                // Start Detail Activity
                context.startActivity(intent);
            }
        });

        return view;
    }

}
