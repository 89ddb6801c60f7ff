package com.welsafen.zambia.customer.restaurantweek.restaurants;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welsafen.zambia.customer.BaseActionBarActivity;
import com.welsafen.zambia.customer.R;

/**
 * Shows one restaurant from the extras put by Adapter, with call, menu, reviews and review-posting
 * actions.
 */
public class Detail extends BaseActionBarActivity {

    Intent intent;

    RelativeLayout read_reviews_layout;
    RelativeLayout view_menu_layout;

    TextView title_textview;
    TextView no_reviews_textview;
    Button call_button;
    ImageView rating_imageview;
    TextView description_textview;
    TextView opening_hours_textview;
    ImageView photo_imageview;

    private GoogleMap map;
    Double longitude;
    Double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);


        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up the user interface
        initViews();
    }

    /**
     * Everything is read from the launching intent; nothing is fetched again, so this screen shows
     * the list's copy of the data.
     */
    public void initViews(){
        /*
        this function inits the views/controls and defines click events.
         */

        // parse the intent that launched us and prep the view
        intent = getIntent();

        title_textview = (TextView) findViewById(R.id.title);
        no_reviews_textview = (TextView) findViewById(R.id.no_reviews);
        description_textview = (TextView) findViewById(R.id.description);
        opening_hours_textview = (TextView) findViewById(R.id.opening_hours);
        rating_imageview = (ImageView) findViewById(R.id.rating);
        photo_imageview = (ImageView) findViewById(R.id.photo);
        call_button = (Button) findViewById(R.id.call_button);
        // Assumes the telephone extra is present; getStringExtra returns null when it is missing
        // and equals would then throw.
        if (intent.getStringExtra(KEY_TELEPHONE).equals("")){
            //there's no phone no. to call. hide this button.
            call_button.setVisibility(View.GONE);
        }
        call_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //initiate a call to the restaurant

                String phone = "tel:" + intent.getStringExtra(KEY_TELEPHONE);
                // ACTION_CALL dials without confirmation and needs the CALL_PHONE permission;
                // without it startActivity throws a SecurityException.
                Intent makeCall = new Intent(Intent.ACTION_CALL);
                makeCall.setData(Uri.parse(phone));
                startActivity(makeCall);

            }
        });

        view_menu_layout = (RelativeLayout) findViewById(R.id.menu_layout);
        read_reviews_layout = (RelativeLayout) findViewById(R.id.reviews_layout);
        view_menu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //launch a new activity for the restaurant's menu

                Intent menuActivity = new Intent(Detail.this, RestaurantMenu.class);
                menuActivity.putExtra("menu", intent.getStringExtra(KEY_MENU));
                startActivity(menuActivity);

            }
        });
        read_reviews_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //launch a new activity for the reviews list

                Intent reviewActivity = new Intent(Detail.this, com.welsafen.zambia.customer.restaurantweek.restaurants.reviews.List.class); // we pass the rid of the restaurant we wish to view reviews for
                reviewActivity.putExtra("title", intent.getStringExtra(KEY_TITLE));  // we pass our title along
                // The id defaults to 0 when the extra is missing, so the reviews screen would ask
                // for restaurant 0.
                reviewActivity.putExtra("rid", intent.getIntExtra(KEY_ID, 0));
                startActivity(reviewActivity);

            }
        });


        title_textview.setText(intent.getStringExtra(KEY_TITLE));
        description_textview.setText(intent.getStringExtra(KEY_DESCRIPTION));
        opening_hours_textview.setText(intent.getStringExtra(KEY_OPENING_HOURS));

        // Same base64 photo the list row decoded; it is decoded again here at detail size.
        byte[] decodedString = Base64.decode(intent.getStringExtra(KEY_PHOTO), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        photo_imageview.setImageBitmap(decodedByte);

        // The star image is only shown with at least one review, so a default rating of 0 is never
        // drawn as one star.
        if (intent.getIntExtra(KEY_REVIEW_COUNT, 0) > 0) {
            // we have reviews. dont show "no reviews" message
            no_reviews_textview.setVisibility(View.GONE);
            //show a star graphic matching the average rating
            if (intent.getDoubleExtra(KEY_AVERAGE_RATING, 0) < 1.5) {
                rating_imageview.setImageDrawable(getResources().getDrawable(R.drawable.star1));
            } else if (intent.getDoubleExtra(KEY_AVERAGE_RATING, 0) < 2.5) {
                rating_imageview.setImageDrawable(getResources().getDrawable(R.drawable.star2));
            } else if (intent.getDoubleExtra(KEY_AVERAGE_RATING, 0) < 3.5) {
                rating_imageview.setImageDrawable(getResources().getDrawable(R.drawable.star3));
            } else if (intent.getDoubleExtra(KEY_AVERAGE_RATING, 0) < 4.5) {
                rating_imageview.setImageDrawable(getResources().getDrawable(R.drawable.star4));
            } else {
                rating_imageview.setImageDrawable(getResources().getDrawable(R.drawable.star5));

            }
        } else {
            //we have no reviews... don't show graphic
            rating_imageview.setVisibility(View.GONE);
        }
        //initialize coords
        longitude = intent.getDoubleExtra(KEY_LONGITUDE, 0);
        latitude = intent.getDoubleExtra(KEY_LATITUDE, 0);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                showLocation();
            }
        });
    }

    /**
     * Centres the map on the stored coordinates at zoom 17 with a pin.
     */
    public void showLocation(){
        /*
        just displays a map with a pin as overlay
         */
        // The my-location layer is only turned on when a location permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        Log.d("coordinates", longitude + " : " + latitude);
        // Unboxing here throws if the fields were never set, so initViews must assign them before
        // this runs.
        double lat = latitude;
        double lon = longitude;

        MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).title(intent.getStringExtra(KEY_TITLE));

        //put a pin on the map
        map.addMarker(marker).showInfoWindow();
        CameraUpdate cameraUpdate;
        // center our map on the restaurant's coordinates & apply some zoom
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17.0f);
        map.animateCamera(cameraUpdate);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Respond to the action bar's Up/Home button
        if  (id == android.R.id.home) {
            finish();
            return true;
        }

        // Reuses the same title and id extras as the reviews list so both screens refer to the
        // same restaurant.
        if (id == R.id.review) {
            // launch the review submission activity

            Intent reviewActivity = new Intent(Detail.this, PostReview.class); // we pass the rid of the restaurant we wish to review
            reviewActivity.putExtra("title", intent.getStringExtra(KEY_TITLE));  // we pass our title as the activity's interface title
            reviewActivity.putExtra("rid", intent.getIntExtra(KEY_ID, 0));
            startActivity(reviewActivity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
