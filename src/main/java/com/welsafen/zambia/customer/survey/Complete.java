/*
 * Submits the answers of the survey held in MyApplication.CurrentSurvey as soon as the completion
 * screen opens. It reuses the introduction layout to show the survey's closing text and hides the
 * start button. The CompleteSurvey task sends the survey id and answer JSON to SubmitSurvey off
 * the main thread, then reports success, or one of two errors, back on the main thread.
 */
package com.welsafen.zambia.customer.survey;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;

import java.util.HashMap;

import org.json.JSONObject;

public class Complete extends BaseActivity {
	
	/**
	 * Set on the background thread when no response came back at all. onPostExecute reads it to
	 * pick the connectivity message and then resets it.
	 */
	boolean network_issue = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Survey Complete", R.layout.activity_survey_introduction);
		titlebar_title.setText("Current Survey");
		
		TextView introduction = (TextView) findViewById(R.id.introduction);
		introduction.setText(MyApplication.CurrentSurvey.complete);
		findViewById(R.id.start_button).setVisibility(View.GONE);
		
		CompleteSurvey task = new CompleteSurvey();
		task.execute();
		tasks.add(task);
	}
	
	private class CompleteSurvey extends AsyncTask<JSONObject, Object, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader("Saving", "Submitting your survey...");
		}

		@Override
		protected Boolean doInBackground(JSONObject... arg0) {
			if(isCancelled()) return null;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sid", String.valueOf(MyApplication.CurrentSurvey.id));
			params.put("answers", MyApplication.CurrentSurvey.answerJSON());
			
			JSONObject response = API("SubmitSurvey", params);

			if(response != null){
				// Only an explicit success flag counts as submitted. A response without that flag
				// returns false with network_issue unset, which gives the generic error.
				if (response.optBoolean("success")) {
					// The survey is marked synced and saved only after the server confirms the
					// submission.
					MyApplication.CurrentSurvey.synced = true;
					MyApplication.CurrentSurvey.Save();
					return true;
				}
			} else {
				network_issue = true;
			}

			return false;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean response) {
			if(response){
				hideFeedback();
			} else if(network_issue){
				showError("Whoops", "Could not submit your survey. Please make sure you have a working internet connection");
				network_issue = false;
			} else {
				showError("Whoops", "Could not submit your survey");
			}
		}
	}

}
