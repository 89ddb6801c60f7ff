/*
 * Signs up a new account from a registration id and a nine-digit phone number. Both the submit
 * button and the Done key on the registration field call checkFields. It clears old errors, marks
 * every failing field and focuses the last one marked, or sends "CreateAccount" when all checks
 * pass. On success the server's feedback text is shown, and on failure its error text.
 */
package com.welsafen.zambia.customer.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

import java.util.HashMap;

import org.json.JSONObject;

public class Register extends BaseActivity {

	// Layout
	private EditText registration_id_et;
	private EditText phone_edittext;
    private Button submit_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState,"Register",R.layout.activity_register);
		titlebar_title.setText("Register");

		registration_id_et = (EditText) findViewById(R.id.registration_id);
		phone_edittext = (EditText) findViewById(R.id.telephone);

		submit_button = (Button) findViewById(R.id.submit);

		registration_id_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Only the Done action is handled and consumed. Returning false lets other editor
				// actions keep their default behaviour.
				if (id == EditorInfo.IME_ACTION_DONE) {
					checkFields();
					return true;
				}
				return false;
			}
		});

		submit_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkFields();

			}
		});

		validatePhone(phone_edittext);

	}

	// Attaches an (empty) text watcher to the phone field
	private void validatePhone(EditText phone) {
		phone.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) { }


			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }


			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

	}



	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, not only when the screen is created.
		setBackButton();
	}

	private void clearErrors(){
		registration_id_et.setError(null);
		phone_edittext.setError(null);
	}


	public void checkFields(){
		closeKeypad();
		clearErrors();

		// Store values at the time of the attempt.
		String registrationid = registration_id_et.getText().toString();
		String phone = phone_edittext.getText().toString();

		// Every check runs even after one fails, so both fields can show errors at once. focusView
		// ends on the last failing field.
		boolean cancel = false;
		View focusView = null;

		// Check for a registration id.
		if(TextUtils.isEmpty(registrationid)){
			registration_id_et.setError(getString(R.string.error_field_required));
			focusView = registration_id_et;
			cancel = true;
		}

		// Check for a phone
		if(TextUtils.isEmpty(phone)){
			phone_edittext.setError(getString(R.string.error_field_required));
			focusView = phone_edittext;
			cancel = true;
		}

		// Check for a valid phone.
		if(!TextUtils.isEmpty(phone) && (phone_edittext.length() != 9 || !TextUtils.isDigitsOnly(phone_edittext.getText().toString()))){
			// Reached only for a non-empty phone, so an empty one gets just the required error.
			// For example, "97123456" (8 digits) or "97123456x" fails, while "971234567" passes.
			phone_edittext.setError(getString(R.string.invalid_phone));
			focusView = phone_edittext;
			cancel = true;
		}

		// Fail if there was an error, otherwise send the request
		if(cancel){
			// cancel is only ever set together with focusView, so focusView is not null here.
			focusView.requestFocus();
		} else {
			sendRequest();
		}

	}

	private void sendRequest(){

		showLoader("Working","Submitting your request...");	

		HashMap<String, String> params = new HashMap<String, String>();
		// The nine entered digits are sent prefixed with "260", so 971234567 becomes 260971234567.
		// The registration id is sent under the "msisdn" key.
		params.put("telephone","260" + phone_edittext.getText().toString());
		params.put("msisdn",registration_id_et.getText().toString());	
		API("CreateAccount",params,fetchResponse);

	}

	/*
     * API VOODOO 
     */

	AsyncResponse fetchResponse = new AsyncResponse() {
		// Shows whatever feedback text the server returned in its "feedback" field.
		public void taskSuccess(JSONObject json) {

			// Received response
			String feedback = json.optString("feedback");	

			// Show feedback
			showFeedback(R.drawable.icon_complete, "Done", feedback);	

		}

		public void taskError(String error) {

			showError("Whoops",error);

		}

		public void taskProgress(int update) {

		}

	};

}
