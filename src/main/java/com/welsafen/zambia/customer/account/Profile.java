/*
 * Shows and edits the signed-in user's profile. onCreate requests "GetProfile". On success,
 * fetchResponse fills the seventeen form fields and only then wires the title-bar submit button,
 * so nothing can be saved before the form has loaded. Submitting sends every field to
 * "UpdateProfile". On success, sendResponse starts UpdateData, which copies the first and last
 * name into MyApplication.CurrentUser and saves it.
 */
package com.welsafen.zambia.customer.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.User;

import java.util.HashMap;

import org.json.JSONObject;

public class Profile extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before the base onCreate runs so the flag is in place when it does.
		authentication_required = true;

		super.onCreate(savedInstanceState,"My Profile",R.layout.activity_profile);
		titlebar_title.setText("My Profile");

		// Get user details
		showLoader("Loading","Fetching your information...");
		// The map is empty because the profile request carries no parameters of its own.
		HashMap<String, String> params = new HashMap<String, String>();
		API("GetProfile",params,fetchResponse);

	}

	/*
	 * API VOODOO 
	 */

	AsyncResponse fetchResponse = new AsyncResponse() {
		public void taskSuccess(JSONObject json) {

			hideLoader();
			User user = new User(json.optJSONObject("user"));

			setValue(R.id.prefix,user.Prefix);
			setValue(R.id.firstname,user.FirstName);
			setValue(R.id.lastname,user.LastName);
			setValue(R.id.jobtitle,user.JobTitle);
			setValue(R.id.company,user.Company);
			setValue(R.id.company2,user.Company2);
			setValue(R.id.address_line1,user.AddressLine1);
			setValue(R.id.address_line2,user.AddressLine2);
			setValue(R.id.city,user.City);;
			setValue(R.id.country,user.Country);
			setValue(R.id.work_phone,user.WorkPhone);
			setValue(R.id.fax,user.Fax);
			setValue(R.id.home_phone,user.HomePhone);	
			setValue(R.id.mobile_number,user.MobileNumber);
			setValue(R.id.billing_email,user.BillingEmail);
			setValue(R.id.emails,user.Emails);
			setValue(R.id.website,user.Website);

			// The submit button is wired only after a successful load. If loading fails, the error
			// is shown and no save action is attached here.
			titlebar_right_button.setVisibility(View.VISIBLE);
			titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
			titlebar_right_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Hidden while saving so a second tap cannot send a second update. The error
					// handler shows it again.
					titlebar_right_button.setVisibility(View.GONE);
					Utils.hideKeyboard((Activity) context);
					showLoader("Working","Saving your details...");		
					HashMap<String,String> params = new HashMap<String,String>();
					// Each key matches the User field name, and every field is sent, including
					// empty ones.
					params.put("Prefix",getValue(R.id.prefix));
					params.put("FirstName",getValue(R.id.firstname));
					params.put("LastName",getValue(R.id.lastname));
					params.put("JobTitle",getValue(R.id.jobtitle));
					params.put("Company",getValue(R.id.company));
					params.put("Company2",getValue(R.id.company2));
					params.put("AddressLine1",getValue(R.id.address_line1));
					params.put("AddressLine2",getValue(R.id.address_line2));
					params.put("City",getValue(R.id.city));
					params.put("Country",getValue(R.id.country));
					params.put("WorkPhone",getValue(R.id.work_phone));
					params.put("Fax",getValue(R.id.fax));
					params.put("HomePhone",getValue(R.id.home_phone));
					params.put("MobileNumber",getValue(R.id.mobile_number));
					params.put("BillingEmail",getValue(R.id.billing_email));
					params.put("Emails",getValue(R.id.emails));
					params.put("Website",getValue(R.id.website));
					API("UpdateProfile",params,sendResponse);		

				}
			});

		}

		// A load failure leaves the form unfilled and offers no save button.
		public void taskError(String error) {			
			showError("There was an error",error);
		}

		public void taskProgress(int update) {			
		}

	};

	AsyncResponse sendResponse = new AsyncResponse() {
		public void taskSuccess(JSONObject json) {		

			// Runs only after the server accepts the update, so the locally stored user changes
			// only when the save succeeded. The task is also added to the inherited tasks list.
			UpdateData savedata = new UpdateData();
			savedata.execute();				
			tasks.add(savedata);	

			// Feedback is shown straight away, without waiting for UpdateData to finish.
			showFeedback(R.drawable.icon_complete,"Complete","Your profile was updated");

		}
		public void taskError(String error) {
			hideLoader();
			titlebar_right_button.setVisibility(View.VISIBLE);
			popToast("Could not update profile");
		}
		public void taskProgress(int update) {}
	};

	/*
	 * Utils
	 */

	private void setValue(int field,String val){
		((EditText) findViewById(field)).setText(val);
	}

	private String getValue(int field){
		return ((EditText) findViewById(field)).getText().toString();
	}

	/*
	 * Async
	 */

	private class UpdateData extends AsyncTask<JSONObject, Object, Boolean> {

		/**
		 * Copies only the first and last name from the form into the stored current user and then
		 * calls Save; the other fields are kept only on the server. If the task was already
		 * cancelled, it returns false without changing anything.
		 */
		@Override
		protected Boolean doInBackground(JSONObject... jsonobject) {

			if (isCancelled()){return false;}

			MyApplication.CurrentUser.FirstName = getValue(R.id.firstname);
			MyApplication.CurrentUser.LastName = getValue(R.id.lastname);
			MyApplication.CurrentUser.Save();

			return true;

		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean b) {
		}
	}

}
