/*
 * Downloads the current survey when the screen opens and decides what the introduction screen
 * shows. FetchSurvey calls GetCurrentSurvey off the main thread, then builds and saves a Survey
 * from the result. onPostExecute stores that survey in MyApplication.CurrentSurvey and shows it as
 * complete if already synced, as empty if it has no id or no questions, or otherwise with its
 * introduction and a start button. The start button pads the answer list and opens Question at
 * index 0, the entry point of the question sequence.
 */
package com.welsafen.zambia.customer.survey;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Survey;

import java.util.HashMap;

import org.json.JSONObject;

public class Introduction extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Survey", R.layout.activity_survey_introduction);
		titlebar_title.setText("Current Survey");
		
		FetchSurvey task = new FetchSurvey();
		task.execute();
		tasks.add(task);
	}
	
	private class FetchSurvey extends AsyncTask<Object, Object, Survey> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader("Fetching survey", "Downloading the latest survey...");
		}

		@Override
		protected Survey doInBackground(Object... arg0) {
			if(isCancelled()) return null;
			// If the request fails or success is false, this blank Survey is returned unchanged,
			// and onPostExecute decides by its id whether a survey exists.
			Survey _survey = new Survey();

			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject response = API("GetCurrentSurvey", params);

			if(response != null) {
				if (response.optBoolean("success")) {
					_survey = new Survey(response.optJSONObject("result").optLong("id"));
					_survey.setPropertiesWithJson(response.optJSONObject("result"));
					_survey.Save();
				}
			}

			return _survey;
		}

		@Override
		protected void onCancelled() {
			// A cancelled fetch is reported to the user as there being no survey.
			showError("Whoops", "There are no surveys at the moment");
		}

		@Override
		protected void onPostExecute(Survey survey) {
			if(isCancelled()) return;
			// A null result and an id of 0 both mean that no survey was found, and the start
			// button is hidden.
			if (survey == null || survey.id == 0) {
				showEmpty("Whoops", "There are no surveys at the moment");
				findViewById(R.id.start_button).setVisibility(View.GONE);
				return;
			}
			
			// Set only for a real survey, so that Question and Complete later read this same
			// object.
			MyApplication.CurrentSurvey = survey;
			if(survey.synced){
				showFeedback(R.drawable.icon_complete, "Complete", "Thanks for completing the survey");
				findViewById(R.id.start_button).setVisibility(View.GONE);
			} else {
				if(MyApplication.CurrentSurvey.GetQuestions().size() > 0) {
					TextView introduction = (TextView) findViewById(R.id.introduction);
					introduction.setText(survey.introduction);
					findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Initialize all the answers with an empty string.
							for(int i = MyApplication.CurrentSurvey.answers.size(); i < MyApplication.CurrentSurvey.questions.length(); i++){
								// Pads answers up to one entry per question and keeps any answers
								// already there. For example, with 2 answers and 5 questions it
								// adds 3 empty strings, so Question can set an answer at every
								// index from 0 to 4.
								MyApplication.CurrentSurvey.answers.add("");
							}
							
							Intent intent = new Intent(Introduction.this.context, Question.class);
							intent.putExtra(Question.QUESTION_INDEX, 0);
							startActivity(intent);
							// Finishing removes the introduction from the back stack once the
							// questions begin.
							finish();
						}
					});

					hideFeedback();
				} else {
					showEmpty("Whoops", "There are no surveys at the moment");
					findViewById(R.id.start_button).setVisibility(View.GONE);
				}
				
			}
		}
	}

}
