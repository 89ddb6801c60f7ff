/*
 * Restaurant Week landing screen. onCreate wires three tiles to the restaurant list, the social
 * media list (which is passed campaign_id) and the map, hides the tiles, and requests the
 * RestaurantWeek campaign. On success the screen shows the introduction and the base64 photo and
 * stores campaign_id. If Realm already holds restaurants, the tiles are revealed at once.
 * Otherwise the restaurant updates are downloaded, live records newer than the saved
 * "restaurant_last_updated" preference are inserted or updated in Realm, the newest date seen is
 * saved, and only then are the tiles revealed.
 */
package com.welsafen.zambia.customer.restaurantweek;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.database.Restaurants;
import com.welsafen.zambia.customer.restaurantweek.restaurants.RestaurantMap;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class List extends BaseActivity {

    private ListView listView;
    TextView intro_text;
    LinearLayout views_layout;
    RelativeLayout restaurants_layout;
    RelativeLayout social_media_layout;
    RelativeLayout map_layout;

    ImageView photo_imageView;
    /**
     * Stays 0 until the campaign response arrives, and also when that response lacks the key
     * (optInt's default). Because the social media tile reads it at tap time, it gets whatever
     * value is current then.
     */
    int campaign_id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Restaurant Week", R.layout.activity_main_list);
        titlebar_title.setText("Restaurant Week");

        photo_imageView = (ImageView) findViewById(R.id.photo);
        intro_text = (TextView)findViewById(R.id.introduction);
        views_layout = (LinearLayout) findViewById(R.id.views);

        //restaurants layout
        restaurants_layout = (RelativeLayout) findViewById(R.id.restaurants_layout);
        restaurants_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(List.this, com.welsafen.zambia.customer.restaurantweek.restaurants.List.class);
                startActivity(intent);
            }
        });
        social_media_layout = (RelativeLayout) findViewById(R.id.social_media_layout);
        social_media_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(List.this, com.welsafen.zambia.customer.restaurantweek.restaurants.socialmedia.List.class);
                intent.putExtra(KEY_CAMPAIGN_ID, campaign_id);
                startActivity(intent);
            }
        });

        map_layout = (RelativeLayout) findViewById(R.id.map_layout);
        map_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(List.this, RestaurantMap.class);
                startActivity(intent);
            }
        });

        // The tiles stay hidden until data is ready, and they are shown only on the two success
        // paths; after any error they remain hidden.
        views_layout.setVisibility(View.GONE);
        getRestaurantWeek();
    }

    private void getRestaurantWeek() {

        //Display Loading Dialog
        showLoader("Working", "Fetching Restaurant Week...");

        HashMap<String, String> params = new HashMap<String, String>();

        API("RestaurantWeek", params, fetchRestaurantWeekResponse);
    }

    AsyncResponse fetchRestaurantWeekResponse = new AsyncResponse() {
        @Override
        public void taskProgress(int percentage) {

        }

        @Override
        public void taskSuccess(JSONObject response) {
            hideLoader();

            // A missing photo gives "", which decodes to an empty byte array; decodeByteArray then
            // returns null and the image view is cleared.
            String encodedImageData = response.optString(KEY_PHOTO);
            byte[] decodedString1 = Base64.decode(encodedImageData, Base64.DEFAULT);
            Bitmap photo = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);

            intro_text.setText(response.optString(KEY_INTRODUCTION));
            photo_imageView.setImageBitmap(photo);

            campaign_id = response.optInt(KEY_CAMPAIGN_ID);

            // Restaurants are downloaded only when the local table is empty, so once any rows
            // exist, this screen does not refresh them.
            long CountRestaurants = MyApplication.realm.where(Restaurants.class).findAll().size();

            if (CountRestaurants == 0) {
                fetchRestaurants();
            } else {
                views_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void taskError(String error) {
            showError("There was an error", error);
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, and every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchRestaurants() {
        //Display Loading Dialog
        showLoader("Working", "Fetching Restaurants...");

        HashMap<String, String> params = new HashMap<String, String>();
        // The date sent is a fixed value, not the saved preference, so every download asks from
        // the same starting point whatever was stored before.
        params.put("date", "1999-01-01T12:59:59");

        API("GetRestaurantUpdates", params, fetchRestaurantResponse);
    }

    AsyncResponse fetchRestaurantResponse = new AsyncResponse() {
        @Override
        public void taskProgress(int percentage) {}

        @Override
        public void taskSuccess(JSONObject response) {
            Log.d("Restaurants", response.toString());

            // savedDate is the cutoff for which records to apply; latestDate tracks the newest date
            // seen and becomes the new saved value.
            Date savedDate = Utils.formatStringAsDate(sharedPreferences.getString("restaurant_last_updated", "1999-01-01T00:00:00"));
            // Both dates start from the same saved value. savedDate stays fixed for the whole
            // loop, so record order does not affect which records are applied, and latestDate only
            // moves forward. The filter applies even on this first load, so when the preference
            // already holds a time, records stamped at or before it are not stored although the
            // table is empty.
            Date latestDate = Utils.formatStringAsDate(sharedPreferences.getString("restaurant_last_updated", "1999-01-01T00:00:00"));
            try {

                //try to update restaurants
                JSONArray restaurantArray = response.optJSONArray(KEY_RESTAURANTS);
                // A missing restaurants array throws here and the catch shows an error in place of
                // the loader.
                for (int i = 0; i < restaurantArray.length(); ++i) {
                    JSONObject rec = restaurantArray.optJSONObject(i);

                    //check if this if not up to date
                    if (savedDate.before(Utils.formatStringAsDate(rec.optString(KEY_LAST_UPDATED)))) {
                        // A record that is not live is neither stored nor counted toward
                        // latestDate, because this continue skips the date update below.
                        if (!rec.optBoolean(KEY_LIVE)) {
                            //ignore
                            continue;
                        }

                        final int id = rec.optInt(KEY_ID);
                        final String title = rec.optString(KEY_TITLE);
                        final String description = rec.optString(KEY_DESCRIPTION);
                        final String photo = rec.optString(KEY_PHOTO);
                        // optDouble yields NaN for a missing or non-numeric value and optInt
                        // yields 0, so those values are what get stored.
                        final Double latitude = rec.optDouble(KEY_LATITUDE);
                        final Double longitude = rec.optDouble(KEY_LONGITUDE);
                        final String address = rec.optString(KEY_ADDRESS);
                        final String telephone = rec.optString(KEY_TELEPHONE);
                        final String email = rec.optString(KEY_EMAIL);
                        final String last_updated = rec.optString(KEY_LAST_UPDATED);
                        final String menu = rec.optString(KEY_MENU);
                        final String opening_hours = rec.optString(KEY_OPENING_HOURS);
                        final Double average_rating = rec.optDouble(KEY_AVERAGE_RATING);
                        final int review_count = rec.optInt(KEY_REVIEW_COUNT);
                        final Boolean live = rec.optBoolean(KEY_LIVE);

                        //try update if exists in database else create new
                        RealmQuery query = MyApplication.realm.where(Restaurants.class).equalTo(KEY_ID, id);
                        // This only checks whether the row exists, so an id that appears twice in
                        // one response is created the first time and updated the second.
                        long count = query.findAll().size();
                        if (count == 0) {
                            //Create new record
                            MyApplication.realm.beginTransaction();
                            Restaurants restaurants = MyApplication.realm.createObject(Restaurants.class);
                            restaurants.setId(id);
                            restaurants.setTitle(title);
                            restaurants.setDescription(description);
                            restaurants.setPhoto(photo);
                            restaurants.setLatitude(latitude);
                            restaurants.setLongitude(longitude);
                            restaurants.setAddress(address);
                            restaurants.setTelephone(telephone);
                            restaurants.setEmail(email);
                            restaurants.setLastUpated(last_updated);
                            restaurants.setMenu(menu);
                            restaurants.setOpeningHours(opening_hours);
                            restaurants.setAverageRating(average_rating);
                            restaurants.setReviewCount(review_count);
                            restaurants.setLive(live);
                            MyApplication.realm.commitTransaction();
                        } else {
                            //Already exists... just update
                            MyApplication.realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm bgRealm) {
                                    Restaurants restaurants = bgRealm.where(Restaurants.class).equalTo(KEY_ID, id).findFirst();
                                    restaurants.setId(id);
                                    restaurants.setTitle(title);
                                    restaurants.setDescription(description);
                                    restaurants.setPhoto(photo);
                                    restaurants.setLatitude(latitude);
                                    restaurants.setLongitude(longitude);
                                    restaurants.setAddress(address);
                                    restaurants.setTelephone(telephone);
                                    restaurants.setEmail(email);
                                    restaurants.setLastUpated(last_updated);
                                    restaurants.setMenu(menu);
                                    restaurants.setOpeningHours(opening_hours);
                                    restaurants.setAverageRating(average_rating);
                                    restaurants.setReviewCount(review_count);
                                    restaurants.setLive(live);
                                }
                            }, new Realm.Transaction.Callback() {
                                @Override
                                public void onSuccess() {}
                            });
                        }

                        // The record's date is parsed again here to raise latestDate to the newest
                        // applied record; for example, records one and two hours past the saved
                        // time leave latestDate at the later one.
                        Date dateUpdate = Utils.formatStringAsDate(rec.optString(KEY_LAST_UPDATED));

                        //save as latest
                        if (dateUpdate.after(latestDate)) {
                            latestDate = dateUpdate;
                        }
                    }
                }

                //save the latest update date
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The new date is saved only after the whole loop succeeds. After an exception
                // nothing is saved, although the Realm writes already made remain.
                editor.putString("restaurant_last_updated", Utils.formatDateAsString(latestDate));
                editor.apply();

                hideLoader();
                views_layout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                hideLoader();
                // Any failure, such as a missing restaurants array or a date that cannot be
                // parsed, ends here; the tiles stay hidden and the saved date is left unchanged.
                showError("Whoops!", "Could not load the restaurants");
            }
        }

        @Override
        public void taskError(String error) {
            showError("There was an error", error);
        }

    };
}
