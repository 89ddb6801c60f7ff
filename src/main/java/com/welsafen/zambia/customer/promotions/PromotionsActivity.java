/*
 * Shows a promotion popup from the shared Realm and handles taps on it. onCreate stores the "id"
 * extra, then initViews loads the first matching Promotions row, keeps its url and detail HTML in
 * fields, shows its promo HTML in a WebView, and writes the current time as its last-shown value
 * in a Realm transaction. A touch on the WebView calls onPromoTap, which opens the url, otherwise
 * the detail activity, otherwise closes the popup, and then reports the click through API. API
 * builds a query URL that carries the user token and runs APIRequest, which passes the parsed
 * reply to an AsyncResponse. tappable allows one tap until onResume resets it.
 */
package com.welsafen.zambia.customer.promotions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.JSONUtils;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.database.Promotions;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsActivity extends AppCompatActivity {

    /**
     * 0 means no promotion was given, and onPromoTap then does nothing.
     */
    int id = 0;
    String url = "";
    String htmlDetails = "";
    /**
     * Cleared on the first touch and set again in onResume, so one gesture or repeated touches
     * give a single tap action.
     */
    Boolean tappable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        this.id = getIntent().getIntExtra("id",0);
        initViews();
    }

    public void initViews(){
        WebView promotion = (WebView)findViewById(R.id.story);
        findViewById(R.id.titlebar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        RealmResults<Promotions> promo = MyApplication.realm.where(Promotions.class).equalTo("id",this.id).findAll();
        if (promo.size() > 0){
            try {
                // set popup promotions page
                this.url = promo.get(0).getUrl();
                // url and htmlDetails are kept in fields because onPromoTap chooses its action
                // from them later.
                this.htmlDetails = promo.get(0).getDetailHtml();
                ((TextView) findViewById(R.id.titlebar_title)).setText(promo.get(0).getTitle());
                String html = promo.get(0).getPromoHtml();
                html = "<html><head>" + getString(R.string.css) + "</head><body>" + html + "</body></html>";
                promotion.getSettings().setJavaScriptEnabled(true);
                promotion.setBackgroundColor(Color.argb(1, 0, 0, 0));
                promotion.setFocusable(false);
                promotion.setFocusableInTouchMode(false);
                promotion.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        hideLoader();
                    }
                });
                promotion.loadDataWithBaseURL("https://content.example/api/", html, "text/html", "utf-8", null);
                // Returning false leaves the touch to the WebView as well. Every touch event in a
                // gesture calls onPromoTap, which is why tappable guards it.
                promotion.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        onPromoTap();
                        return false;
                    }

                });
                Calendar c = Calendar.getInstance();
                // The time is formatted with the device's default time zone and locale.
                final String date_time_now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(c.getTime());

                MyApplication.realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The row is fetched again through the realm passed to the transaction,
                        // and only its last-shown value is written.
                        Promotions promotions = realm.where(Promotions.class).equalTo("id",id).findFirst();
                        promotions.setLastShown(date_time_now);
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        // Transaction was a success.
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                showError("Whoops!", "Could not load promotion");
            }

        } else {
            // An id with no stored row shows this error and leaves the popup open.
            showError("Whoops!", "Promotion not found");
        }
    }

    public void onPromoTap(){
        if(this.tappable) {
            // Cleared before anything else, so later events of the same gesture, or touches after
            // returning from a launched screen before onResume, do nothing.
            this.tappable = false;

            Log.d("PROMOTIONS","PROMO TAP");
            // For every nonzero id the click is reported after whichever branch runs, including
            // when the link cannot be opened.
            if (this.id != 0) {
                // A non-empty url takes priority over the detail HTML.
                if (this.url != null && !this.url.isEmpty()) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
                    try {
                        // ActivityNotFoundException is thrown when no installed app can handle the
                        // link.
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        showError("Whoops!", "Could not open the promotion's link");
                    }
                } else {

                    // A stored detail may be null as well as empty; either closes the popup.
                    if (this.htmlDetails != null && !this.htmlDetails.isEmpty()){
                        //show promotion detail page
                        Intent i = new Intent(this, PromotionDetail.class);
                        // PromotionDetail looks the promotion up again by this id.
                        i.putExtra("id", this.id);
                        startActivity(i);
                    }
                    else {
                        // close popup
                        goBack();
                    }
                }
            /**
             * Make a request to add a promo click.
             */
            addInAppPromoClick(this.id);
            }
        }
    }

    public void showError(String title, String message) {
        showFeedback(R.drawable.icon_empty, title, message);
    }

    public void goBack(){
        finish();
    }


    public void showFeedback(int icon, String title, String message) {

        findViewById(R.id.feedback).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_activity).setVisibility(View.GONE);
        findViewById(R.id.feedback_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.feedback_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.feedback_title)).setText(title);
        ((TextView) findViewById(R.id.feedback_message)).setText(message);
    }

    public void hideFeedback() {
        findViewById(R.id.feedback).setVisibility(View.GONE);
    }

    public void showLoader() {
        showLoader("", "");
    }

    public void showLoader(String title, String message) {
        findViewById(R.id.feedback).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_activity).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_icon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.feedback_title)).setText(title);
        ((TextView) findViewById(R.id.feedback_message)).setText(message);
    }

    public void hideLoader() {
        findViewById(R.id.feedback).setVisibility(View.GONE);
    }


    /*****
     * Make a request to the API
     * @param id
     */
    private void addInAppPromoClick(int id) {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as its decimal text; 7 becomes "7".
        params.put("id",id+"");

        // The reply goes to fetchAddPromoClickResponse, which only logs the outcome.
        API("addinapppromoclick", params, fetchAddPromoClickResponse);
    }

    AsyncResponse fetchAddPromoClickResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            Log.d("PROMOTIONS CLICK RESULT", "success");
        }

        @Override
        public void taskProgress(int state) {
        }

        @Override
        public void taskError(String message) {
            Log.d("PROMOTIONS CLICK  ERROR", ""+message);
            // silently log error
        }
    };

    public void API(String method, HashMap<String, String> params, AsyncResponse response) {
        // The token is added to the caller's own map, so that map also holds it afterwards.
        params.put("token", MyApplication.CurrentUser.Token);
        String paramString = "";
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            try {
                // Values are URL-encoded as UTF-8 and keys are not. Every pair ends with "&", so
                // the query ends in "&", for example "id=7&token=...&". Pair order follows the
                // HashMap.
                paramString += key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, that pair is left out and the rest are still sent.
                Log(e.getMessage());
            }
        }

        String baseURL = "https://content.example/api/v2/" + method;
        String fullURL = baseURL + "?" + paramString;

        // the query holds the user token, so only the endpoint is logged
        Log("API: " + baseURL);
        // Unlike Log above, this line logs the endpoint even when DEBUG_MODE is off.
        Log.d("API", baseURL);


        APIRequest request = new APIRequest(response);
        // THREAD_POOL_EXECUTOR lets the request run in parallel with other AsyncTasks instead of
        // waiting on the serial default executor.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fullURL);
    }

    public void Log(String message) {
        if(MyApplication.DEBUG_MODE) {
            Log.d("BWS", message);
        }
    }

    /**
     * Makes an API request
     */
    private class APIRequest extends AsyncTask<String, Object, JSONObject> {
        /**
         * When delegate is null the reply is ignored.
         */
        public AsyncResponse delegate = null;

        public APIRequest(AsyncResponse delegate){
            this.delegate = delegate;
        }

        protected JSONObject doInBackground(String... args) {
            String url = args[0];
            return JSONUtils.GetJSON(url);
        }

        protected void onPostExecute(JSONObject result) {
            if(isCancelled()) return;
            if(delegate != null) {
                try {
                    // A null result makes this call throw, and the catch below turns that into the
                    // connection message.
                    if (result.optBoolean("success")) {
                        if(result.isNull("result")) {
                            delegate.taskSuccess(null);
                        } else {
                            JSONObject res = result.optJSONObject("result");
                            // A result that is not an object is wrapped as an array under "items",
                            // so [1,2] becomes {"items":[1,2]} and the delegate always receives an
                            // object.
                            if (res == null) {
                                // the result must be an array
                                JSONArray items = result.optJSONArray("result");
                                try {
                                    res = new JSONObject("{ \"items\": " + items.toString() + "}");
                                    delegate.taskSuccess(res);
                                } catch (JSONException e) {
                                    delegate.taskError("Invalid response");
                                }
                            } else {
                                delegate.taskSuccess(res);
                            }
                        }
                    } else {
                        String error;
                        // "message" is preferred over "error"; if both are missing, optString
                        // gives an empty error text.
                        if(result.isNull("message")) {
                            error = result.optString("error");
                        } else {
                            error = result.optString("message");
                        }
                        delegate.taskError(error);
                    }

                } catch (Exception ex) {
                    delegate.taskError("Please check your internet connection");
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resetting here allows a new tap after returning from the link or the detail page.
        this.tappable = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_promotions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id == android.R.id.home) {
            // The home button closes the popup the same way Back does.
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
