/*
 * Takes a bill passed as a JSON string extra and lets the user pay it by one of two methods, then
 * follows the payment to a result. paymentMethod, switched by the two image buttons, decides which
 * fields are required, which Initiate API call submitPayment makes and which branch sendResponse
 * takes. The "ecocash" branch polls PollEcoCashPayment through handler every 15 seconds until it
 * succeeds or reports "failed". The other branch loads the returned browseUrl in the WebView and
 * polls PollPayNowPayment once, when a finished page's URL contains "pollpaynowpayment". The
 * title-bar button swaps between submit and close as the flow moves on, and onDestroy stops
 * pending polls.
 */
package com.welsafen.zambia.customer.purchasezesa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Bill;

import java.util.HashMap;

import org.json.JSONObject;

public class ZesaPayment extends BaseActivity {

    /**
     * Changed only by setupEcocash and setupPaynow; onCreate calls setupEcocash, so submitPayment
     * always sees "ecocash" or "paynow".
     */
    private String paymentMethod = "";
    private String custkey= "";
    /**
     * Filled from the Initiate response and read later by paynowComplete; optInt yields 0 if the
     * response has no "transId".
     */
    private int transId = 0;
    /**
     * Cleared in onDestroy so that a poll request already in flight does not schedule another one.
     */
    private boolean pollable = true;
    /**
     * Stays an empty Bill when the extra is missing or cannot be parsed.
     */
    private Bill selectedBill = new Bill();
    /**
     * Created with no Looper argument while the activity is constructed, so posted polls run on
     * the main thread and can touch views.
     */
    private final Handler handler = new Handler();

    WebView webview;
    ImageButton ecocash_button;
    ImageButton paynow_button;
    EditText msisdn;
    EditText amount;
    EditText authemail;
    TextView msisdn_label;
    TextView authemail_label;
    TextView payment_help;
    TextView address_label;

