/*
 * Lets a user rate and review the restaurant named by the launching intent with a name, email,
 * message and a one-to-five star rating, then sends it to the server's SubmitReview call.
 * initViews reads the intent, shows the title and wires the five star images so each tap stores a
 * rating. The toolbar's submit item runs submit, which checks the fields in order, saves the name
 * and email to preferences and posts the parameters with submitResponse as the callback. The
 * rating field is shared between the star listeners and submit, and stays 0 until a star is
 * tapped.
 */
package com.welsafen.zambia.customer.restaurantweek.restaurants;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActionBarActivity;
import com.welsafen.zambia.customer.R;

import java.util.HashMap;

import org.json.JSONObject;

public class PostReview extends BaseActionBarActivity {

    TextView title_textview;

    ImageView one_star_button, two_star_button, three_star_button, four_star_button, five_star_button;

    /**
     * Star count chosen, from 0 to 5; 0 means nothing has been picked yet, which validate(int)
     * rejects.
     */
    int rating;

    Intent intent;

    /**
     * Taken from sharedPreferences in submit; getText with a non-empty key writes through it, so
     * it must be assigned before any such call.
     */
    private SharedPreferences.Editor settingsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_review);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    public void initViews() {
        // Starts at 0, so a star must be tapped before submit will send anything.
        rating = 0;

        intent       = getIntent();
        sharedPreferences = getSharedPreferences("user_prefs", 0);

        title_textview = (TextView) findViewById(R.id.title);
        // If the launching intent has no "title" extra, Java string concatenation puts the word
        // null into this sentence.
        title_textview.setText("Complete your details below to post a review for " + this.intent.getStringExtra("title"));

        one_star_button = (ImageView) findViewById(R.id.one_star);
        two_star_button = (ImageView) findViewById(R.id.two_stars);
        three_star_button = (ImageView) findViewById(R.id.three_stars);
        four_star_button = (ImageView) findViewById(R.id.four_stars);
        five_star_button = (ImageView) findViewById(R.id.five_stars);

        // Each star listener marks its own star and every star to its left as selected, marks the
        // rest as plain, then sets rating to its count; tapping the third star lights stars one to
        // three and sets rating to 3, and a later tap on the first star turns two and three back
        // off and sets 1.
        one_star_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                two_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                three_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                four_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                five_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                rating = 1;
            }
        });

        two_star_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                two_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                three_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                four_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                five_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                rating = 2;
            }
        });

        three_star_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                two_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                three_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                four_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                five_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                rating = 3;
            }
        });

        four_star_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                two_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                three_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                four_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                five_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star));
                rating = 4;
            }
        });

        five_star_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                two_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                three_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                four_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                five_star_button.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
                rating = 5;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_review, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen and nothing is sent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.submit) {
            // Returns true whether or not validation passes, since submit reports problems on the
            // fields or with a toast itself.
            submit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void submit() {
        EditText fullName = (EditText) findViewById(R.id.full_name);
        EditText emailAddress = (EditText) findViewById(R.id.email_address);
        EditText message = (EditText) findViewById(R.id.message);

        // Checks stop at the first failure, so with an empty name and an empty message only the
        // name field is marked; the rating check runs last and shows a toast instead of a field
        // error.
        if (!validate(fullName)) { return; }
        if (!validate(emailAddress)) { return; }
        if (!validate(message)) { return; }
        if (!validate(rating)) { return; }

        // Assigned here, after validation and before the getText calls below that write to it.
        settingsEditor = sharedPreferences.edit();

        showLoader("Working", "Submitting your review...");

        // Every value is put in as a String; the rating and restaurant id are turned into text
        // with "" +, so rating 4 becomes "4".
        HashMap params = new HashMap();

        // The name and email are stored under these preference keys as they are read; the message
        // uses the key-less overload and is not stored.
        params.put("name", getText(fullName, "Ticket Full Name"));
        params.put("email", getText(emailAddress, "Ticket Email Address"));
        params.put("rating", "" + rating);
        params.put("comments", getText(message));

        // A missing "rid" extra is sent as "0".
        params.put("rid", "" + intent.getIntExtra("rid", 0));

        API("SubmitReview", params, submitResponse);
    }

    /**
     * Callback for the SubmitReview call: success shows a completion screen, an error shows the
     * text it receives, and progress updates are ignored.
     */
    AsyncResponse submitResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject output) {
            showFeedback(R.drawable.icon_complete, "Done", "Your review was submitted");
        }

        @Override
        public void taskError(String error) {
            showError("There was an error", error);
        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    private Boolean validate(EditText editText) {
        String data = editText.getText().toString();
        if (data.isEmpty()) {
            editText.setError("Required");
            return false;
        }

        // Clears a "Required" marker left by an earlier failed attempt once the field has text.
        editText.setError(null);
        return true;
    }

    /**
     * Only 0 fails; the star listeners set nothing but 1 to 5.
     */
    private Boolean validate(int number) {
        if (number == 0) {
            popToast("Please select your rating");
            return false;
        }

        return true;
    }

    /**
     * An empty key tells the two-argument getText to skip the preferences write.
     */
    private String getText(EditText editText) { return getText(editText, ""); }

    // Returns the field's text and, when a key is given, remembers it in the preferences
    private String getText(EditText editText, String storeID) {
        String text = editText.getText().toString();

        // Each stored value is written with its own apply, which saves in the background, so name
        // and email mean two separate applies.
        if (!storeID.isEmpty()) {
            settingsEditor.putString(storeID, text);
            settingsEditor.apply();
        }

        return text;
    }

}
