/*
 * Shows one question of MyApplication.CurrentSurvey per activity instance, with the question index
 * passed in the QUESTION_INDEX extra. Multiple-choice questions get one button per option, and the
 * button's label becomes the answer. Other questions get a text field with a submit button in the
 * title bar. Both paths call proceed, which stores the answer at the same index and then starts
 * either a new Question for the next index or Complete, finishing the current screen each time.
 */
package com.welsafen.zambia.customer.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;

public class Question extends BaseActivity {
	
	/**
	 * Intent extra key for the question index. Introduction starts at 0, and each answered
	 * question passes on the next index.
	 */
	public static String QUESTION_INDEX = "question_index";
	
	private int mQuestionIndex = 0;

	/**
	 * Shared by all option buttons; the text of whichever button was clicked is stored as the
	 * answer.
	 */
	View.OnClickListener chooseOption = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v) {
        	proceed(((Button) v).getText().toString());
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Survey Question", R.layout.activity_survey_question);
		titlebar_title.setText("Current Survey");
		
		// The activity must be started with this extra, because getExtras is dereferenced
		// directly.
		mQuestionIndex = getIntent().getExtras().getInt(QUESTION_INDEX);
		
		com.welsafen.zambia.customer.dao.Question question = MyApplication.CurrentSurvey.GetQuestions().get(mQuestionIndex);
		TextView question_text = (TextView) findViewById(R.id.question);
		final EditText answer = (EditText) findViewById(R.id.answer);
		LinearLayout options = (LinearLayout) findViewById(R.id.options);
		
		// Preload the question
		question_text.setText(question.text);

		if(question.multiple_choice){
			answer.setVisibility(View.GONE);
			options.setVisibility(View.VISIBLE);
			
			for(int x = 0; x < question.options.size(); x++){
				// Each option is inflated from answer_button into its own wrapper layout and added
				// to the options container in list order.
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.answer_button, null);
				Button button = (Button) layout.findViewById(R.id.button);
				button.setText(question.options.get(x));
				button.setOnClickListener(chooseOption);
				options.addView(layout);
			}
		} else {
			// Show the free-text answer field and the submit button
			answer.setVisibility(View.VISIBLE);
			options.setVisibility(View.GONE);
			titlebar_right_button.setVisibility(View.VISIBLE);
			titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
			titlebar_right_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					proceed(answer.getText().toString());
				}
			});
		}
	}
	
	/**
	 * Relies on answers already holding an entry at mQuestionIndex, as padded by Introduction. The
	 * post-increment compares the old index with the last index and then advances it. With 3
	 * questions, index 1 gives 1 < 2, so index 2 opens next; at index 2, the test 2 < 2 fails and
	 * Complete opens.
	 */
	private void proceed(String value){
		Utils.hideKeyboard((Activity) context);
		
		// Set the answer for the question
		MyApplication.CurrentSurvey.answers.set(mQuestionIndex, value);

		// Proceed to next question if there are any, or the complete page.
		if(mQuestionIndex++ < (MyApplication.CurrentSurvey.questions.length() -1)){
			Intent intent = new Intent(context, Question.class);
			intent.putExtra(QUESTION_INDEX, mQuestionIndex);
			startActivity(intent);
			// Finishing keeps only the current question on the back stack.
			finish();
		} else {
			Intent intent = new Intent(context, Complete.class);
			startActivity(intent);
			finish();
		}
	}
	
}
