/*
 * Collects a meter number and, once it is non-empty, sends it to the GetZesaDetails API call, then
 * opens ZesaPayment with the JSON result as a string extra named "bill". The title-bar button and
 * the keyboard Done action both hide the keyboard and call checkFields, so validation and lookup
 * follow a single path. A failed lookup shows its error text on the meter field. getBalance and
 * the two AsyncTask classes load the user profile from GetProfile or from a string, show the
 * balance and store the result in MyApplication.CurrentUser.
 */
package com.welsafen.zambia.customer.purchasezesa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.User;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen where the user enters a meter number; both the title-bar button and the keyboard Done
 * action look the meter up and open ZesaPayment with its details.
 */
public class PurchaseZesa extends BaseActivity {

    /**
     * Assigned in buildUI after the title-bar listener is created; that listener only reads it
     * when clicked, by which time it is set.
     */
    EditText meter_number_edittext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Purchase ZESA", R.layout.activity_purchasezesa);

        titlebar_title.setText("Purchase ZESA");
        buildUI();


    }



    @Override
    protected  void onResume(){
        super.onResume();
    }



    private void buildUI() {

        hideFeedback();

        titlebar_right_button.setVisibility(View.VISIBLE);
        titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
        // Hides the soft keyboard before validating, so an error or the next screen is not covered
        // by it.
        titlebar_right_button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(meter_number_edittext.getWindowToken(), 0);

                checkFields();
            }
        });


        meter_number_edittext = (EditText) findViewById(R.id.meter_number);
        meter_number_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action is consumed by returning true; any other action returns
                // false so the default editor handling still runs.
                if (id == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(meter_number_edittext.getWindowToken(), 0);

                    checkFields();

                    return true;
                }
                return false;
            }
        });



    }



    private void clearErrors(){
        meter_number_edittext.setError(null);
    }


    /**
     * Validates the single meter field and either focuses it with the required error or starts the
     * lookup. For example, "" fails and no request is sent, while " " is not empty to
     * TextUtils.isEmpty and goes to the API as typed.
     */
    public void checkFields(){

        // Reset errors.
        clearErrors();

        boolean cancel = false;
        // focusView is assigned in the same branch that sets cancel, so it is non-null whenever it
        // is focused below.
        View focusView = null;


        String meter_number = meter_number_edittext.getText().toString();
        if (TextUtils.isEmpty(meter_number)) {
            meter_number_edittext.setError(getString(R.string.error_field_required));
            focusView = meter_number_edittext;
            cancel = true;
        }



        if (cancel) {
            focusView.requestFocus();
        } else {
            getZESADetails();
        }
    }


    /**
     * Sends the raw field text as "meternumber"; ZesaPayment parses the whole success response
     * back into a Bill from the "bill" extra.
     */
    private void getZESADetails(){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("meternumber", meter_number_edittext.getText().toString());

        API("GetZesaDetails", params, new AsyncResponse() {
            @Override
            public void taskSuccess(JSONObject result) {

                Log.d("ZESA SUCCESS", result.toString());

                // The meter's details are the bill that the payment screen pays.
                Intent paymentIntent = new Intent(PurchaseZesa.this, ZesaPayment.class);
                paymentIntent.putExtra("bill", result.toString());
                startActivity(paymentIntent);

            }

            @Override
            public void taskError(String error) {

                Log.d("ZESA FAILED", error);
                // The server's error text becomes the field's error, so the user sees the reason
                // next to the meter number.
                meter_number_edittext.setError(error);

            }

            public void taskProgress(int progress){}
        });
    }

    /**
     * Shows "..." while GetProfile runs, then sets the cached CurrentUser balance right after
     * starting the call. On success the fresh balance replaces it and the user is saved in the
     * background; on error the cached balance is shown again. The colour is chosen once, from the
     * cached text, and neither callback recolours it: "-12.00" contains "-" and turns green, any
     * other text red.
     */
    private void getBalance(){

        final TextView balance = (TextView) findViewById(R.id.balance);
        balance.setText("...");


        API("GetProfile", new HashMap<String, String>(), new AsyncResponse() {
            @Override
            public void taskSuccess(JSONObject result) {

                User gotUser = new User(result.optJSONObject("user"));

                balance.setText(gotUser.getBalance());


                UpdateData updateTask = new UpdateData();
                updateTask.execute(result.optJSONObject("user"));
                // Added to the tasks collection so it is tracked with the activity's other
                // background work.
                tasks.add(updateTask);

                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

                Date now = new Date();
                // Records when the balance was last fetched, as a formatted date under
                // "balance_check".
                prefsEditor.putString("balance_check", Utils.formatDateAsString(now));

                prefsEditor.apply();

            }

            @Override
            public void taskError(String error) {

                balance.setText(MyApplication.CurrentUser.getBalance());

            }

            public void taskProgress(int progress){}
        });

        balance.setText(MyApplication.CurrentUser.getBalance());

        if (balance.getText().toString().contains("-")) {
            balance.setTextColor(Color.parseColor("#008000"));
        } else {
            balance.setTextColor(Color.parseColor("#FF0000"));

        }
    }




    /**
     * Builds a User from the profile JSON off the main thread, saves it and makes it the current
     * user; it returns false only when cancelled before any work is done.
     */
    private class UpdateData extends AsyncTask<JSONObject, Object, Boolean> {

        @Override
        protected Boolean doInBackground(JSONObject... args) {

            if (isCancelled()) return false;

            User user = new User(args[0]);

            user.Save();
            MyApplication.CurrentUser = user;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean loadSuccess) {
        }

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Builds a User from a string in the background; on the main thread a cancelled load or a user
     * whose Id is 0 shows an error, otherwise the user becomes current and the screen is rebuilt.
     */
    private class FetchData extends AsyncTask<String, Object, User> {

        @Override
        protected User doInBackground(String... args) {

            if (isCancelled()) return null;

            return new User(args[0]);
        }

        @Override
        protected void onPostExecute(User fetchedUser) {

            if (isCancelled()) {
                showError("Load cancelled", "");
            }
            else if(fetchedUser.Id == 0){
                showError("Whoops!", "Could not load details");
            }else{
                MyApplication.CurrentUser = fetchedUser;
                hideFeedback();
                buildUI();
            }
        }

        @Override
        protected void onCancelled() {
            showError("Load cancelled", "");
        }
    }

}
