/*
 * Holds a survey's texts, its questions as a JSON array and the user's answers, loaded from a
 * database row or a JSON object. Save writes the survey back through insertOrUpdateSurvey, storing
 * questions as text that setPropertiesWithCursor parses again. isLive decides from the id and the
 * start and end times. answerJSON turns the answers list into a JSON array string; answers are not
 * read from or saved to the database here.
 */
package com.welsafen.zambia.customer.dao;

import android.database.Cursor;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.DatabaseHelper;
import com.welsafen.zambia.customer.MyApplication;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey {

    public long         id = 0;
    public String       title = "Survey";
    public String       introduction = "Introduction";
    public String       complete = "Complete";
    public JSONArray    questions = new JSONArray();
    public ArrayList<String> answers = new ArrayList<>();
    public DateTime     start = new DateTime();
    public DateTime     end = new DateTime();
    public Boolean      synced = false;
    public int          currentQuestionIndex = 0;

    public Survey() {
    }

    /**
     * The cursor is closed whether or not it has rows; with no row every field keeps its default,
     * so id stays 0 and isLive returns false.
     */
    public Survey(long id) {
        Cursor cursor = MyApplication.getOpenDatabase().findSurveyById(id);

        if (null != cursor) {
            if (cursor.getCount() > 0) {
                setPropertiesWithCursor(cursor);
            }
            cursor.close();
        }
    }

    public Survey(Cursor cursor) {
        setPropertiesWithCursor(cursor);
    }

    public Survey(final JSONObject object) {
        setPropertiesWithJson(object);
    }

    public void setPropertiesWithCursor(Cursor cursor) {
        id = Long.parseLong(DatabaseHelper.GetColumnValue(cursor, "_id"));
        title = DatabaseHelper.GetColumnValue(cursor, "title");
        introduction = DatabaseHelper.GetColumnValue(cursor, "introduction");
        complete = DatabaseHelper.GetColumnValue(cursor, "complete");
        // Unparsable questions text leaves the previous array, which is an empty one for a new
        // Survey.
        try {
            questions = new JSONArray(DatabaseHelper.GetColumnValue(cursor, "questions"));
        } catch (JSONException e) {
        }
        start = DateTime.parse(DatabaseHelper.GetColumnValue(cursor, "start"), Utils.JSON_DATE_FORMAT);
        end = DateTime.parse(DatabaseHelper.GetColumnValue(cursor, "end"), Utils.JSON_DATE_FORMAT);
        // The synced column holds 1 for true; any other number reads as false.
        synced = Long.parseLong(DatabaseHelper.GetColumnValue(cursor, "synced")) == 1;
    }

    public Boolean isLive() {
        // Example: id 4 with start an hour ago and end tomorrow is live; id 0, or a start still in
        // the future, is not.
        return id > 0 && start.isBeforeNow() && end.isAfterNow();
    }

    /**
     * Leaves start, end and synced as they were. A missing "questions" key gives an empty array.
     */
    public void setPropertiesWithJson(final JSONObject object) {
        id = object.optLong("id", 0);
        title = object.optString("title", "");
        introduction = object.optString("introduction", "");
        complete = object.optString("complete", "");
        questions = object.optJSONArray("questions");
        if (questions == null) questions = new JSONArray();
    }

    public void Save() {
        MyApplication.getOpenDatabase().insertOrUpdateSurvey(id, title, introduction, complete, questions.toString(), start, end, synced);
    }

    public ArrayList<Question> GetQuestions() { return Question.listFromJSON(questions); }

    public String answerJSON() {
        JSONArray ans = new JSONArray();

        // Each answer goes to the same index, so the order matches the list: answers "Yes" and "3"
        // give ["Yes","3"].
        for(int i=0; i<answers.size(); i++) {
            try {
                ans.put(i, answers.get(i).toString());
            } catch (JSONException e) { }
        }

        return ans.toString();
    }
}
