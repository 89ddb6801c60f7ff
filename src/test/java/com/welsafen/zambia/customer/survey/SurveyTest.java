/*
 * Walks the survey from Introduction through two Question screens to Complete, against the API
 * stub, which is reset before each test. Robolectric only records started intents, so each screen
 * is built from the intent its predecessor started. answer drives the first three screens and
 * returns Complete's intent unbuilt, so a test can change the stub's survey before Complete
 * submits. settled waits out a screen's loader and returns the message left on its overlay.
 */
package com.welsafen.zambia.customer.survey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.welsafen.zambia.apistub.ContentCalls;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Before
    public void setUp() {
        Api.start();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the screen's loader to end; the feedback message then, or null when the overlay is gone. */
    static String settled(Activity screen) {
        // Done once either the spinner or the whole overlay is hidden: a load that succeeds hides
        // the overlay (null below), and one that fails keeps the overlay showing its message.
        Wait.until(() -> screen.findViewById(R.id.feedback_activity).getVisibility() != View.VISIBLE
                || screen.findViewById(R.id.feedback).getVisibility() != View.VISIBLE, 5000);
        return screen.findViewById(R.id.feedback).getVisibility() == View.VISIBLE ? text(screen, R.id.feedback_message) : null;
    }

    /** Opens the survey and answers both questions; the start of the Complete screen that submits them. */
    static Intent answer(String choice, String words) {
        Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
        assertNull(settled(intro));
        assertEquals("Tell us how we are doing: two quick questions.", text(intro, R.id.introduction));
        intro.findViewById(R.id.start_button).performClick();

        Question first = Robolectric.buildActivity(Question.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        LinearLayout options = first.findViewById(R.id.options);
        // The first question offers three choices, each a row whose button carries the label.
        assertEquals(3, options.getChildCount());
        for (int i = 0; i < options.getChildCount(); i++) {
            Button option = options.getChildAt(i).findViewById(R.id.button);
            // Clicks the choice whose label equals choice; that click moves on to the second
            // question.
            if (option.getText().toString().equals(choice)) option.performClick();
        }
        Question second = Robolectric.buildActivity(Question.class, shadowOf(first).getNextStartedActivity()).setup().get();
        assertEquals("What could we do better?", text(second, R.id.question));
        ((EditText) second.findViewById(R.id.answer)).setText(words);
        // The title bar's right button takes the typed answer and starts Complete.
        second.titlebar_right_button.performClick();
        return shadowOf(second).getNextStartedActivity();
    }

    @Test
    public void answersAreSubmittedAndTheSurveyThenShowsComplete() {
        Complete done = Robolectric.buildActivity(Complete.class, answer("Happy", "Faster installs")).setup().get();
        assertEquals("Thank you for taking part in our survey.", text(done, R.id.introduction));
        assertNull(settled(done));
        // Takes the first entry of the submissions the stub has recorded.
        JsonObject submitted = ContentCalls.data().getAsJsonArray("submissions").get(0).getAsJsonObject();
        assertEquals(501, submitted.get("sid").getAsLong());
        // The answers go in question order as one JSON array: the chosen label, then the typed
        // text.
        assertEquals("[\"Happy\",\"Faster installs\"]", submitted.get("answers").toString());

        // After a submission has gone through, a fresh Introduction thanks the user and hides the
        // start button.
        Introduction again = Robolectric.buildActivity(Introduction.class).setup().get();
        assertEquals("Thanks for completing the survey", settled(again));
        assertEquals(View.GONE, again.findViewById(R.id.start_button).getVisibility());
    }

    @Test
    public void aRefusedSubmissionOrNoSurveySaySo() {
        Intent complete = answer("Unhappy", "");
        // The answers were taken for survey 501; with the stub's survey now 502, Complete's
        // submission is refused.
        ContentCalls.data().getAsJsonObject("survey").addProperty("id", 502);
        Complete done = Robolectric.buildActivity(Complete.class, complete).setup().get();
        assertEquals("Could not submit your survey", settled(done));
        assertFalse(MyApplication.CurrentSurvey.synced);

        ContentCalls.data().getAsJsonObject("survey").remove("questions");
        Introduction noQuestions = Robolectric.buildActivity(Introduction.class).setup().get();
        assertEquals("There are no surveys at the moment", settled(noQuestions));
        // Introduction still takes the stub's survey id, 502, though that survey has no questions.
        assertEquals(502, MyApplication.CurrentSurvey.id);

        // The survey itself is now JSON null: the same message appears, and there is no start
        // button.
        ContentCalls.data().add("survey", JsonNull.INSTANCE);
        Introduction none = Robolectric.buildActivity(Introduction.class).setup().get();
        assertEquals("There are no surveys at the moment", settled(none));
        assertEquals(View.GONE, none.findViewById(R.id.start_button).getVisibility());
    }
}
