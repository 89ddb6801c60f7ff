package com.welsafen.zambia.customer.dao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This class is a local representation of a question.
public class Question {
    // The text of the question.
    public String text = "";
    // This indicates whether the answer should be entered from a range of options (true)
    // or whether it can be left open-ended (false)
    public Boolean multiple_choice = false;
    // The options that the user may answer from.
    public ArrayList<String> options = new ArrayList<>();

    public Question() {
    }

    // Meant to be used mainly for converting the contents of a JSON object to a local object.
    public Question(JSONObject o) {
        // The object must not be null, unlike the other JSON constructors here.
        text = o.optString("text");
        // Only the type string "multiplechoice", in any case, enables multiple choice. Every other
        // value means open-ended.
        multiple_choice = o.optString("type").equalsIgnoreCase("multiplechoice");

        // If "options" is missing, the list stays empty.
        JSONArray array = o.optJSONArray("options");
        if (array != null) {
            for (int i = 0, l = array.length(); i < l; i++) {
                options.add(array.optString(i));
            }
        }
    }

    // Converts a JSON array to a list of questions.
    public static ArrayList<Question> listFromJSON(JSONArray a) {
        ArrayList<Question> result = new ArrayList<>();
        for (int i = 0, l = a.length(); i < l; i++)
            result.add(new Question(a.optJSONObject(i)));
        return result;
    }

    // JSON string -> JSON array -> list of questions.
    public static ArrayList<Question> listFromJSONString(String s) {
        try {
            return listFromJSON(new JSONArray(s));
        } catch (JSONException e) {
            // Returns null instead of an empty list when the string is not a JSON array, so
            // callers must check for null.
            return null;
        }
    }

}
