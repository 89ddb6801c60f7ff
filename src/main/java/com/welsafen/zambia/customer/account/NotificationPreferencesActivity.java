/*
 * Lets the user view and change how they are notified. On create it calls GetPreferences and sets
 * a push switch plus SMS and email switches for three topics (remaining, quota, topup) from the
 * reply. The submit button turns the switches into a JSON string and sends it through
 * UpdateNotifications. The two calls use different shapes: the reply gives each topic as an object
 * of sms and email booleans, while the request lists each topic's enabled channels in an array.
 */
package com.welsafen.zambia.customer.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationPreferencesActivity extends BaseActivity {

    private SwitchCompat push_notifications, data_remaining_sms, data_remaining_email,
            quota_usage_sms, quota_usage_email, topup_purchase_sms, topup_purchase_email;

    private Button submit_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Notification Preferences", R.layout.activity_notification_preferences);
        titlebar_title.setText("Notification Preferences");

        push_notifications = (SwitchCompat) findViewById(R.id.push_notifications);
        data_remaining_sms = (SwitchCompat) findViewById(R.id.data_remaining_sms);
        data_remaining_email = (SwitchCompat) findViewById(R.id.data_remaining_email);
        quota_usage_sms = (SwitchCompat) findViewById(R.id.quota_usage_sms);
        quota_usage_email = (SwitchCompat) findViewById(R.id.quota_usage_email);
        topup_purchase_sms = (SwitchCompat) findViewById(R.id.topup_purchase_sms);
        topup_purchase_email = (SwitchCompat) findViewById(R.id.topup_purchase_email);

        submit_button = (Button) findViewById(R.id.submit);
        submit_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               sendRequest();
            }
        });

        fetchPreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    AsyncResponse updateResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject data) {
            // Shows the server's own feedback text as the completion message.
            showFeedback(R.drawable.icon_complete, "Done", data.optString("feedback"));
        }

        @Override
        public void taskError(String feedback) {
            showError("Whoops", feedback);
        }

        @Override
        public void taskProgress(int percent) {
            return;
        }
    };

    AsyncResponse fetchPreferencesResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject data) {
            hideLoader();
            // A missing push flag reads as false.
            push_notifications.setChecked(data.optBoolean("push"));
            JSONArray preferences = data.optJSONArray("preferences");

            // Entries are matched by key; unknown keys are skipped, and a topic missing from the
            // reply leaves its switches as they were.
            for (int i = 0; i < preferences.length(); i++){
               JSONObject p_object =  preferences.optJSONObject(i);

                String key = p_object.optString("key");
                switch (key){
                    case "remaining":
                        data_remaining_sms.setChecked(p_object.optJSONObject("value").optBoolean("sms"));
                        data_remaining_email.setChecked(p_object.optJSONObject("value").optBoolean("email"));
                        break;
                    case "topup":
                        topup_purchase_sms.setChecked(p_object.optJSONObject("value").optBoolean("sms"));
                        topup_purchase_email.setChecked(p_object.optJSONObject("value").optBoolean("email"));
                        break;
                    case "quota":
                        quota_usage_sms.setChecked(p_object.optJSONObject("value").optBoolean("sms"));
                        quota_usage_email.setChecked(p_object.optJSONObject("value").optBoolean("email"));
                        break;
                }
            }
        }

        @Override
        public void taskError(String feedback) {
            showError("Whoops", feedback);
        }

        @Override
        public void taskProgress(int percent) {
            return;
        }
    };

    //Submit Request Function
    private void sendRequest(){
        // Builds the body by string concatenation: each topic opens an array, appends a quoted
        // channel and a comma for each checked switch, then strips one trailing comma before
        // closing. With only data SMS, topup email and push on, the result is
        // {"remaining":["sms"],"quota":[],"topup":["email"],"push":true}.
        showLoader("Working", "Submitting your request...");

        String requestJSONString = "{\"remaining\":[";
        if (data_remaining_sms.isChecked()){
            requestJSONString += "\"sms\",";
        }
        if (data_remaining_email.isChecked()){
            requestJSONString += "\"email\",";
        }
        // The $ anchors the match to the end of the string built so far, so only the comma just
        // appended is removed; with nothing checked there is no comma and the array stays empty.
        requestJSONString = requestJSONString.replaceAll(",$", "");
        requestJSONString += "],";

        requestJSONString += "\"quota\":[";
        if (quota_usage_sms.isChecked()){
            requestJSONString += "\"sms\",";
        }
        if (quota_usage_email.isChecked()){
            requestJSONString += "\"email\",";
        }
        requestJSONString = requestJSONString.replaceAll(",$", "");
        requestJSONString += "],";

        requestJSONString += "\"topup\":[";
        if (topup_purchase_sms.isChecked()){
            requestJSONString += "\"sms\",";
        }
        if (topup_purchase_email.isChecked()){
            requestJSONString += "\"email\",";
        }
        requestJSONString = requestJSONString.replaceAll(",$", "");
        requestJSONString += "],";

        // The boolean is appended as true or false without quotes, giving a JSON boolean.
        requestJSONString += "\"push\":" + push_notifications.isChecked();
        requestJSONString += "}";

        Log.d("BWS", requestJSONString);

        HashMap<String, String> map = new HashMap<>();
        // The whole object is sent as a single map entry named json.
        map.put("json", requestJSONString);
        API("UpdateNotifications", map, updateResponse);
    }

    /**
     * Called once from onCreate; fetchPreferencesResponse hides the loader and fills the switches.
     */
    private void fetchPreferences(){
        showLoader("Working", "Fetching preferences...");
        API("GetPreferences", new HashMap<String, String>(), fetchPreferencesResponse);
    }
}
