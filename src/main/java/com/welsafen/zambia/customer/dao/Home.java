/*
 * Plain holder of feed-item fields with no behaviour. Strings start empty, the Double fields start
 * at 0.0 and the int fields at 0 until a caller assigns them.
 */
package com.welsafen.zambia.customer.dao;

public class Home {

    public String json_array = "";
    public String time_ago = "";
    public int id;
    public String type = "";
    public String title = "";
    public String synopsis = "";
    public String avatar = "";
    public String name = "";
    public String photo_path = "";
    public Double photo_ratio = 0.0;
    public String date = "";
    public String story = "";
    public String description = "";
    public int comments;
    public int likes;
    public String source_url = "";
    public String media = "";
    public String youtube_id = "";
    public Double ratio = 0.0;

    public Home() {
    }

}
