/*
 * Holds one news story parsed from a JSON object; a null object leaves every text field empty and
 * photo_ratio at 0.0.
 */
package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

public class Story {

    public  long    	id = 0;
    public  String      title = "";
    public  String      synopsis = "";
    public  String      story = "";
    public  String      time_ago = "";
    public  String      photo_path = "";
    public  Double      photo_ratio = 0.0;

    public Story() {}

    public Story(final JSONObject object) {
        if(null != object) {
            id = object.optLong("id", 0);
            title = object.optString("title", "");
            synopsis = object.optString("synopsis", "");
            story = object.optString("story", "");
            time_ago = object.optString("time_ago", "");

            // isNull is true for both a missing key and a JSON null, so a story without a photo
            // keeps an empty path and ratio 0.0; a photo without a ratio gives NaN.
            if(!object.isNull("photo")) {
                photo_path = object.optJSONObject("photo").optString("path", "");
                photo_ratio = object.optJSONObject("photo").optDouble("ratio");
            }
        }
    }

}
