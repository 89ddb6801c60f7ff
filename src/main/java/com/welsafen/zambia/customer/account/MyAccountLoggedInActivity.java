/*
 * Shows the signed-in customer's account: the name and ID, a spinner of their services, and donut
 * gauges of the data and days left on the chosen service. If no user token is held in memory, it
 * first loads the user from the saved token on a background task and then fetches services;
 * otherwise it fetches services straight away. A successful GetServices call replaces the cached
 * Services rows. loadServicesFromCache then fills the spinner and the shared MSISDN list from that
 * cache, and each selection reads its row back through displayPickedService. The settings button
 * offers profile editing or logout, and the static hasPaid flag makes the next resume refetch.
 */
package com.welsafen.zambia.customer.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.my_cards.MyCardsActivity;
import com.welsafen.zambia.customer.account.paymenthistory.PaymentHistoryListActivity;
import com.welsafen.zambia.customer.dao.User;
import com.welsafen.zambia.customer.dao.UserService;

import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountLoggedInActivity extends BaseActivity {

    Spinner services_spinner;

    DonutProgress dataProgress, daysProgress;
    TextView dataTextView, daysTextView;
    /**
     * MSISDN of the service last shown by displayPickedService, handed to the top-up screen; it
     * stays null until a service has been displayed.
     */
    private String selectedServiceMSISDN;
    /**
     * Static, so it can be set from outside this activity; when it is true, the next onResume
     * refetches services and clears it.
     */
    public static boolean hasPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks this screen as needing a signed-in user, and is set before the base onCreate call.
        authentication_required = true;
        super.onCreate(savedInstanceState, "My Account", R.layout.activity_my_account_logged_in);
        titlebar_title.setText("My Account");

        titlebar_right_button.setVisibility(View.VISIBLE);
        titlebar_right_button.setBackgroundResource(R.drawable.settings);

        titlebar_right_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){


                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyAccountLoggedInActivity.this);
                alertDialog.setTitle("My Account");
                alertDialog.setMessage("What would you like to do?")
                        .setCancelable(false)
                        .setPositiveButton("Edit Profile",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Intent i = new Intent(MyAccountLoggedInActivity.this, Profile.class);
                                startActivity(i);
                            }
                        }).setNegativeButton("Logout",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        logout();
                        dialog.cancel();

                    }
                });

// create alert dialog
                AlertDialog alertDialogObject = alertDialog.create();