    /**
     * Checks amount, then msisdn, then authemail only for "paynow", stopping at the first empty
     * field: amount "50" with an empty msisdn marks msisdn and sends nothing. The title-bar button
     * is hidden before sending so it cannot be tapped again until an error restores it. authemail
     * is sent for both methods, even while it is hidden.
     */
    View.OnClickListener submitPayment = new View.OnClickListener(){
        public void onClick(View v){
            if(amount.getText().toString().isEmpty()){
                amount.setError("Required");
                return;
            }else{
                amount.setError(null);
            }
            if(msisdn.getText().toString().isEmpty()){
                msisdn.setError("Required");
                return;
            }else{
                msisdn.setError(null);
            }
            if(paymentMethod.equalsIgnoreCase("paynow") && authemail.getText().toString().isEmpty()){
                authemail.setError("Required");
                return;
            }else{
                authemail.setError(null);
            }

            titlebar_right_button.setVisibility(View.GONE);
            Utils.hideKeyboard((Activity) context);
            showLoader("Working","Submitting your payment...");
            HashMap<String,String> payParams = new HashMap<>();
            payParams.put("msisdn",getValue(R.id.msisdn));
            payParams.put("amount",getValue(R.id.amount));
            payParams.put("authemail",getValue(R.id.authemail));
            payParams.put("custkey",custkey);
            payParams.put("billkey",selectedBill.number);
            // Any method other than "ecocash", compared case-insensitively, goes to
            // InitiatePayNowPayment.
            String urlKey = paymentMethod.equalsIgnoreCase("ecocash") ? "InitiateEcoCashPayment" : "InitiatePayNowPayment";
            API(urlKey,payParams,sendResponse);
        }
    };
    /**
     * Both branches store transId; the "ecocash" branch starts the first poll, and the other
     * branch opens the browseUrl page.
     */
    AsyncResponse sendResponse = new AsyncResponse(){

        @Override
        public void taskSuccess(JSONObject result) {
            if(paymentMethod.equalsIgnoreCase("ecocash")){
                showLoader("Pending","Please validate this payment using EcoCash...");
                transId = result.optInt("transId");
                pollEcoCashResult(transId);
            }else{
                showLoader("Pending","Please complete this payment on paynow.co.zw");
                transId = result.optInt("transId");
                String browseUrl = result.optString("browseUrl");
                gotoPaynow(transId,browseUrl);
            }
        }
        @Override
        public void taskError(String error) {
            titlebar_right_button.setVisibility(View.VISIBLE);
            hideLoader();
            popToast("Could not complete payment");
        }
        @Override
        public void taskProgress(int progress) {}
    };
    /**
     * Blanks and hides the WebView and restores the submit button; no API call is made, so the
     * payment is not polled.
     */
    View.OnClickListener closePaynow = new View.OnClickListener(){
        public void onClick(View v){
            webview.loadData("","","");
            webview.setVisibility(View.GONE);
            hideLoader();
            titlebar_right_button.setVisibility(View.VISIBLE);
            titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
            titlebar_right_button.setOnClickListener(submitPayment);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, "Make a payment", R.layout.activity_zesa_payment);

        titlebar_title.setText("Make a payment");

        // A missing extras Bundle or unparsable JSON throws here and is ignored, which leaves the
        // default empty Bill.
        try{
            Bundle extras = getIntent().getExtras();
            String selectedBillString = extras.getString("bill");
            if(selectedBillString != null){
                selectedBill = new Bill(new JSONObject(selectedBillString));
            }
        } catch (Exception ex){

        }

        address_label = (TextView) findViewById(R.id.address_label);
        ecocash_button = (ImageButton) findViewById(R.id.ecocash_button);
        paynow_button = (ImageButton) findViewById(R.id.paynow_button);
        amount = (EditText)findViewById(R.id.amount);
        msisdn = (EditText)findViewById(R.id.msisdn);
        authemail = (EditText)findViewById(R.id.authemail);
        msisdn_label = (TextView) findViewById(R.id.msisdn_label);
        authemail_label = (TextView) findViewById(R.id.authemail_label);
        payment_help = (TextView) findViewById(R.id.payment_help);
        webview = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webview.getSettings();
        // Scripts are enabled for the loaded payment page, and setting a WebViewClient keeps
        // navigation inside the view so that each finished page reaches paynowComplete.
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                paynowComplete(url);
            }
        });

        ecocash_button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                setupEcocash();
            }
        });
        paynow_button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                setupPaynow();
            }
        });

        // Sets the initial method and field layout before the user's details are filled in.
        setupEcocash();
        custkey = MyApplication.CurrentUser.ZolId;

        // Prefills the amount from the bill's owing value if it is above 0, otherwise from the
        // user's CurrentBalance if that is above 0, otherwise leaves it blank; for example, owing
        // 0 with a positive balance shows the balance.
        if (selectedBill.owing > 0) {
            amount.setText(selectedBill.owing.toString());
        }
        else if (MyApplication.CurrentUser.CurrentBalance > 0) {
            amount.setText(MyApplication.CurrentUser.CurrentBalance.toString());
        }

        msisdn.setText(MyApplication.CurrentUser.MobileNumber);
        authemail.setText(MyApplication.CurrentUser.EmailAddress);
        titlebar_right_button.setVisibility(View.VISIBLE);
        titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
        titlebar_right_button.setOnClickListener(submitPayment);
    }

    /**
     * Highlights the first button, shows the mobile-number label and hides the email field, which
     * this method does not require.
     */
    private void setupEcocash(){
        paymentMethod = "ecocash";
        payment_help.setText("Pay with EcoCash");
        ecocash_button.setBackgroundResource(R.drawable.outline_box);
        paynow_button.setBackgroundColor(0xFFEEEEEE);
        msisdn_label.setText("ECOCASH CELL NUMBER");
        authemail_label.setVisibility(View.GONE);
        authemail.setVisibility(View.GONE);
    }
    /**
     * Highlights the second button and shows the email field, which submitPayment requires for
     * this method.
     */
    private void setupPaynow(){
        paymentMethod = "paynow";
        payment_help.setText("Pay with Visa, MasterCard or Telecash");
        ecocash_button.setBackgroundColor(0xFFEEEEEE);
        paynow_button.setBackgroundResource(R.drawable.outline_box);
        msisdn_label.setText("CELL NUMBER");
        authemail_label.setVisibility(View.VISIBLE);
        authemail.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the title-bar button into a close button, so it must be put back to submitPayment
     * whenever the web step ends.
     */
    private void gotoPaynow(int paymentId, String url){
        webview.loadUrl(url);
        webview.setVisibility(View.VISIBLE);
        titlebar_right_button.setVisibility(View.VISIBLE);
        titlebar_right_button.setBackgroundResource(R.drawable.button_close);
        titlebar_right_button.setOnClickListener(closePaynow);
    }

    /**
     * Each call schedules one request 15000 ms later. A "failed" error ends polling and restores
     * submit, while any other error schedules the next poll while pollable is true, so requests
     * repeat about every 15 seconds until success, "failed" or destroy.
     */
    private void pollEcoCashResult(final int transId){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log("**pollEcoCashResult**");
                HashMap<String,String> payParams = new HashMap<>();
                payParams.put("tid",String.valueOf(transId));
                // The number is read from the field at poll time, not from when the payment was
                // submitted.
                payParams.put("msisdn",getValue(R.id.msisdn));
                API("PollEcoCashPayment",payParams,new AsyncResponse() {
                    @Override
                    public void taskSuccess(JSONObject result) {
                        showFeedback(R.drawable.icon_complete, "Payment Complete", "Thanks for your payment");
                        titlebar_right_button.setVisibility(View.GONE);
                    }
                    @Override
                    public void taskError(String error) {
                        //pollable check is necessary incase the user navigates away from this view before the delayed function fires this runs.
                        if(error.equalsIgnoreCase("failed")){
                            titlebar_right_button.setVisibility(View.VISIBLE);
                            hideLoader();
                            popToast("Could not complete payment");
                        }else{
                            if(pollable){
                                pollEcoCashResult(transId);
                            }
                        }

                    }
                    public void taskProgress(int progress){}
                });
            }
        }, 15000);
    }

    /**
     * Runs for every finished page, but only a URL containing "pollpaynowpayment" ends the web
     * step; it then blanks and hides the view and checks the result with a single poll.
     */
    private void paynowComplete(String url){
        if(url.contains("pollpaynowpayment")){
            webview.loadData("","","");
            webview.setVisibility(View.GONE);
            showLoader("Pending","Verifying payment...");
            pollPaynowResult(transId);
        }
    }
    /**
     * Unlike the other poll, this makes exactly one request: any error restores the submit button
     * and listener so the user can try again.
     */
    private void pollPaynowResult(int paymentId){
        Log("**pollPayNowResult**");
        HashMap<String,String> getParams = new HashMap<>();
        getParams.put("tid",String.valueOf(paymentId));
        getParams.put("msisdn",getValue(R.id.msisdn));
        API("PollPayNowPayment",getParams,new AsyncResponse() {
            @Override
            public void taskSuccess(JSONObject result) {
                showFeedback(R.drawable.icon_complete, "Payment Complete", "Thanks for your payment");
                titlebar_right_button.setVisibility(View.GONE);
            }
            @Override
            public void taskError(String error) {
                titlebar_right_button.setVisibility(View.VISIBLE);
                titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
                titlebar_right_button.setOnClickListener(submitPayment);
                hideLoader();
                popToast("Could not complete payment");
            }
            public void taskProgress(int progress){}
        });
    }
    private void setValue(int id, String val){
        EditText t = (EditText) findViewById(id);
        t.setText(val);
    }
    /**
     * Assumes the id belongs to an EditText and returns its current text, so values are read when
     * the request is built.
     */
    private String getValue(int id){
        EditText t = (EditText) findViewById(id);
        return t.getText().toString();
    }

    /**
     * Removing all callbacks with a null token drops a poll not yet fired, and clearing pollable
     * stops a poll whose request is already in flight from scheduling another.
     */
    @Override
    protected void onDestroy() {
        pollable = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
