/*
 * Shows the signed-in customer's account dashboard. It offers a spinner of their services, the
 * remaining data and days for the picked one, its recent usage, and buttons that open the top-up,
 * bill, profile, alias, card, friend and notification screens. Services come from the GetServices
 * call and are written into the Realm cache, and every path that ends a services load builds the
 * spinner from that cache, so a failed call still shows the last stored list. Picking a service
 * fills the donuts, requests its usage and rebinds the bills and payment buttons for that service.
 * An msisdn passed in the intent preselects the matching service and triggers one balance request
 * once that service is displayed.
 */
package com.welsafen.zambia.customer.account.hai;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.EditAliasActivity;
import com.welsafen.zambia.customer.account.Login;
import com.welsafen.zambia.customer.account.NotificationPreferencesActivity;
import com.welsafen.zambia.customer.account.Profile;
import com.welsafen.zambia.customer.account.ServiceTopups;
import com.welsafen.zambia.customer.account.Topups;
import com.welsafen.zambia.customer.account.my_cards.MyCardsActivity;
import com.welsafen.zambia.customer.account.my_friends.MyFriendsActivity;
import com.welsafen.zambia.customer.dao.Home;
import com.welsafen.zambia.customer.dao.NewUserService;
import com.welsafen.zambia.customer.dao.User;
import com.welsafen.zambia.customer.database.NewUserServices;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoggedInListActivity extends BaseActivity {
    View headerView;
    View footerView;
    View promotionsHeaderView;
    View shortcuts_headerView;

    DonutProgress dataProgress;
    DonutProgress daysProgress;

    SwipeRefreshLayout refreshLayout;

    TextView dataTextView;
    TextView daysTextView;
    private List<Home> homeList;
    Button paymentButton;
    Button paymentOtherButton;
    Button viewCardsButton;
    /**
     * Static, so it is shared by every instance of this screen. Each resume reads it to decide
     * whether the services reload shows the loading dialog, then resets it to false.
     */
    public static boolean hasGoneToPayment;
    Button viewBillsButton;
    Button editProfileButton;
    Button editAliasButton;
    Button notificationPreferenesButton;
    private int page_index = 0;
    private int page_size = 50;
    private Boolean load_more = true;
    Button logoutButton;
    /**
     * Number passed in the intent, with any "LTE-" removed. It preselects the matching service in
     * the spinner and is blanked once that service's balance has been requested, so the request
     * happens at most once per value.
     */
    String paymentMsisdn = "";
    Spinner services_spinner;
    /**
     * Subscriber username of the service now on screen. The top-up screens receive it through
     * their intent extras.
     */
    private String selectedMsisdn;
    /**
     * Alias and id of the displayed service, handed to the alias editor. Both stay empty until a
     * service has been displayed, so the editor can receive blanks.
     */
    String selectedAlias = "";
    String selectedServiceId = "";
    /**
     * True only until the first onResume, which skips its reload because onCreate has already
     * started one.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Home", R.layout.activity_logged_in_list);
        //Title bar
        this.titlebar_title.setText("My Account");
        this.titlebar_right_button.setVisibility(View.VISIBLE);
        this.titlebar_right_button.setBackgroundResource(R.drawable.settings);

        // The settings icon offers the same profile screen as the edit button, plus logout, in a
        // two-choice dialog.
        this.titlebar_right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoggedInListActivity.this);
                dialogBuilder.setTitle("My Account");
                dialogBuilder.setMessage("What would you like to do?")
                        .setCancelable(false)
                        .setPositiveButton("Edit Profile", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent editIntent = new Intent(LoggedInListActivity.this, Profile.class);
                                startActivity(editIntent);
                            }
                        }).setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Logout finishes this activity and starts the login screen. The dialog is
                        // cancelled afterwards so it does not stay attached to the finished
                        // window.
                        LoggedInListActivity.this.logout();
                        dialog.cancel();
                    }
                });
                AlertDialog alert = dialogBuilder.create();
                alert.show();
                // The builder marked the dialog non-cancellable, but this call after show()
                // overrides that, so back or an outside tap still dismisses it.
                alert.setCancelable(true);

            }
        });

        //Buttons
        dataProgress = (DonutProgress) findViewById(R.id.data);
        daysProgress = (DonutProgress) findViewById(R.id.days);

        dataTextView = (TextView) findViewById(R.id.data_textview);
        daysTextView = (TextView) findViewById(R.id.days_textview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);

        this.paymentButton = (Button) findViewById(R.id.payment_button);
        this.paymentOtherButton = (Button) findViewById(R.id.payment_other_button);
        this.viewBillsButton = (Button) findViewById(R.id.view_bills_button);
        this.editProfileButton = (Button) findViewById(R.id.edit_profile_button);
        this.editAliasButton = (Button) findViewById(R.id.edit_alias_button);
        this.notificationPreferenesButton = (Button) findViewById(R.id.notification_preferences_button);
        this.viewCardsButton = (Button) findViewById(R.id.view_cards);
        this.logoutButton = (Button) findViewById(R.id.logout_button);
        this.services_spinner = (Spinner) findViewById(R.id.service);

        this.editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = new Intent(LoggedInListActivity.this, Profile.class);
                startActivity(editIntent);
            }
        });

        this.editAliasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aliasIntent = new Intent(LoggedInListActivity.this, EditAliasActivity.class);
                aliasIntent.putExtra("alias", selectedAlias);
                aliasIntent.putExtra("serviceId", selectedServiceId);
                startActivity(aliasIntent);
            }
        });

        this.notificationPreferenesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent npIntent = new Intent(LoggedInListActivity.this, NotificationPreferencesActivity.class);
                startActivity(npIntent);
            }
        });

        this.paymentOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent paymentIntent = new Intent(LoggedInListActivity.this, MyFriendsActivity.class);
                // Started with FLAG_ACTIVITY_NEW_TASK, as are the cards screen and the top-up
                // screens below.
                paymentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(paymentIntent);
            }
        });

        this.viewCardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent paymentIntent = new Intent(LoggedInListActivity.this, MyCardsActivity.class);
                paymentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(paymentIntent);
            }
        });

        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        //Set preselected service
        paymentMsisdn = getIntent().getStringExtra("msisdn");

        // The prefix is stripped so that an intent value such as "LTE-" plus a number matches the
        // plain subscriber username stored on each cached service.
        if (null != paymentMsisdn) {
            if (!paymentMsisdn.isEmpty()) {
                paymentMsisdn = paymentMsisdn.replace("LTE-", "");
            }
        }

        //Init
        showLoader("Working", "Loading details...");
        ((TextView) findViewById(R.id.name)).setText(MyApplication.CurrentUser.FirstName);
        ((TextView) findViewById(R.id.subtitle)).setText(MyApplication.CurrentUser.EmailAddress);

        //Fetch data
        if (MyApplication.CurrentUser.Token.isEmpty()) {
            FetchData fetch = new FetchData();
            fetch.execute(sharedPreferences.getString("user_token", ""));
            tasks.add(fetch);
        } else {
            fetchServicesData();
        }

        //Call register notifications here
        if (MyApplication.reregister_device) {
            MyApplication.reregister_device = false;

            SharedPreferences.Editor editor = MyApplication.prefs.edit();
            editor.putBoolean("re-register device notifications", MyApplication.reregister_device);
            editor.commit();

            registerDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a payment the services are always reloaded with the loader showing; the first
        // resume leaves them to onCreate, which loads them once the user's token is known.
        if (!firstLoad) {
            // Resumes after the first one reload the services. The loader is shown only when
            // returning from a payment, so balances changed by that payment are visibly refreshed.
            refreshServicesData(hasGoneToPayment);
        }
        hasGoneToPayment = false;
        firstLoad = false;
        // The swipe spinner is stopped at once and the modal loader is used instead, so the two
        // progress indicators never show together.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                refreshServicesData(true);
            }
        });
    }

    /**
     * Shares the GetServices call and the fetchResponse callback with fetchServicesData. A refresh
     * therefore clears and rewrites the cache and rebuilds the spinner exactly as the first load
     * does.
     */
    private void refreshServicesData(boolean showLoad) {
        if (showLoad) {
            showLoader("Working", "Refreshing services...");
        }
        Map<String, String> params = new HashMap<>();
        API("GetServices", params, fetchResponse);
    }

    /**
     * Handles displaying of account dashboard for services
     * @param serviceId
     */
    public void displayPickedService(String serviceId) {

        Log("displaying picked");
        // Looks the service up by id in the Realm cache, not in the network response. Nothing is
        // shown when the id is no longer cached.
        RealmResults<NewUserServices> pickedResult = MyApplication.realm.where(NewUserServices.class).
                equalTo("id", serviceId).findAll();

        if (pickedResult.size() > 0) {
            selectedServiceId = pickedResult.get(0).getId();
            selectedAlias = pickedResult.get(0).getAlias();

            // A null alias, an empty one and the literal text "null" all become an empty string,
            // so the alias editor never receives the word "null".
            if (null == selectedAlias || selectedAlias.isEmpty() || selectedAlias.equals("null")) {
                selectedAlias = "";
            }


            Log("Remaining data :" + pickedResult.get(0).getData_remaining_raw());
            Log("Remaining after calc :" + pickedResult.get(0).getData_remaining_raw() / 1E09);
            // Raw data is treated as bytes and divided by 10^9 for decimal gigabytes. For example,
            // 2,500,000,000 becomes 2.5, which is shown as "2.50".
            double remainingGigabytes = pickedResult.get(0).getData_remaining_raw() / 1E09;
            Log("Remaining data in GIGS :" + remainingGigabytes);

            dataTextView.setText(String.format("%.2f", remainingGigabytes));
            daysTextView.setText(String.valueOf(pickedResult.get(0).getDaysRemaining()));

            double fullMonthData = 0;

            try {
                int progress = (int) Math.round((fullMonthData - pickedResult.get(0).getData_remaining_raw()) / fullMonthData * dataProgress.getMax());

                dataProgress.setProgress(dataProgress.getMax() - progress);
                dataProgress.setRotation(270f);

                // The days donut assumes a 30-day cycle and shows what is left. With 12 days
                // remaining and a max of 100: (30 − 12) / 30 × 100 = 60 used, so progress is set
                // to 100 − 60 = 40.
                int daysProgress = (int) Math.round((double) ((30 - pickedResult.get(0).getDaysRemaining())) / 30 * this.daysProgress.getMax());

                this.daysProgress.setProgress(this.daysProgress.getMax() - daysProgress);
                this.daysProgress.setRotation(270f);
            } catch (Exception e) {
            }

            findViewById(R.id.left_don).setVisibility(View.VISIBLE);

            findViewById(R.id.data).setVisibility(View.VISIBLE);
            dataProgress.setProgress(0);
            dataTextView.setVisibility(View.VISIBLE);
            // Unlimited plans take precedence over the remaining amount. Otherwise, any raw value
            // below 1 byte hides the number and shows "No data left" in place of the "GB" unit.
            if (pickedResult.get(0).getIs_unlimited()) {
                dataTextView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.no_data_tv)).setText("Unlimited Data");
            } else if (pickedResult.get(0).getData_remaining_raw() < 1) {
                dataTextView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.no_data_tv)).setText("No data left");
            } else {
                dataTextView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.no_data_tv)).setText("GB");
            }

            // Zero or negative days hide the count and show "No days left" in place of the "DAYS"
            // unit label.
            if (pickedResult.get(0).getDaysRemaining() < 1) {
                daysTextView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.no_days_tv)).setText("No days left");
            } else {
                daysTextView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.no_days_tv)).setText("DAYS");
            }

            // Kept so that the top-up dialogs, built later in the spinner listener, send the
            // number of whichever service was shown last.
            selectedMsisdn = pickedResult.get(0).getSubscriberUsername();
            Log.d("BWS", "Selected MSISDN: "+selectedMsisdn+", Payment MSISDN: "+paymentMsisdn);

            if (null!=paymentMsisdn) {
                // The balance is requested only when the displayed service is the one named in the
                // intent. Blanking paymentMsisdn first means later selections, or a reload of this
                // same service, do not request it again.
                if (!(paymentMsisdn.isEmpty()) && selectedMsisdn.equals(paymentMsisdn)) {
                    paymentMsisdn = "";
                    Map<String, String> params = new HashMap<>();
                    params.put("msisdn", selectedMsisdn);
                    API("GetServiceBalance", params, balanceResponse);
                }
            }
        }

    }

    AsyncResponse balanceResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject response) {
            Double balance = response.optDouble("balance");
            // The fresh balance replaces the gigabyte figure that displayPickedService wrote from
            // the cache, keeping the same two-decimal format.
            dataTextView.setText(String.format("%.2f", balance));
        }

        @Override
        public void taskError(String error) {
            // A failed balance request leaves the cached figure on screen and only shows a toast.
            popToast("Could not fetch updated balance - please check again after 5 minutes");
        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    /**
     * Handles fetching the usage data for the current selected service
     * @param serviceId service to fetch for
     */
    private void fetchUsageData(String serviceId) {
        TextView usageHeaderTV = findViewById(R.id.usage_header_tv);
        // The header shows progress text until usageResponse replaces it with a heading, an
        // empty-state text or an error text.
        usageHeaderTV.setText("Fetching usage...");
        Map<String, String> params = new HashMap<>();
        params.put("id", serviceId);
        API("GetServiceUsage",params,usageResponse);
    }

    /**
     * Rebuilds the usage list from scratch, with one inflated row per array entry.
     */
    private void adaptUsage(JSONArray usage) {
        // declaring linearlayout
        LinearLayout linearLayout = findViewById(R.id.list);
        // Clearing first means an empty array leaves no rows from the previously picked service.
        linearLayout.removeAllViews();
        for (int i=0;i<usage.length();i++) {
            JSONObject data = usage.optJSONObject(i);
            //inflating a usage row
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. The row receives its layout params when addView attaches
            // it to the list.
            View view = inflater.inflate(R.layout.row_usage, null, false);
            // accessing individual views of the row
            TextView nameText = view.findViewById(R.id.name_tv);
            TextView dataText = view.findViewById(R.id.data_tv);
            ProgressBar progressBar = view.findViewById(R.id.progressBarData);
            nameText.setText(data.optString("name"));
            dataText.setText(data.optString("data"));

            progressBar.setMax(100);
            // "percentage" is read as a fraction and scaled onto the 0–100 bar: 0.37 becomes 37. A
            // missing value defaults to 0, which gives an empty bar.
            progressBar.setProgress((int) (data.optDouble("percentage",0.0) * 100));
            // adding the row to the linearlayout
            linearLayout.addView(view);
        }
    }


    AsyncResponse usageResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject response) {
            Log.d("BWS", ""+response.toString());
            JSONArray usage = response.optJSONArray("usage");

            // Both branches pass the array to adaptUsage, so an empty result still clears rows
            // left by the previous service.
            if (usage.length()>0) {
                TextView usageHeaderTV = findViewById(R.id.usage_header_tv);
                usageHeaderTV.setText("RECENT DATA USAGE (30 DAYS)");
                adaptUsage(usage);
            } else {
                TextView usageHeaderTV = findViewById(R.id.usage_header_tv);
                usageHeaderTV.setText("No usage...");
                adaptUsage(usage);
            }

            // The loader is hidden here only on success. The error path changes only the header
            // text.
            hideLoader();

        }

        @Override
        public void taskError(String error) {
            // Failure
            Log.d("SERVICES ERROR", "" + error);
            TextView usageHeaderTV = findViewById(R.id.usage_header_tv);
            // Rows from the previously picked service stay in the list when this error text is
            // shown.
            usageHeaderTV.setText("Unable to get usage data");
        }

        @Override
        public void taskProgress(int progress) { }
    };

    /**
     * Fetch service data and display user dashboard
     */
    private void fetchServicesData() {
        // Same request as refreshServicesData, but the loader is always shown, with its own
        // message.
        showLoader("Working", "Fetching services");
        Map<String, String> params = new HashMap<>();
        API("GetServices", params, fetchResponse);
    }

    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject response) {
            // Success
            Log.d("SERVICES SUCCESS", "" + response.toString());

            // The response is expected to carry a "services" array. Its length decides whether the
            // cache is replaced or kept.
            JSONArray services = response.optJSONArray("services");
            int servicesCount = services.length();
            if (servicesCount > 0) {
                //Clear previous data
                RealmResults<NewUserServices> realmServices = MyApplication.realm.where(NewUserServices.class).findAll();
                MyApplication.realm.beginTransaction();
                realmServices.clear();
                MyApplication.realm.commitTransaction();

                // Each JSON object goes to the NewUserService constructor. The variable itself is
                // not read again; the spinner is later built only from the Realm query.
                for (int i = 0; i < servicesCount; i++) {
                    NewUserService service = new NewUserService(services.optJSONObject(i));
                }

                // The handler binds to the looper of the thread running this callback. The
                // one-shot timer fires after 500 ms on its own thread, cancels itself, and posts
                // the cache reload back through that handler so the views are touched there.
                final Handler handler = new Handler();
                Timer timer = new Timer();
                TimerTask doAsynchronousTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        handler.post(new Runnable() {
                            public void run() {
                                //Load data from realm
                                loadServicesFromCache();
                            }
                        });
                    }
                };
                timer.schedule(doAsynchronousTask, 500);
            } else {
                // An empty list keeps the old cache and shows whatever it still holds.
                loadServicesFromCache();
            }
        }

        @Override
        public void taskError(String error) {
            // Failure
            Log.d("SERVICES ERROR", "" + error);
            // On a network error the last cached services are shown, so the screen still works
            // offline.
            loadServicesFromCache();
        }

        @Override
        public void taskProgress(int progress) {
        }
    };

    /**
     * Gets service data from Realm database and displays it
     */
    public void loadServicesFromCache() {
        Log("Loading services from cache");
        // Hidden on entry so every load path ends the services loader here. The usage request
        // started by the spinner selection hides it again when it succeeds.
        hideLoader();
        final RealmResults<NewUserServices> results = MyApplication.realm.where(NewUserServices.class).findAll();
        List<String> serviceLabels = new ArrayList<>();
        int size = results.size();
        Log("Found services from cache: " + size);
        // Two loops over the same Realm results build the labels and the MSISDN list, so spinner
        // position i, results.get(i) and list entry i all refer to the same service.
        if (size > 0) {
            findViewById(R.id.service_details_layout).setVisibility(View.VISIBLE);
            for (int i = 0; i < size; i++) {
                String alias = results.get(i).getAlias();
                if (null != alias) {
                    // An empty alias or the literal "null" counts as no alias. Such services are
                    // labelled by id alone; others read as alias + " (" + id + ")", for example
                    // "Office (GPON-7)".
                    if (alias.isEmpty() || alias.equals("null")) {
                        alias = null;
                    }
                }
                if (null != alias) {
                    serviceLabels.add(alias + " (" + results.get(i).getId() + ")");
                } else {
                    serviceLabels.add(results.get(i).getId());
                }
            }

            // The shared MSISDN list gets the services' numbers, which the top-up and ticket
            // screens send on.
            MyApplication.servicesMSISDNList.clear();
            for (int i = 0; i < size; i++) {
                MyApplication.servicesMSISDNList.add(results.get(i).getSubscriberUsername());
            }
            //create the adapter
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_dropdown_item, serviceLabels);
            // Setting an adapter makes the spinner select position 0, which fires onItemSelected
            // once the listener below is attached. This is how the first service is displayed
            // without any tap.
            services_spinner.setAdapter(adapter);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item2);
            Log("Services list size" + serviceLabels.size());

            // Every selection redraws the donuts, requests usage, and rebinds both buttons, so
            // their actions always follow the current spinner position.
            services_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The spinner position indexes the Realm results directly. This relies on the
                    // label order built above.
                    displayPickedService(results.get(services_spinner.getSelectedItemPosition()).getId());
                    fetchUsageData(results.get(services_spinner.getSelectedItemPosition()).getId());

                    final String selectedServiceId = results.get(services_spinner.getSelectedItemPosition()).getId();
                    String serviceName = results.get(services_spinner.getSelectedItemPosition()).getName();

                    // Every kind of service lists its bills.
                    viewBillsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent billsIntent = new Intent(LoggedInListActivity.this, NewBillsActivity.class);
                            // The position is read again when the button is clicked, not when it
                            // is bound, so the bills screen opens for the service selected at
                            // click time.
                            billsIntent.putExtra("SERVICE_ID", results.get(services_spinner.getSelectedItemPosition()).getId());
                            startActivity(billsIntent);
                        }
                    });

                    // LTE services and any service whose name contains "PAYG" are prepaid, so the
                    // button sells top-ups. Other services starting with "GPON" get bill payment
                    // instead.
                    if (selectedServiceId.startsWith("LTE") || serviceName.contains("PAYG")) {

                        paymentButton.setText("PURCHASE TOP UP");
                        paymentButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Only LTE services offer a choice between card and mobile money.
                                // Other PAYG services go straight to mobile-money top-ups with
                                // their own id.
                                if (selectedServiceId.startsWith("LTE")) {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoggedInListActivity.this);
                                    dialogBuilder.setTitle("Purchase Top Up");
                                    dialogBuilder.setMessage("How would you like to pay?")
                                            .setCancelable(false)
                                            .setPositiveButton("Credit/Debit Card", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent paymentIntent = new Intent(LoggedInListActivity.this, Topups.class);
                                                    paymentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    paymentIntent.putExtra("MSISDN",selectedMsisdn);
                                                    startActivity(paymentIntent);
                                                }
                                            }).setNegativeButton("Mobile Money", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent paymentIntent = new Intent(LoggedInListActivity.this, ServiceTopups.class);
                                            paymentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // The mobile-money screen takes a service id, so the
                                            // "LTE-" prefix is put back in front of the subscriber
                                            // number, for example "LTE-" plus the number shown.
                                            paymentIntent.putExtra("SERVICE_ID", "LTE-" + selectedMsisdn);
                                            startActivity(paymentIntent);
                                        }
                                    });
                                    AlertDialog alert = dialogBuilder.create();
                                    alert.show();
                                    alert.setCancelable(true);
                                } else {
                                    Intent paymentIntent = new Intent(LoggedInListActivity.this, ServiceTopups.class);
                                    paymentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Captured as a final local when the service was selected, so
                                    // it always names the service that set this listener.
                                    paymentIntent.putExtra("SERVICE_ID", selectedServiceId);
                                    startActivity(paymentIntent);
                                }


                            }
                        });
                    } else if (results.get(services_spinner.getSelectedItemPosition()).getId().startsWith("GPON")) {

                        // For GPON services the payment button opens the same bills screen as the
                        // bills button, for the same service.
                        paymentButton.setText("PAY BILL");
                        paymentButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent billsIntent = new Intent(LoggedInListActivity.this, NewBillsActivity.class);
                                billsIntent.putExtra("SERVICE_ID", results.get(services_spinner.getSelectedItemPosition()).getId());
                                startActivity(billsIntent);
                            }
                        });

                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Moving the spinner to the service whose subscriber number matches the intent makes
            // onItemSelected display it. That in turn triggers the one-time balance request in
            // displayPickedService.
            if (null != paymentMsisdn) {
                if (!(paymentMsisdn.isEmpty())) {
                    for (int i = 0; i < results.size(); i++) {
                        if (paymentMsisdn.equals(results.get(i).getSubscriberUsername())) {
                            services_spinner.setSelection(i);
                            break;
                        }
                    }
                }
            }

            // The account number comes from the first cached service only. All services are taken
            // to share one customer id.
            findViewById(R.id.account_number_parent).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.account_number)).setText(results.get(0).getCustomer_id());
        } else {
            // With no services the details panel and account number are hidden. The spinner holds
            // a single placeholder label and no selection listener.
            hideLoader();
            findViewById(R.id.service_details_layout).setVisibility(View.GONE);
            serviceLabels.add("No services found");
            //create the adapter
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_dropdown_item, serviceLabels);
            services_spinner.setAdapter(adapter);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item2);
            findViewById(R.id.account_number_parent).setVisibility(View.GONE);
        }
    }

    /**
     * Formats a byte count with decimal units, using thresholds that are strictly greater than
     * each power of 1000. For example, 1,500,000 gives "1.50MB", while exactly 1,000,000,000 stays
     * at "1000.00MB".
     */
    private String evaluateData(double raw) {
        if (raw > 1000000000000.0) {
            double data = raw / 1000000000000.0;
            return String.format("%.2f", data) + "TB";
        }
        else if (raw > 1000000000.0) {
            double data = raw / 1000000000.0;
            return String.format("%.2f", data) + "GB";
        }
        else if (raw > 1000000.0) {
            double data = raw / 1000000.0;
            return String.format("%.2f", data) + "MB";
        }
        else if (raw > 1000.0) {
            double data = raw / 1000.0;
            return String.format("%.2f", data) + "KB";
        }
        else {
            double data = raw;
            return String.format("%.2f", data) + "B";
        }
    }

    /**
     * Rebuilds the user from the stored token off the main thread, then replaces the current user
     * and loads the services with its token.
     */
    private class FetchData extends AsyncTask<String, Object, User> {

        @Override
        protected User doInBackground(String... credentials) {
            // A task cancelled before it starts skips building the user. The cancellation callback
            // then reports it.
            if (isCancelled()) return null;
            return new User(credentials[0]);
        }

        @Override
        protected void onCancelled() {
            // Shows a "Load cancelled" error with an empty message whenever the task is cancelled.
            showError("Load cancelled", "");
        }

        @Override
        protected void onPostExecute(User user) {
            if (isCancelled()) showError("Load cancelled", "");
            else {
                // A user Id of 0 is treated as no valid session: feedback is hidden and no
                // services are requested, so the screen stays with the header from onCreate.
                if (user.Id == 0) {
                    hideFeedback();
                } else {
                    // The rebuilt user replaces the shared current user before the services call,
                    // so the header and the later screens see its details.
                    MyApplication.CurrentUser = user;
                    ((TextView) findViewById(R.id.name)).setText(user.FirstName);
                    ((TextView) findViewById(R.id.subtitle)).setText(user.EmailAddress);
                    fetchServicesData();
                }
            }
        }
    }

    public void logout() {
        MyApplication.CurrentUser = new User();
        MyApplication.servicesMSISDNList.clear();
        // Blanks the stored token, names and ticket fields instead of removing the keys. An empty
        // "user_token" is what the next start reads as having no session.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_token", "");
        editor.putString(MyApplication.PREFS_FirstNAME, "");
        editor.putString(MyApplication.PREFS_LastNAME, "");
        editor.putString("Ticket Email Address", "");
        editor.putString("Ticket ZOL ID", "");
        // apply() writes to disk asynchronously, which is why logout does not wait on it before
        // leaving.
        editor.apply();
        Intent i = new Intent(this, Login.class);
        // set the new task and clear flags
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // Notification unregistration runs after the login screen is started and before this
        // activity finishes.
        unRegisterDevice();
        finish();
    }
}
