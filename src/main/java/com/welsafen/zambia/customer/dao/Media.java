package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

// This class models the contents of a single medium item.
public class Media {
    public long id = 0; // Medium ID.
    public String title = ""; // Medium title.
    public String photo = ""; // URL to the photo.
    public String description = ""; // The description of the medium.
    public String avatar = ""; // URL to the avatar of the user.
    public String user_name = ""; // The user name.
    public String time_ago = ""; // The length of time since the Medium Item was created.
    public String rating = ""; // The rating attached to the medium.
    /**
     * Defaults to 1.0 only for the empty constructor. From JSON a missing "ratio" gives NaN.
     */
    public double ratio = 1.0; // The aspect ratio of the image.
    public String youtube = "";
    public String type = "";

    // Constructor.
    public Media() {
    }

    // Meant to be used mainly for converting the contents of a JSON object from the server to local data members.
    public Media(JSONObject o) {
        if (o != null) {
            id = o.optLong("id");
            title = o.optString("title");
            // The server's "media" key holds the photo URL.
            photo = o.optString("media");
            description = o.optString("description");
            avatar = o.optString("avatar");
            user_name = o.optString("name");
            time_ago = o.optString("time_ago");
            rating = o.optString("rating");
            ratio = o.optDouble("ratio");
            youtube = o.optString("youtube_id");
            type = o.optString("type");

            // Instagram items carry their caption in "title", so it is moved into the description
            // and the title is cleared.
            if (type.equalsIgnoreCase("instagram")) {
                description = title;
                title = "";
            }

            // Turn URLs in the description into links.
            description += " ";
            description = description.replaceAll("(https?://[^\\s]+)", "<a href=\"$1\">$1</a>");
        }
    }


}
