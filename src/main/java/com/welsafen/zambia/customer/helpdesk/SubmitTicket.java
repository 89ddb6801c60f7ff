/*
 * Runs a support ticket form. onCreate prefills name and email from MyApplication.CurrentUser,
 * fills a spinner from MyApplication.servicesMSISDNList, and hooks the submit button to
 * checkFields. sendRequest posts the fields through API only when every check passes. The reply
 * reaches fetchResponse, which shows a success or an error message.
 */
package com.welsafen.zambia.customer.helpdesk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SubmitTicket extends BaseActivity {

	private EditText name_edittext, email_address_edittext, subject_edittext, message_edittext;
	private Button submit_button;
	Spinner services_spinner;

	/**
	 * Callback handed to API. On success it shows fixed feedback and ignores the returned JSON; it
	 * does nothing with progress updates.
	 */
	AsyncResponse fetchResponse = new AsyncResponse() {
		@Override
		public void taskSuccess(JSONObject json) {
			showFeedback(R.drawable.icon_complete, "Done", "Ticket submitted.");
		}

		@Override
		public void taskError(String error) {
			showError("Whoops", error);
		}

		@Override
		public void taskProgress(int progress) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Submit a ticket", R.layout.activity_submit_ticket);
		titlebar_title.setText("Submit a ticket");
		name_edittext = (EditText) findViewById(R.id.name);
		// Name is prefilled only when FirstName is non-empty, and LastName is appended after a
		// single space.
		if(!TextUtils.isEmpty(MyApplication.CurrentUser.FirstName))
			name_edittext.setText(MyApplication.CurrentUser.FirstName + " " + MyApplication.CurrentUser.LastName);
		email_address_edittext = (EditText) findViewById(R.id.email_address);
		if(!TextUtils.isEmpty(MyApplication.CurrentUser.ZolId))
			email_address_edittext.setText(MyApplication.CurrentUser.ZolId);
		services_spinner = (Spinner) findViewById(R.id.account_number_spinner);
		// Spinner over the shared list; when the list is non-empty its first entry is selected by
		// default.
		services_spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, MyApplication.servicesMSISDNList));
		message_edittext = (EditText) findViewById(R.id.message);
		subject_edittext = (EditText) findViewById(R.id.subject);
		submit_button = (Button) findViewById(R.id.submit);
		submit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkFields();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setBackButton();

		// If the user has no services - hide the spinner
		if(MyApplication.servicesMSISDNList.isEmpty()) {
			// The label and spinner are only hidden. The spinner still has no item, so sendRequest
			// sends no account.
			findViewById(R.id.account_number_label).setVisibility(View.GONE);
			services_spinner.setVisibility(View.GONE);
		}
	}

	private void clearErrors() {
		name_edittext.setError(null);
		email_address_edittext.setError(null);
		subject_edittext.setError(null);
		message_edittext.setError(null);
	}

	/**
	 * Every field is checked, not just up to the first failure, so all errors show at once. Focus
	 * goes to the last failing field in the order name, email, subject, message; e.g. an empty
	 * name and empty subject put focus on subject.
	 */
	public void checkFields() {
		closeKeypad();
		clearErrors();
		boolean cancel = false;
		View focusView = null;
		String name = name_edittext.getText().toString();
		String email = email_address_edittext.getText().toString();
		String message = message_edittext.getText().toString();
		String subject = subject_edittext.getText().toString();
		if (TextUtils.isEmpty(name)) {
			name_edittext.setError(getString(R.string.error_field_required));
			focusView = name_edittext;
			cancel = true;
		}
		if (TextUtils.isEmpty(email)) {
			email_address_edittext.setError(getString(R.string.error_field_required));
			focusView = email_address_edittext;
			cancel = true;
		} else if (!email.contains("@")) {
			email_address_edittext.setError(getString(R.string.error_invalid_email));
			focusView = email_address_edittext;
			cancel = true;
		}
		if (TextUtils.isEmpty(subject)) {
			subject_edittext.setError(getString(R.string.error_field_required));
			focusView = subject_edittext;
			cancel = true;
		}
		if (TextUtils.isEmpty(message)) {
			message_edittext.setError(getString(R.string.error_field_required));
			focusView = message_edittext;
			cancel = true;
		}
		if (cancel) {
			// focusView is non-null here because each branch that sets cancel also sets it.
			focusView.requestFocus();
		} else {
			sendRequest();
		}
	}

	private void sendRequest() {
		showLoader("Working", "Submitting your request...");
		HashMap<String,String> args = new HashMap<String,String>();
		args.put("name", name_edittext.getText().toString());
		// getSelectedItem returns null when the spinner has no items, so the account key is left
		// out rather than sent empty.
		Object account = services_spinner.getSelectedItem();
		if(account != null)
			args.put("account", account.toString());
		args.put("email", email_address_edittext.getText().toString());
		args.put("msg", message_edittext.getText().toString());
		args.put("subject", subject_edittext.getText().toString());
		// Sends the five or four keyed fields under the name SubmitTicket; the outcome arrives in
		// fetchResponse.
		API("SubmitTicket", args, fetchResponse);
	}

}
