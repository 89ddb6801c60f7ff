/*
 * Takes a payment from the signed-in customer by one of two methods, "ecocash" or "paynow", chosen
 * with two toggle buttons that rewrite the form and set paymentMethod. The title-bar button
 * submits the form to an Initiate API. For "ecocash" the screen then polls the server every 15
 * seconds until the payment completes or fails. For "paynow" it opens the returned checkout URL in
 * the embedded WebView and polls once when a page URL contains "pollpaynowpayment". The fields
 * paymentMethod, transId and custkey carry state from the submit to its response and the polling
 * callbacks, and onDestroy stops any pending poll.
 */
package com.welsafen.zambia.customer.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Payment extends BaseActivity {

	/**
	 * Set to "ecocash" by onCreate's call to setupEcocash. It decides which fields are validated,
	 * which Initiate API is called and how its response is handled.
	 */
	private String paymentMethod = "";
	private String custkey = "";
	/**
	 * Id returned by the Initiate call, kept here so paynowComplete, which the WebView triggers
	 * later, can pass it to pollPaynowResult.
	 */
	private int transId = 0;
	/**
	 * Cleared in onDestroy so that an EcoCash poll whose request is already in flight does not
	 * schedule another one after the screen is gone.
	 */
	private boolean pollable = true;
	private Bill selectedBill = new Bill();
	/**
	 * Schedules the delayed EcoCash polls. All of its pending callbacks are removed in onDestroy.
	 */
	private final Handler handler = new Handler();

	ImageButton ecocash_button;
	ImageButton paynow_button;
	EditText amount;
	EditText msisdn;
	EditText authemail;
	TextView msisdn_label;
	TextView authemail_label;	
	TextView payment_help;
	WebView webview;

	/*
	 * Entry Point
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before the base onCreate runs so the flag is already in place when it does.
		authentication_required = true;

		super.onCreate(savedInstanceState,"Make a payment" ,R.layout.activity_payment);
		titlebar_title.setText("Make a payment");

		// Check if a bill was passed in
		try {
			// A missing extras bundle, a missing key or bad JSON all end in the empty catch and
			// leave the default Bill, so the screen still opens with no bill selected.
			String payload = this.getIntent().getExtras().getString("bill");
			if (payload != null) {
				this.selectedBill = new Bill(new JSONObject(payload));
			}
		} catch (Exception e) {}

		// References
		ecocash_button = (ImageButton) findViewById(R.id.ecocash_button);
		paynow_button = (ImageButton) findViewById(R.id.paynow_button);
		amount = (EditText) findViewById(R.id.amount);
		msisdn = (EditText) findViewById(R.id.msisdn);
		authemail = (EditText) findViewById(R.id.authemail);
		msisdn_label = (TextView) findViewById(R.id.msisdn_label);
		authemail_label = (TextView) findViewById(R.id.authemail_label);
		payment_help = (TextView) findViewById(R.id.payment_help);

		// Web View
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Every finished page load in the checkout goes to paynowComplete, which ignores all but
		// the return URL.
		webview.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {

				paynowComplete(url);

			}

		});


		// Button Actions
		ecocash_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setupEcocash();
			}
		});
		paynow_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setupPaynow();
			}
		});

		// Init

		// Default payment method
		setupEcocash();

		// Fill in details based on stored preferences and passed data
		custkey = MyApplication.CurrentUser.ZolId;
		// The amount is prefilled with the bill's owing amount if it is positive, else with the
		// user's current balance if that is positive, else it stays blank. For example, owing 0
		// and balance 120 gives 120.
		if (selectedBill.owing>0){
			amount.setText(selectedBill.owing.toString());
		} else {
			if (MyApplication.CurrentUser.CurrentBalance>0){
				amount.setText(MyApplication.CurrentUser.CurrentBalance.toString());
			}
		}
		msisdn.setText(MyApplication.CurrentUser.MobileNumber);
		authemail.setText(MyApplication.CurrentUser.EmailAddress);
        
		// Submit button
		titlebar_right_button.setVisibility(View.VISIBLE);
		titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
		// This title-bar button is later switched to close the checkout and then back to submit,
		// so its listener is reassigned in several places.
		titlebar_right_button.setOnClickListener(submitPayment);

	}

	/*
	 * ECOCASH/PAYNOW
	 */

	private void setupEcocash(){

		// Hides the email field and its label because only the paynow path requires an email. The
		// field keeps its text and is still sent on submit.
		paymentMethod = "ecocash";
		payment_help.setText("Pay with EcoCash");
		ecocash_button.setBackgroundResource(R.drawable.outline_box);
		paynow_button.setBackgroundColor(0xffeeeeee);
		msisdn_label.setText("ECOCASH CELL NUMBER");
		authemail_label.setVisibility(View.GONE);
		authemail.setVisibility(View.GONE);

	}

	/**
	 * Shows the email field again and moves the outline highlight to the paynow button. From then
	 * on the submit check requires an email.
	 */
	private void setupPaynow(){

		paymentMethod = "paynow";
		payment_help.setText("Pay with Visa, MasterCard or Telecash");
		ecocash_button.setBackgroundColor(0xffeeeeee);
		paynow_button.setBackgroundResource(R.drawable.outline_box);
		msisdn_label.setText("CELL NUMBER");
		authemail_label.setVisibility(View.VISIBLE);
		authemail.setVisibility(View.VISIBLE);

	}

	/*
	 * Submit button and response
	 */

	private void gotoPaynow(int transId,String url){
		// Load Paynow
		webview.loadUrl(url);
		webview.setVisibility(View.VISIBLE);
		// The right button becomes a close button so the user can dismiss the checkout without
		// finishing it. The loader shown by sendResponse stays up until closePaynow hides it.
		titlebar_right_button.setVisibility(View.VISIBLE);
		titlebar_right_button.setBackgroundResource(R.drawable.button_close);
		titlebar_right_button.setOnClickListener(closePaynow);
	}

	/**
	 * Each call schedules one poll 15 seconds later, since postDelayed takes milliseconds. The
	 * error handler makes the next call, so polls repeat until the server reports success, returns
	 * the error text "failed", or the activity is destroyed.
	 */
	private void pollEcoCashResult(final int transId){

		handler.postDelayed(new Runnable() {				  
			@Override				  
			public void run() {	
				Log("**pollEcoCashResult**");					
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("tid",String.valueOf(transId));
				// The number is read from the field at poll time, so an edit made while waiting
				// changes what later polls send.
				params.put("msisdn",getValue(R.id.msisdn));	
				API("PollEcoCashPayment",params,new AsyncResponse() {

					@Override
					public void taskSuccess(JSONObject json) {
						showFeedback(R.drawable.icon_complete, "Payment Complete","Thanks for your payment");	
						titlebar_right_button.setVisibility(View.GONE);
					}

					// Only the error text "failed" (in any case) ends polling. Any other error,
					// including a network failure, is treated as still pending.
					@Override
					public void taskError(String error) {
						// process is complete but it failed for some reason
						if (error.equalsIgnoreCase("failed")){
							titlebar_right_button.setVisibility(View.VISIBLE);
							hideLoader();
							popToast("Could not complete payment");
						} else {
							// otherwise keep polling
							if (pollable){
								// Each retry waits another 15 seconds, so the fourth poll runs
								// about a minute after the payment was submitted.
								pollEcoCashResult(transId);
							}
						}
					}

					@Override
					public void taskProgress(int update) {}});
			}		
		}, 15000);

	}

	private void paynowComplete(String url) {

		// Runs for every page the WebView finishes. Only a URL containing "pollpaynowpayment"
		// counts as the checkout's return; the page is then blanked and hidden before the single
		// verification poll.
		if (url.contains("pollpaynowpayment")){
			webview.loadData("","","");
			webview.setVisibility(View.GONE);
			showLoader("Pending","Verifying payment...");
			pollPaynowResult(transId);
		}

	}

	/**
	 * Polls once, with no delay and no retry. Any error restores the submit button so the user can
	 * try again.
	 */
	private void pollPaynowResult(final int transId){

		Log("**pollPayNowResult**");		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("tid",String.valueOf(transId));
		params.put("msisdn",getValue(R.id.msisdn));	
		API("PollPayNowPayment",params,new AsyncResponse() {

			@Override
			public void taskSuccess(JSONObject json) {
				showFeedback(R.drawable.icon_complete, "Payment Complete","Thanks for your payment");	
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

			@Override
			public void taskProgress(int update) {}});

	}

	/*
	 * Callbacks
	 */

	OnClickListener submitPayment = new OnClickListener() {
		// The checks run in the order amount, number, email, and each failure returns at once, so
		// only the first empty field is marked. For example, if amount and number are both empty,
		// only amount is flagged.
		public void onClick(View v) {

			// Validate

			if(getValue(R.id.amount).isEmpty()){
				amount.setError("Required");
				return;
			} else {
				amount.setError(null);
			}

			if(getValue(R.id.msisdn).isEmpty()){
				msisdn.setError("Required");
				return;
			} else {
				msisdn.setError(null);
			}

			// The email is required only for "paynow". For "ecocash", any earlier error on it is
			// cleared instead.
			if(paymentMethod.equalsIgnoreCase("paynow") && getValue(R.id.authemail).isEmpty()){
				authemail.setError("Required");
				return;
			} else {
				authemail.setError(null);
			}

			// Send Request
			titlebar_right_button.setVisibility(View.GONE);
			Utils.hideKeyboard((Activity) context);
			// Because the submit button is already hidden, a second tap cannot start another
			// payment while this one runs. Each error handler shows the button again.
			showLoader("Working","Submitting your payment...");		
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("msisdn",getValue(R.id.msisdn));
			params.put("amount",getValue(R.id.amount));
			// The email is sent even for "ecocash", where its field is hidden. billkey comes from
			// the default Bill when no bill was passed in.
			params.put("authemail",getValue(R.id.authemail));
			params.put("custkey",custkey);	
			params.put("billkey",selectedBill.number);
			// Any method other than "ecocash" goes to the paynow API.
			String api = "InitiatePayNowPayment";
			if (paymentMethod.equalsIgnoreCase("ecocash")){
				api = "InitiateEcoCashPayment";
			}
			API(api,params,sendResponse);

		}
	};

	AsyncResponse sendResponse = new AsyncResponse() {
		public void taskSuccess(JSONObject json) {

			if (paymentMethod.equalsIgnoreCase("ecocash")){
				showLoader("Pending","Please validate this payment using EcoCash...");				
				// optInt yields 0 when the response has no transId, and that 0 is then what gets
				// polled.
				transId = json.optInt("transId");
				pollEcoCashResult(transId);
			} else {
				showLoader("Pending","Please complete this payment on paynow.co.zw");					
				transId = json.optInt("transId");
				String browseUrl = json.optString("browseUrl");
				gotoPaynow(transId,browseUrl);
			}

		}
		public void taskError(String error) {
			titlebar_right_button.setVisibility(View.VISIBLE);
			hideLoader();
			popToast("Could not complete payment");
		}
		public void taskProgress(int update) {}
	};

	OnClickListener closePaynow = new OnClickListener() {
		public void onClick(View v) {

			// Undoes gotoPaynow: blanks and hides the checkout and restores the submit button.
			// transId stays set until the next submit replaces it.
			webview.loadData("","","");
			webview.setVisibility(View.GONE);
			hideLoader();
			titlebar_right_button.setVisibility(View.VISIBLE);
			titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
			titlebar_right_button.setOnClickListener(submitPayment);

		}
	};


	private void setValue(int field,String val){
		((EditText) findViewById(field)).setText(val);
	}

	/**
	 * Looks the field up by view id, so the id must belong to an EditText in the layout or the
	 * cast fails.
	 */
	private String getValue(int field){
		return ((EditText) findViewById(field)).getText().toString();
	}

	@Override
	protected void onDestroy() {
		// Both steps are needed. Removing callbacks drops a poll still waiting on the handler,
		// while pollable stops a request already sent from scheduling a new one when it errors.
		pollable = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