// show it
                alertDialogObject.show();
                // The builder made the dialog non-cancelable, but the shown dialog is switched
                // back to cancelable, so the back button can dismiss it.
                alertDialogObject.setCancelable(true);



            }
        });

        initViews();
        showLoader("Working", "Loading details...");

        // An empty in-memory token means the user details are not loaded yet, so they are rebuilt
        // from the saved token (an empty string if none is saved) and the task fetches services
        // afterwards.
        if (MyApplication.CurrentUser.Token.isEmpty()) {
            FetchData task = new FetchData();
            task.execute(sharedPreferences.getString("user_token", ""));
            // Recorded in the inherited tasks list with other work started by this screen.
            tasks.add(task);
        }
        else
            fetchServicesData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag after one refetch stops later resumes from fetching again.
        if (hasPaid){
            fetchServicesData();
            hasPaid = false;
        }

    }

    public void initViews(){
        dataProgress = (DonutProgress) findViewById(R.id.data);
        daysProgress  = (DonutProgress) findViewById(R.id.days);


        dataTextView = (TextView) findViewById(R.id.data_textview);

        daysTextView = (TextView) findViewById(R.id.days_textview);

        //Services Spinner inits
        services_spinner = (Spinner) findViewById(R.id.service);
        services_spinner.setPadding(MyApplication.custom_spinner_left_padding, 0, MyApplication.custom_spinner_right_padding, 0);


        //Name and ZOL ID
        ((TextView)findViewById(R.id.name)).setText(MyApplication.CurrentUser.FirstName + " " + MyApplication.CurrentUser.LastName);
        ((TextView)findViewById(R.id.subtitle)).setText(MyApplication.CurrentUser.ZolId);


        //Top up button on click
        findViewById(R.id.buy_a_top_up).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(MyAccountLoggedInActivity.this, Topups.class);
                // The extra carries the service currently displayed, which is null if no service
                // has been shown yet.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MSISDN", selectedServiceMSISDN);
                startActivity(intent);
            }
        });

        findViewById(R.id.browsing_history_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(MyAccountLoggedInActivity.this, Services.class);
                intent.putExtra("historyMode", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.payment_history_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(MyAccountLoggedInActivity.this, PaymentHistoryListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.my_cards_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(MyAccountLoggedInActivity.this, MyCardsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the spinner from every cached Services row. The MSISDN list is built in the same
     * order as results, so a spinner position indexes straight into results. The shared
     * servicesMSISDNList is replaced rather than appended to. With no rows, an empty-state message
     * with a retry hook is shown instead.
     */
    public void loadServicesFromCache(){
        Log("Loading services from cache");
        // Runs as the last step of a successful fetch, so the fetch loader is dismissed before the
        // cache is read.
        hideLoader();
        final RealmResults<com.welsafen.zambia.customer.database.Services> results = MyApplication.realm.where(com.welsafen.zambia.customer.database.Services.class).findAll();
        List<String> list = new ArrayList<String>();
        int length = results.size();

        Log("Found  services from cache: " + length);

        if(length > 0){
            findViewById(R.id.service_details_layout).setVisibility(View.VISIBLE);

            for(int i = 0; i < length; i++){
                list.add(results.get(i).getMSISDN());
            }

            MyApplication.servicesMSISDNList.clear();
            MyApplication.servicesMSISDNList.addAll(list);
            // The spinner reports its initial selection once it is laid out, so the first service
            // is displayed without the user picking it.
            services_spinner.setAdapter(new ArrayAdapter<String>(MyAccountLoggedInActivity.this, android.R.layout.simple_list_item_1, list));
            services_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                    Log("Set Service on select: ");

                    // The position comes from the spinner, not from the callback argument; both
                    // index into results because the adapter list mirrors the order of results.
                    displayPickedService(results.get(services_spinner.getSelectedItemPosition()).getServiceId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    return;
                }
            });
        }
        else {
            showFeedback(R.drawable.icon_empty, "Empty", "No Services Available.");
            // Attaches the retry action to the feedback just shown, so tapping it fetches services
            // again.
            setRefreshButton();
        }
    }

    /**
     * Looks up the cached row with this serviceId and fills the labels and donuts from its first
     * match; an unknown id changes nothing. Data remaining is divided by 1000 and shown with up to
     * two decimals, so 2500 becomes 2.5 and 3000 becomes 3.
     */
    public void displayPickedService(String serviceId){

        Log("displaying picked");
        final RealmResults<com.welsafen.zambia.customer.database.Services> pickedResult = MyApplication.realm.where(com.welsafen.zambia.customer.database.Services.class).equalTo("serviceId", serviceId).findAll();

        if(pickedResult.size() > 0){
            DecimalFormat numberFormat = new DecimalFormat("0.##");

            String dataRemaining = numberFormat.format(pickedResult.get(0).getDataRemaining()/1000.0);
            dataTextView.setText(dataRemaining);

            daysTextView.setText(String.valueOf(pickedResult.get(0).getDaysRemaining()));

            try{

                // Scales the used share of the total to the gauge maximum, then subtracts it from
                // the maximum so the donut shows what is left. An exception anywhere in this block
                // is caught and skips the remaining gauge updates.
                int i = (int) Math.round(((pickedResult.get(0).getTotalData() - pickedResult.get(0).getDataRemaining()) / pickedResult.get(0).getTotalData()) * dataProgress.getMax());
                int progresPercent = dataProgress.getMax() - i;
                // If remaining data is below zero, the computed progress goes negative, so it is
                // clamped to zero.
                if(progresPercent > 0){
                    dataProgress.setProgress(progresPercent);
                }else {
                    dataProgress.setProgress(0);
                }

                dataProgress.setRotation(270);


                // days progress
                int j = (int) Math.round((double) (pickedResult.get(0).getTotalDays() - pickedResult.get(0).getDaysRemaining()) / pickedResult.get(0).getTotalDays() * daysProgress.getMax());
                daysProgress.setProgress(daysProgress.getMax() - j);
                daysProgress.setRotation(270);
            }catch (Exception e){

            }

            // Default layout: the data and days donuts are shown and the centre speed donut is
            // hidden; the checks below then adjust this for the service.
            findViewById(R.id.centre_don).setVisibility(View.GONE);
            findViewById(R.id.left_don).setVisibility(View.VISIBLE);
            findViewById(R.id.right_don).setVisibility(View.VISIBLE);
            findViewById(R.id.no_days_tv).setVisibility(View.VISIBLE);

            // A data total under 1 still shows the data donut, but empty.
            if (pickedResult.get(0).getTotalData() < 1){
                //no data plan
                findViewById(R.id.left_don).setVisibility(View.VISIBLE);
                findViewById(R.id.data).setVisibility(View.VISIBLE);
                dataProgress.setProgress(0);
                dataTextView.setVisibility(View.VISIBLE);
            }

            // With less than 1 left, the number is hidden and the unit label is replaced by a
            // message.
            if (pickedResult.get(0).getDataRemaining() < 1){
                dataTextView.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.no_data_tv)).setText("No data remaining");
            }else {
                dataTextView.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.no_data_tv)).setText("GB");
            }

            if (pickedResult.get(0).getDaysRemaining() < 1){
                daysTextView.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.no_days_tv)).setText("No days remaining");
            }else {
                daysTextView.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.no_days_tv)).setText("DAYS");
            }

            // Without a day allowance, the days donut and its label are hidden, overriding the
            // visibility set above.
            if (pickedResult.get(0).getTotalDays() < 1){
                findViewById(R.id.right_don).setVisibility(View.GONE);
                findViewById(R.id.no_days_tv).setVisibility(View.GONE);
            }

            // A titled plan with a positive speed swaps the data donut for the centre speed donut;
            // speed is shown with at most one decimal, so 12.34 reads 12.3MBPS and 7.0 reads
            // 7MBPS.
            if (!TextUtils.isEmpty(pickedResult.get(0).getTitle()) && pickedResult.get(0).getSpeed() > 0){
                DecimalFormat numberFormat2 = new DecimalFormat("0.#");
                String speed = numberFormat2.format(pickedResult.get(0).getSpeed());
                ((TextView)findViewById(R.id.speed_textview)).setText(speed + "MBPS");
                ((TextView)findViewById(R.id.no_speed_tv)).setText(pickedResult.get(0).getTitle());

                findViewById(R.id.centre_don).setVisibility(View.VISIBLE);

                findViewById(R.id.left_don).setVisibility(View.GONE);
                findViewById(R.id.right_don).setVisibility(View.VISIBLE);
            }

            // Remembered so the top-up button opens for the service on screen.
            selectedServiceMSISDN = pickedResult.get(0).getMSISDN();
        }
    }

    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject data) {
            Log.d("SERVICES SUCCESS", "" + data.toString());

            JSONArray services_json = data.optJSONArray("services");
            final int length = services_json.length();

            if (length > 0){

                // The old cache is emptied in its own transaction before the new rows are written,
                // so services that are no longer returned do not linger.
                final RealmResults<com.welsafen.zambia.customer.database.Services> results = MyApplication.realm.where(com.welsafen.zambia.customer.database.Services.class).findAll();
                MyApplication.realm.beginTransaction();
                results.clear();
                MyApplication.realm.commitTransaction();

                // each UserService stores itself in the cache
                for (int i = 0; i < length; i++){
                    new UserService(services_json.optJSONObject(i));
                } //for


                // The handler is bound to the thread running this callback. The timer fires on its
                // own thread after 500 ms and posts loadServicesFromCache back through the
                // handler.
                final Handler handler = new Handler();

            Timer timer = new Timer();
            TimerTask doAsyncTask = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside its only task ends the timer's thread after this single
                    // run.
                    timer.cancel();
                    handler.post(new Runnable() {
                        public void run() {
                            loadServicesFromCache();
                        }
                    });
                }
            };
            timer.schedule(doAsyncTask, 500);

            } //if
            else{
                // An empty services list hides the service details and shows no message.
                hideLoader();
                findViewById(R.id.service_details_layout).setVisibility(View.GONE);
            }
        }

        @Override
        public void taskError(String feedback) {
            Log.d("SERVICES ERROR", "" + feedback);

            // Shows the error text and wires its retry button to fetch again.
            showFeedbackWithButton(R.drawable.icon_empty, "Error", feedback);
            setRefreshButton();
        }

        @Override
        public void taskProgress(int number) {
            return;
        }
    };

    /**
     * Shows a loader and calls GetServices with no parameters; fetchResponse handles the reply.
     */
    private void fetchServicesData() {

        showLoader("Working", "Fetching services");
        API("GetServices", new HashMap<String, String>(), fetchResponse);
    }

    /**
     * setOnClickListener replaces any earlier listener, so repeated errors do not stack retry
     * actions.
     */
    public void setRefreshButton() {
        findViewById(R.id.feedback_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchServicesData();
            }
        });
    }

    /**
     * Resets the in-memory user and the shared MSISDN list and saves an empty user_token. It then
     * opens Login as a fresh task with the old back stack cleared, unregisters the device and
     * finishes this screen.
     */
    public void logout() {
        MyApplication.CurrentUser = new User();
        MyApplication.servicesMSISDNList.clear();
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString("user_token", "");
        prefsEditor.apply();

        Intent i = new Intent(this, Login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        unRegisterDevice();
        finish();
    }

    //Loads the current user from the saved token, then fetches the services.
    private class FetchData extends AsyncTask<String, Object, User> {

        /**
         * Builds the User from the token off the main thread; a task that is already cancelled
         * returns null without loading.
         */
        @Override
        protected User doInBackground(String... params) {
            if (isCancelled())
                return null;

            return new User(params[0]);
        }

        @Override
        protected void onCancelled() {
            showError("Load cancelled", "");
        }

        /**
         * An Id of 0 counts as a failed load. On success the user becomes the shared current user,
         * the header labels are refreshed because initViews ran with the earlier user, and
         * services are fetched.
         */
        @Override
        protected void onPostExecute(User user) {
            if (isCancelled()) {
                showError("Load cancelled", "");
            } else if (user.Id == 0) {
                showError("Whoops!", "Could not load details");
            } else {
                MyApplication.CurrentUser = user;
                ((TextView)findViewById(R.id.name)).setText(user.FirstName + " " + user.LastName);
                ((TextView)findViewById(R.id.subtitle)).setText(user.ZolId);
                hideFeedback();
                fetchServicesData();
            }
        }
    }
}
